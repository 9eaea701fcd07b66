/*
 * Holds one sidelined record for a player as three nullable strings: type, start date and end
 * date.
 */
package com.lanlavel.futfly.data.matchdetail

data class PlayerSidelined(
    val type: String?,
    val startDate: String?,
    val endDate: String?,
)
