/*
 * Checks TeamDetailRules as pure functions on hand-built data. Fixtures come from liveFixture,
 * placed in hours around testKickoff, while competitions and season statistics are constructed
 * directly. Each assertion pins one rule by mixing inputs that must be kept with inputs that must
 * be dropped, merged or reordered. The tests share no state apart from the fixed reference
 * instant.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.MatchTeamComparison
import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import com.lanlavel.futfly.data.matchdetail.TeamSquadMember
import com.lanlavel.futfly.liveFixture
import com.lanlavel.futfly.testKickoff
import com.lanlavel.futfly.ui.teamdetail.TeamDetailRules.CompetitionContext
import com.lanlavel.futfly.ui.teamdetail.TeamDetailRules.SquadRole
import com.lanlavel.futfly.ui.teamdetail.TeamDetailRules.SquadRoleCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [TeamDetailRules] the team screen rests on: timeline, form, context, competitions and season stats. */
class TeamDetailRulesTest {
    /**
     * Every kickoff below is an offset from this instant, so past, live and upcoming do not depend
     * on the clock.
     */
    private val now = testKickoff

    /**
     * A score such as "2-1" splits into home 2 and away 1; without a score both goal counts stay
     * null. Team 1 is the home side unless home and away are given.
     */
    private fun game(id: Int, hours: Long, status: String = "FT", home: Int = 1, away: Int = 2, score: String? = null, season: Int? = 2025) =
        liveFixture(
            id = id, status = status, kickoff = now.plusSeconds(hours * 3600), homeId = home, awayId = away, season = season,
            homeGoals = score?.substringBefore('-')?.toInt(), awayGoals = score?.substringAfter('-')?.toInt(),
        )

    private fun competition(id: Int, name: String, country: String?) = TeamCompetition(id, name, country, null, 2025)

    @Test
    fun timelineAndFormFromTheLatestFive() {
        // Six finished games of team 1, one a day apart; in games 2 and 3 team 1 is away. Traced
        // from oldest to newest over the latest five: game 5 at 0-1 is L, game 4 at 2-1 is W, game
        // 3 away at 2-0 is L, game 2 away at 1-1 after penalties is D, and game 1 at 2-0 is W.
        val played = listOf(
            game(1, -24, score = "2-0"),
            game(2, -48, "PEN", home = 3, away = 1, score = "1-1"),
            game(3, -72, "AET", home = 3, away = 1, score = "2-0"),
            game(4, -96, score = "2-1"),
            game(5, -120, score = "0-1"),
            game(6, -144, score = "5-0"),
        )
        // Extra entries the timeline must handle: game 8 tomorrow, game 9 live, game 10 kicking
        // off exactly at now, a repeat of game 1 and game 0, finished two hours ago with no score.
        val items = played + listOf(game(8, 24, "NS"), game(9, -1, "2H"), game(10, 0, "NS"), game(1, -24, score = "2-0"), game(0, -2))

        val timeline = TeamDetailRules.fixtureTimeline(items.reversed(), now)
        // The expectation leaves out live game 9, unscored game 0 and the repeated game 1, and
        // orders the rest latest first although the input was reversed.
        assertEquals(listOf(1, 2, 3, 4, 5, 6), timeline.completed.map { it.id })
        // Game 10, with status NS at exactly now, counts as upcoming and comes before game 8, so
        // upcoming runs soonest first.
        assertEquals(listOf(10, 8), timeline.upcoming.map { it.id })
        // Oldest first, the sixth-latest left out.
        assertEquals(listOf("L", "W", "L", "D", "W"), TeamDetailRules.form(1, items))
    }

