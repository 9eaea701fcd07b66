/*
 * Checks MatchDetailRepository's team and player mappings against a TestBackend seeded with exact
 * request targets; any unseeded target gets 404, so each assertion also fixes the query sent. Each
 * test compares whole data-class values, so a field that maps differently breaks equality. JUnit
 * builds a new instance per test method, which gives each test its own repository.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Team and player detail: season comparison, squad, competitions, transfers, player season, form and career. */
class MatchDetailRepositoryTeamPlayerTest {
    private val repository = MatchDetailRepository()

    @Test
    fun teamSeasonComparisonMapsTheSeasonStatistics() = runBlocking {
        TestBackend().use { backend ->
            backend.answers["/teams/statistics?team=1&league=39&season=2020"] = 200 to """{"response":{"team":{"id":1},
                "league":{"id":39,"season":2020},"form":"WWDL",
                "fixtures":{"played":{"home":2,"away":2,"total":4},"wins":{"home":2,"away":0,"total":2},
                "draws":{"home":0,"away":1,"total":1},"loses":{"home":0,"away":1,"total":1}},
                "clean_sheet":{"total":2},"failed_to_score":{"total":1},
                "goals":{"for":{"total":{"home":5,"away":1,"total":6},"average":{"total":"1.5"},
                "minute":{"0-15":{"total":2},"16-30":{"total":null}}},
                "against":{"total":{"home":1,"away":2,"total":3},"average":{"total":"-"},"minute":{}}},
                "biggest":{"wins":{"home":"3-0","away":null},"loses":{"home":null,"away":"2-0"}},
                "lineups":[{"formation":"4-3-3","played":4},{"formation":"3-5-2","played":0}],
                "penalty":{"scored":{"total":1},"missed":{"total":1},"total":2}}}"""

            // From the statistics response, the average "-" becomes a null concededPerMatch and
            // the 16-30 minute bucket with a null total is dropped. The 3-5-2 formation played 0
            // times is also dropped, null biggest results stay null, and the loses section feeds
            // the loss counts.
            assertEquals(
                MatchTeamComparison(
                    4, 2, 1, 1, 2, 1, goalsPerMatch = "1.5", concededPerMatch = null, form = "WWDL",
                    homePlayed = 2, awayPlayed = 2, homeWins = 2, awayWins = 0, homeDraws = 0, awayDraws = 1,
                    homeLosses = 0, awayLosses = 1, goalsFor = 6, goalsAgainst = 3, homeGoalsFor = 5, awayGoalsFor = 1,
                    homeGoalsAgainst = 1, awayGoalsAgainst = 2, goalMinutesFor = mapOf("0-15" to 2),
                    biggestHomeWin = "3-0", biggestAwayDefeat = "2-0", formations = listOf("4-3-3" to 4),
                    penaltyScored = 1, penaltyMissed = 1, penaltyTotal = 2,
                ),
                repository.teamSeasonComparison(1, 39, 2020),
            )
        }
    }

    @Test
    fun squadCompetitionsAndTransfersAreMappedAndDeduplicated() = runBlocking {
        // The second entry repeats id 10 and the third has id 0; neither is expected in the squad.
        TestBackend().use { backend ->
            backend.answers["/players/squads?team=1"] = 200 to """{"response":[{"players":[
                {"id":10,"name":"Keeper","position":"Goalkeeper","photo":"k.png","age":30,"number":1},
                {"id":10,"name":"Again"},{"id":0,"name":"No id"}]}]}"""
            // The second competition repeats leagueID 39 and is dropped, keeping the first.
            backend.answers["/teams/1/competitions?season=2020"] = 200 to """{"competitions":[
                {"leagueID":39,"name":"Premier League","country":"England","logo":"l.png"},{"leagueID":39,"name":"Again"}]}"""
            // Three transfers for player 10: one into team 1, one between teams 4 and 5, and one
            // out of team 1.
            backend.answers["/transfers?team=1"] = 200 to """{"response":[{"player":{"id":10,"name":"Keeper","photo":"k.png"},
                "transfers":[{"date":"2019-07-01","type":"Free","teams":{"in":{"id":1,"name":"Home FC"},"out":{"id":3,"name":"Third"}}},
                {"date":"2020-01-01","type":"Loan","teams":{"in":{"id":4,"name":"Fourth"},"out":{"id":5,"name":"Fifth"}}},
                {"date":"2021-07-01","type":"N/A","teams":{"in":{"id":6,"name":"Sixth"},"out":{"id":1,"name":"Home FC"}}}]}]}"""

            assertEquals(listOf(TeamSquadMember(10, "Keeper", "Goalkeeper", "k.png", 30, 1)), repository.teamSquad(1))
            // The requested season 2020 is stamped onto each competition, since the response items
            // carry none.
            assertEquals(listOf(TeamCompetition(39, "Premier League", "England", "l.png", 2020)), repository.teamCompetitions(1, 2020))
            // Only transfers touching team 1 remain, newest date first, each listing the out team
            // before the in team: 2021 goes from 1 to 6, and 2019 goes from 3 to 1.
            assertEquals(
                listOf(
                    TeamTransfer(10, "Keeper", "k.png", "2021-07-01", 1, "Home FC", 6, "Sixth", "N/A"),
                    TeamTransfer(10, "Keeper", "k.png", "2019-07-01", 3, "Third", 1, "Home FC", "Free"),
                ),
                repository.teamTransfers(1),
            )
        }
    }

