package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.favorites.FavoriteTeam
import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.data.live.LiveTeam
import com.lanlavel.futfly.data.search.SearchTeam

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

/**
 * Search results carry a venue but no league context, so leagueID, season and leagueName stay null
 * and the header can't name a league.
 */
fun SearchTeam.toDetailTeam() =
    TeamDetailTeam(id = id, name = name, country = country, logoUrl = logo, venue = venue)

/**
 * Favorites keep only identity, country and logo; venue and all league fields stay null, so the
 * header shows less than for other sources.
 */
fun FavoriteTeam.toDetailTeam() =
    TeamDetailTeam(id = id, name = name, country = country, logoUrl = logo)

/**
 * A live team plus its league's context — builds a Team Detail team whose
 * header can name the team's live league. Non-positive league IDs are dropped.
 */
fun LiveTeam.toDetailTeam(league: LiveLeague) =
    TeamDetailTeam(
        id = id,
        name = name,
        country = league.country,
        logoUrl = logoUrl,
        leagueID = league.id.takeIf { it > 0 },
        season = league.season,
        leagueName = league.name
    )
