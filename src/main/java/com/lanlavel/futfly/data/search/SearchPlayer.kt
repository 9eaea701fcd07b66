/*
 * Holds one player search result, with null for any detail the response leaves out.
 */
package com.lanlavel.futfly.data.search

data class SearchPlayer(
    val id: Int,
    val name: String,
    val nationality: String?,
    val age: Int?,
    val photo: String?
)
