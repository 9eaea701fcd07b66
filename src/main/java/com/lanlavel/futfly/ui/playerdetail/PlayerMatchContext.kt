/*
 * Flattens one live fixture and one requested player into a single value for the player detail
 * screen. The from factory copies the match fields from the fixture and looks up the player's team
 * and lineup entry in the given team list.
 */
package com.lanlavel.futfly.ui.playerdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchPlayer
import com.lanlavel.futfly.data.matchdetail.MatchPlayerTeam
import java.time.Instant

data class PlayerMatchContext(
    val fixtureID: Int,
    val season: Int,
    val leagueName: String,
    val homeTeamID: Int,
    val homeName: String,
    val homeLogoUrl: String?,
    val awayName: String,
    val awayTeamID: Int,
    val awayLogoUrl: String?,
    val kickoff: Instant,
    val statusShort: String?,
    val statusLong: String?,
    val homeGoals: Int?,
    val awayGoals: Int?,
    val selectedPlayerTeamID: Int,
    val selectedPlayerID: Int,
    val player: MatchPlayer?,
) {
    companion object {
        fun from(
            fixture: LiveFixture,
            teams: List<MatchPlayerTeam>,
            playerID: Int,
        ): PlayerMatchContext {
            // Picks the first team whose lineup contains the ID, so if the ID appears in two teams
            // the earlier one wins; null when no team has it.
            val selected = teams.firstOrNull { team -> team.players.any { it.id == playerID } }
            // With no team found, selectedPlayerTeamID becomes 0 and player null, while
            // selectedPlayerID still keeps the requested ID; a null league season becomes 2026.
            return PlayerMatchContext(
                fixtureID = fixture.id,
                season = fixture.league.season ?: 2026,
                leagueName = fixture.league.name,
                homeTeamID = fixture.home.id,
                homeName = fixture.home.name,
                homeLogoUrl = fixture.home.logoUrl,
                awayName = fixture.away.name,
                awayTeamID = fixture.away.id,
                awayLogoUrl = fixture.away.logoUrl,
                kickoff = fixture.kickoff,
                statusShort = fixture.statusShort,
                statusLong = fixture.statusLong,
                homeGoals = fixture.homeGoals,
                awayGoals = fixture.awayGoals,
                selectedPlayerTeamID = selected?.teamId ?: 0,
                selectedPlayerID = playerID,
                player = selected?.players?.firstOrNull { it.id == playerID },
            )
        }
    }
}
