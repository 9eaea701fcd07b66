package com.lanlavel.futfly.data.matchdetail

/** Takım kadro üyesi. */
data class TeamSquadMember(
    val id: Int,
    val name: String,
    val position: String?,
    val photoUrl: String?,
    val age: Int? = null,
    val number: Int? = null,
)