    @Test
    fun playerDetailFormAndCareerAreMapped() = runBlocking {
        // Player detail for season 2020; the single statistics entry carries a numeric rating of
        // 7.1 and an accuracy of 80, unlike the string rating and percentage of match players.
        TestBackend().use { backend ->
            backend.answers["/players/detail?player=10&season=2020"] = 200 to """{"player":{"id":10,"name":"Keeper",
                "photoURL":"k.png","age":30,"nationality":"Spain","height":"190 cm","weight":"85 kg"},"statistics":[{
                "team":{"id":1,"name":"Home FC","logoURL":"h.png"},"league":{"id":39,"name":"Premier League","season":2020,"logoURL":"l.png"},
                "games":{"position":"Goalkeeper","appearances":20,"lineups":19,"minutes":1700,"rating":7.1},
                "goals":{"total":0,"assists":1,"saves":60,"conceded":15},"shots":{"total":2,"on":1},
                "passes":{"total":500,"key":3,"accuracy":80},"tackles":{"total":4,"blocks":5,"interceptions":6},
                "duels":{"total":30,"won":20},"dribbles":{"attempts":2,"success":1},"fouls":{"drawn":7,"committed":8},
                "cards":{"yellow":2,"red":0,"yellowred":1},"substitutes":{"in":1,"out":2,"bench":3},
                "penalty":{"scored":0,"missed":4,"saved":5}}]}"""
            // The form query is built from the statistic passed in: player 10, team 1, season 2020
            // and league 39, with limit=5.
            backend.answers["/players/form?player=10&team=1&season=2020&league=39&limit=5"] = 200 to """{"matches":[{
                "fixtureID":7,"kickoff":"2020-05-01T18:00:00Z","result":"W","league":{"name":"Premier League"},
                "homeTeam":{"name":"Home FC"},"awayTeam":{"name":"Away FC"},"score":{"home":2,"away":1},
                "player":{"minutes":90,"rating":7.5,"goals":0,"assists":1}}]}"""
            backend.answers["/players/career?player=10"] = 200 to """{"transfers":[{"date":"2019-07-01","type":"Free",
                "fromTeam":{"name":"Third"},"toTeam":{"name":"Home FC"}}],
                "trophies":[{"competition":"Premier League","country":"England","season":"2019/2020","place":"Winner"}],
                "sidelined":[{"type":"Knee Injury","startDate":"2020-01-01","endDate":"2020-02-01"}],
                "availability":{"sidelined":"Doubtful"}}"""
            // Mirrors the one statistics entry; substitutes in, out and bench map to substituteIn,
            // substituteOut and bench.
            val statistic = PlayerSeasonStatistic(
                1, "Home FC", "h.png", 39, "Premier League", 2020, "Goalkeeper", 20, 19, 1700, 7.1, 0, 1, 2, 3, 4, 2, 0,
                leagueLogoUrl = "l.png", shotsOnTarget = 1, passesTotal = 500, passAccuracy = 80, blocks = 5,
                interceptions = 6, duelsTotal = 30, duelsWon = 20, dribblesAttempts = 2, dribblesSuccess = 1,
                foulsDrawn = 7, foulsCommitted = 8, yellowRedCards = 1, substituteIn = 1, substituteOut = 2, bench = 3,
                penaltiesScored = 0, penaltiesMissed = 4, penaltiesSaved = 5, saves = 60, conceded = 15,
            )

            // PlayerDetail repeats the position, appearances 20, lineups 19, minutes 1700, rating
            // 7.1, goals 0 and assists 1 of the single statistics entry. It also repeats that
            // entry's team name and logo, league name and season, ahead of the full statistics
            // list.
            assertEquals(
                PlayerDetail(
                    10, "Keeper", "k.png", 30, "Spain", "190 cm", "85 kg", "Goalkeeper", 20, 19, 1700, 7.1, 0, 1,
                    "Home FC", "h.png", "Premier League", 2020, listOf(statistic),
                ),
                repository.playerDetail(10, 2020),
            )
            // One match maps with the kickoff kept as the raw string, result W, score 2-1, and the
            // player's 90 minutes, 7.5 rating, 0 goals and 1 assist.
            assertEquals(
                listOf(PlayerFormMatch(7, "2020-05-01T18:00:00Z", "W", "Premier League", "Home FC", "Away FC", 2, 1, 90, 7.5, 0, 1)),
                repository.playerForm(10, statistic),
            )
            // Career gathers transfers with from and to team names, trophies, sidelined spells and
            // the availability.sidelined text Doubtful.
            assertEquals(
                PlayerCareer(
                    listOf(PlayerTransfer("2019-07-01", "Free", "Third", "Home FC")),
                    listOf(PlayerTrophy("Premier League", "England", "2019/2020", "Winner")),
                    listOf(PlayerSidelined("Knee Injury", "2020-01-01", "2020-02-01")),
                    "Doubtful",
                ),
                repository.playerCareer(10),
            )
        }
    }
}
