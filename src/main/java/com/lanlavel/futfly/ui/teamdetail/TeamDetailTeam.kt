package com.lanlavel.futfly.ui.teamdetail

/**
 * The subset of a team the Team Detail screen needs to identify the team and
 * draw its header. Built from whichever model launched the screen.
 *
 * The league fields ([leagueID], [season], [leagueName]) are only filled in
 * when the team is built from a live team; otherwise they stay null.
 */
data class TeamDetailTeam(
    val id: Int,
    val name: String,
    val country: String? = null,
    val logoUrl: String? = null,
    val venue: String? = null,
    val leagueID: Int? = null,
    val season: Int? = null,
    val leagueName: String? = null
)
