/*
 * Checks MatchDetailRepository's match-level mappings by seeding a TestBackend with exact request
 * targets and comparing whole model values. TestBackend answers any unseeded target with 404, so
 * each passing assertion also pins the path and query the repository sends. Each test opens its
 * own backend, which points futfly.backend at a fresh port and restores the previous value on
 * close.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.TestBackend
import com.lanlavel.futfly.data.leagues.LeagueLeader
import com.lanlavel.futfly.data.leagues.LeagueLeaderCategory
import com.lanlavel.futfly.data.leagues.LeagueLeaderMetric
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Match detail: fixture lists, overview, lineups, insights and prediction, tables and league leaders. */
class MatchDetailRepositoryMatchTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own repository.
     */
    private val repository = MatchDetailRepository()

    @Test
    fun fixtureListsComeFromTheirOwnQueries() = runBlocking {
        TestBackend().use { backend ->
            fun answer(target: String, id: Int, key: String = "response") {
                // Wraps one fixture item in a one-element array under key; the team-season
                // endpoint answers under fixtures instead of response.
                backend.answers[target] = 200 to """{"$key":[${TestBackend.fixture(id)}]}"""
            }
            answer("/fixtures?id=7", 7)
            // Seeded as 1-2 while headToHead is called with (2, 1), so the two team ids are
            // expected in ascending order in the h2h query.
            answer("/fixtures/headtohead?h2h=1-2", 8)
            answer("/fixtures?team=1&last=5", 9)
            answer("/fixtures?team=1&next=5", 10)
            answer("/teams/1/fixtures?season=2020", 11, "fixtures")

            assertEquals(7, repository.fixture(7)?.id)
            assertEquals(listOf(8), repository.headToHead(2, 1).map { it.id })
            assertEquals(listOf(9), repository.recentForm(1).map { it.id })
            // recentForm and teamRecentFixtures are both expected to read team=1&last=5, so both
            // return fixture 9.
            assertEquals(listOf(9), repository.teamRecentFixtures(1).map { it.id })
            assertEquals(listOf(10), repository.teamUpcomingFixtures(1).map { it.id })
            assertEquals(listOf(11), repository.teamSeasonFixtures(1, 2020).map { it.id })
        }
    }

    @Test
    fun overviewMapsEventsStatisticsAndPlayers() = runBlocking {
        // overview combines three endpoints for one fixture: events, statistics and players.
        TestBackend().use { backend ->
            backend.answers["/fixtures/events?fixture=7"] = 200 to """{"response":[{"time":{"elapsed":67,"extra":null},
                "team":{"id":1,"name":"Home FC"},"player":{"id":10,"name":"Striker"},"assist":{"id":11,"name":"Winger"},
                "type":"Goal","detail":"Normal Goal","comments":null}]}"""
            // Statistic values arrive as a string, a number or null; the expected model keeps 55%
            // as it is, turns 12 into the string 12 and leaves null as null.
            backend.answers["/fixtures/statistics?fixture=7"] = 200 to """{"response":[{"team":{"id":1},"statistics":[
                {"type":"Ball Possession","value":"55%"},{"type":"Total Shots","value":12},{"type":"Offsides","value":null}]}]}"""
            backend.answers["/fixtures/players?fixture=7"] = 200 to """{"response":[{"team":{"id":1,"name":"Home FC","logo":"h.png"},
                "players":[{"player":{"id":10,"name":"Keeper","photo":"k.png"},"statistics":[{
                "games":{"rating":"7.3","position":"G","minutes":90,"number":1,"captain":true,"substitute":false},
                "goals":{"total":null,"assists":2,"saves":4,"conceded":1},"shots":{"on":3,"total":5},
                "passes":{"total":30,"accuracy":"85%","key":6},"tackles":{"total":7,"blocks":8,"interceptions":9},
                "duels":{"won":10,"total":11},"fouls":{"drawn":12,"committed":13},"cards":{"yellow":1,"red":0,"yellowred":0},
                "dribbles":{"success":14,"attempts":15},"offsides":{"total":null},"penalty":{"saved":1,"missed":0}}]}]}]}"""

            val overview = repository.overview(7)

            // The team name and the player and assist ids come from the nested team, player and
            // assist objects; extra null stays null.
            assertEquals(listOf(MatchEvent(67, null, 1, "Striker", "Winger", "Goal", "Normal Goal", null, "Home FC", 10, 11)), overview.events)
            assertEquals(
                listOf(
                    MatchTeamStatistics(
                        1,
                        listOf(MatchStatistic("Ball Possession", "55%"), MatchStatistic("Total Shots", "12"), MatchStatistic("Offsides", null)),
                    ),
                ),
                overview.statistics,
            )
            // The nested games, goals, shots, passes, tackles, duels, fouls, cards, dribbles and
            // penalty sections flatten into one MatchPlayer, and goals.total null stays null
            // rather than becoming zero.
            val keeper = MatchPlayer(
                id = 10, name = "Keeper", photoUrl = "k.png", rating = "7.3", position = "G", minutes = 90, goals = null,
                assists = 2, shotsOn = 3, shotsTotal = 5, passesTotal = 30, passAccuracy = "85%", number = 1, captain = true,
                keyPasses = 6, tackles = 7, blocks = 8, interceptions = 9, duelsWon = 10, duelsTotal = 11, foulsDrawn = 12,
                foulsCommitted = 13, yellowCards = 1, redCards = 0, secondYellow = 0, saves = 4, conceded = 1,
                dribblesSuccess = 14, dribblesAttempts = 15, penaltySaved = 1,
            )
            assertEquals(listOf(MatchPlayerTeam(1, "Home FC", "h.png", listOf(keeper))), overview.playerTeams)
        }
    }

    @Test
    fun lineupsMapTeamCoachStartersAndSubstitutes() = runBlocking {
        TestBackend().use { backend ->
            backend.answers["/fixtures/lineups?fixture=7"] = 200 to """{"response":[{"team":{"id":1,"name":"Home FC","logo":"h.png"},
                "coach":{"id":5,"name":"Coach","photo":"c.png"},"formation":"4-3-3",
                "startXI":[{"player":{"id":10,"name":"Keeper","number":1,"pos":"G","grid":"1:1","photo":"k.png"}}],
                "substitutes":[{"player":{"id":0,"name":"Sub","number":null,"pos":"F","grid":null}}]}]}"""

            // The substitute's id 0 is expected as null, and its null number, null grid and absent
            // photo all stay null.
            assertEquals(
                listOf(
                    MatchLineup(
                        1, "Home FC", "h.png", "4-3-3",
                        listOf(MatchLineupPlayer(10, "Keeper", 1, "G", "1:1", "k.png")),
                        listOf(MatchLineupPlayer(null, "Sub", null, "F", null, null)),
                        MatchLineupCoach(5, "Coach", "c.png"),
                    ),
                ),
                repository.lineups(7),
            )
        }
    }

    @Test
    fun supplementaryMapsInsightsAndPredictionAndFlagsAFailedInsightsCall() = runBlocking {
        TestBackend().use { backend ->
            backend.answers["/fixtures/7/insights"] = 200 to """{"availability":{"reason":"blocked_competition"},
                "standings":{"home":{"rank":1,"points":30},"away":{"rank":4,"points":22}},
                "unavailable":{"home":[{"player":{"id":12,"name":"Injured","photo":"i.png"},"type":"Missing Fixture",
                "reason":"Knee Injury"}],"away":[]}}"""
            backend.answers["/fixtures/7/prediction"] = 200 to """{"available":true,"prediction":{
                "probabilities":{"home":50.5,"draw":25,"away":24.5},"outcome":{"type":"home"},
                "predictedGoals":{"home":1.8,"away":0.9},"providerGoalTrend":{"side":"over","line":2.5}}}"""
            // The unavailable player's type and reason are joined with a middle dot into one
            // label, and the empty away list maps to an empty list.
            val insights = MatchInsights(
                true, MatchStanding(1, 30), MatchStanding(4, 22),
                listOf(MatchUnavailablePlayer(12, "Injured", "i.png", "Missing Fixture · Knee Injury")), emptyList(),
            )
            // The integer draw probability 25 is read as 25.0.
            val prediction = MatchPrediction(50.5, 25.0, 24.5, "home", 1.8, 0.9, "over", 2.5)

            // With both calls answering 200, the flag in the middle is false.
            assertEquals(MatchDetailSupplementary(insights, false, prediction), repository.supplementary(7, loadPrediction = true))
            backend.answers["/fixtures/7/insights"] = 500 to "{}"
            // When insights answers 500 the call does not throw: insights becomes null, the flag
            // turns true and the prediction still loads.
            assertEquals(MatchDetailSupplementary(null, true, prediction), repository.supplementary(7, loadPrediction = true))
        }
    }

    @Test
    fun standingsAndLeadersKeepTheRequestedLeagueSeason() = runBlocking {
        TestBackend().use { backend ->
            fun row(id: Int) = """{"rank":$id,"team":{"id":$id,"name":"Team $id","logo":"$id.png"},"points":10,"goalsDiff":5,
                "all":{"played":4,"win":3,"draw":1,"lose":0}}"""
            // The standings array holds two groups of one row each.
            backend.answers["/standings?league=2&season=2024"] = 200 to
                """{"response":[{"league":{"id":2,"season":2024,"standings":[[${row(1)}],[${row(2)}]]}}]}"""
            // The leaders request for league 2 is expected to carry scope=league-stage.
            backend.answers["/players/topscorers?league=2&season=2024&scope=league-stage"] = 200 to """{"response":[{
                "player":{"id":10,"name":"Striker","photo":"s.png"},"statistics":[
                {"league":{"id":3,"season":2024},"team":{"id":9,"name":"Other"},"goals":{"total":1}},
                {"league":{"id":2,"season":2024},"team":{"id":1,"name":"Home FC","logo":"h.png"},"goals":{"total":8,"assists":2},
                "games":{"appearences":6,"minutes":500}}]}]}"""
            // Rank 1 and team 1, then row(1)'s played 4, goal difference 5, points 10 and its win,
            // draw and loss counts of 3, 1 and 0.
            val first = MatchStandingRow(1, 1, "Team 1", "1.png", 4, 5, 10, 3, 1, 0)

            // standings returns only the first group, while standingsGroups keeps every group in
            // order; the second row differs only in rank and team.
            assertEquals(listOf(first), repository.standings(2, 2024))
            assertEquals(listOf(listOf(first), listOf(first.copy(rank = 2, teamID = 2, teamName = "Team 2", teamLogoUrl = "2.png"))), repository.standingsGroups(2, 2024))
            // Of the striker's two statistics entries, only the one for the requested league 2 and
            // season 2024 is used. It gives team Home FC, 8 goals, and the assists, appearances
            // and minutes metrics, with appearances read from games.appearences.
            assertEquals(
                listOf(
                    LeagueLeader(
                        1, 10, "Striker", "s.png", 1, "Home FC", "h.png", 8,
                        listOf(LeagueLeaderMetric("Assists", 2), LeagueLeaderMetric("Appearances", 6), LeagueLeaderMetric("Minutes", 500)),
                        LeagueLeaderCategory.SCORERS,
                    ),
                ),
                repository.leagueLeaders(LeagueLeaderCategory.SCORERS, 2, 2024),
            )
        }
    }
}
