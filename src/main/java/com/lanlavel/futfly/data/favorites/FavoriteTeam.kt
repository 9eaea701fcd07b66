/*
 * Holds a favorite team's id and name, with optional country and logo.
 */
package com.lanlavel.futfly.data.favorites

data class FavoriteTeam(
    val id: Int,
    val name: String,
    val country: String?,
    val logo: String?,
)
