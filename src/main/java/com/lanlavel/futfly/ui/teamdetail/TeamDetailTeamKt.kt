@file:JvmName("TeamDetailTeamKt")

package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.favorites.FavoriteTeam
import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.data.live.LiveTeam
import com.lanlavel.futfly.data.search.SearchTeam

fun SearchTeam.toDetailTeam() =
    TeamDetailTeam(id = id, name = name, country = country, logoUrl = logo, venue = venue)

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