    @Test
    fun competitionContextAndDefault() {
        // Built with only an id and a name; the copy below sets the competition fields explicitly.
        val team = TeamDetailTeam(1, "Arsenal")
        // The latest recent game has no season, and the one before it has 2024.
        val recent = listOf(game(1, -24, season = null), game(2, -48, season = 2024))
        // Competition fields set on the team win over both fixture lists.
        assertEquals(
            CompetitionContext(140, 2023, "La Liga"),
            TeamDetailRules.context(team.copy(leagueID = 140, season = 2023, leagueName = "La Liga"), listOf(game(3, 24)), recent),
        )
        // The expected season 2024 comes from recent game 2, not from the upcoming game's default
        // of 2025, and game 1's null season is passed over.
        assertEquals(CompetitionContext(39, 2024, "Premier League"), TeamDetailRules.context(team, listOf(game(3, 24)), recent))
        // With no recent games and an upcoming game that has no season, no context is found.
        assertNull(TeamDetailRules.context(team, listOf(game(3, 24, season = null)), emptyList()))

        // Premier League is listed twice, and two entries have no country.
        val items = listOf(
            competition(2, "UEFA Champions League", "World"),
            competition(66, "Coupe de France", "France"),
            competition(11, "Club Cup", null),
            competition(45, "FA Cup", "England"),
            competition(10, "Club Friendlies", null),
            competition(39, "Premier League", "England"),
            competition(48, "League Cup", "England"),
            competition(39, "Premier League", "England"),
            competition(140, "La Liga", "Spain"),
        )
        // With England as the home country, the expected order is: the English league, then La
        // Liga, then the English cups 45 and 48, then the French cup, then the two countryless
        // entries as 10 before 11, and last the World entry. The second Premier League entry is
        // dropped.
        assertEquals(listOf(39, 140, 45, 48, 66, 10, 11, 2), TeamDetailRules.competitions(items, "England").map { it.leagueID })
        // With no context, the default is the first entry of that order.
        assertEquals(39, TeamDetailRules.defaultCompetition(null, items, "England")?.leagueID)
        // A context that matches an entry yields that entry from the list.
        assertEquals(items.last(), TeamDetailRules.defaultCompetition(CompetitionContext(140, 2025, "La Liga"), items, "England"))
        // A context found nowhere in the list still yields a competition, built from the context's
        // id, name and season with the other fields null.
        assertEquals(
            TeamCompetition(94, "Primeira Liga", null, null, 2025),
            TeamDetailRules.defaultCompetition(CompetitionContext(94, 2025, "Primeira Liga"), items, "England"),
        )

        // The same as game 4 but moved to league 45, so that filtering by league is exercised.
        val cup = game(4, -96).run { copy(league = league.copy(id = 45)) }
        val fixtures = listOf(game(1, -24), game(2, -48, season = 2024), game(3, -72, home = 5, away = 6), cup)
        // Only game 1 matches the 2025 Premier League entry for team 1: game 2 is season 2024,
        // game 3 does not involve team 1, and the cup game is in league 45.
        assertEquals(listOf(1), TeamDetailRules.seasonFixtures(fixtures, 1, items[5]).map { it.id })
    }

    @Test
    fun seasonStatsSquadAndHighlights() {
        // goalMinutesFor is out of order and holds a zero, formations repeat "4-3-3" and hold a
        // zero count, and one highlight is "n/a".
        val stats = MatchTeamComparison(
            played = 10, wins = 6, draws = 2, losses = 2, cleanSheets = 4, failedToScore = 1,
            goalMinutesFor = mapOf("0-15" to 2, "106-120" to 1, "16-30" to 3, "31-45" to 0),
            formations = listOf("4-3-3" to 5, "4-2-3-1" to 3, "4-3-3" to 1, "3-5-2" to 3, "5-4-1" to 1, "4-4-2" to 0),
            biggestHomeWin = "4-0", biggestAwayWin = "2:1", biggestAwayDefeat = "n/a",
        )
        assertTrue(TeamDetailRules.hasSeasonStats(stats))
        // No games played means no season stats, even though the other counts are set.
        assertFalse(TeamDetailRules.hasSeasonStats(stats.copy(played = 0)))
        assertFalse(TeamDetailRules.hasSeasonStats(null))
        // Six of ten gives 0.6; a zero denominator gives null instead of a division.
        assertEquals(0.6, TeamDetailRules.rate(6, 10)!!, 1e-9)
        assertNull(TeamDetailRules.rate(6, 0))
        // Expected: "31-45" with no goals is dropped, and periods are ordered by starting minute,
        // so "106-120" follows "16-30" although it would sort first as text.
        assertEquals(listOf("0-15", "16-30", "106-120"), TeamDetailRules.goalTiming(stats).map { it.period })
        // The two "4-3-3" rows sum to 6 and the zero "4-4-2" is dropped. The tie at 3 comes in
        // name order, and "5-4-1" with 1 is not in the result.
        assertEquals(listOf("4-3-3" to 6, "3-5-2" to 3, "4-2-3-1" to 3), TeamDetailRules.formationUsage(stats))
        // "4-0" and "2:1" come back with their labels, the "n/a" defeat is left out, and
        // highlights not set do not appear.
        assertEquals(listOf("Biggest Home Win" to "4-0", "Biggest Away Win" to "2:1"), TeamDetailRules.highlights(stats))

        // Player i gets id i, the name "P" followed by i, the listed position and null for the
        // last field.
        val squad = listOf("Goalkeeper", "Defender", "defender", "Attacker", null, "Coach")
            .mapIndexed { index, position -> TeamSquadMember(index, "P$index", position, null) }
        // Case is ignored, so "defender" counts with "Defender", and "Attacker" becomes Forward.
        // The null position and "Coach" are not counted, and a role with no players does not
        // appear.
        assertEquals(
            listOf(SquadRoleCount(SquadRole.Goalkeeper, 1), SquadRoleCount(SquadRole.Defender, 2), SquadRoleCount(SquadRole.Forward, 1)),
            TeamDetailRules.squadComposition(squad),
        )
    }
}
