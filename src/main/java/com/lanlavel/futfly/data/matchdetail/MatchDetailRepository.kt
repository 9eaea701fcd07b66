/*
 * Loads football match, team, player, league and standings data and turns backend JSON into model
 * objects. Each public suspend method hands a request object either to withContext on
 * Dispatchers.IO or to coroutineScope, and several of those request objects are given the
 * repository itself. playerCareer is the exception: it fetches and maps its data inline.
 * requestJson performs the blocking HTTP GET and throws on a non-2xx status or a body that is not
 * a JSON object. The internal parse functions skip malformed entries and turn absent or blank
 * fields into null through nullableString and nullableInt; the class keeps no fields, so no call
 * order is required.
 */
package com.lanlavel.futfly.data.matchdetail

import com.lanlavel.futfly.data.leagues.LeagueLeader
import com.lanlavel.futfly.data.leagues.LeagueLeaderCategory
import com.lanlavel.futfly.data.leagues.LeagueLeaderMetric
import com.lanlavel.futfly.data.backendUrl
import com.lanlavel.futfly.data.live.LiveFixture
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no fields, so one instance may serve many concurrent calls.
 */
class MatchDetailRepository {

    /**
     * Runs FixtureRequest for the id on the IO dispatcher and returns its result, which may be
     * null.
     */
    suspend fun fixture(id: Int): LiveFixture? =
        withContext(Dispatchers.IO, FixtureRequest(id))

    /**
     * Uses coroutineScope instead of switching dispatcher: OverviewRequest runs in the caller's
     * context, any children it starts must finish before the overview returns, and a failure in
     * one cancels the rest and is rethrown.
     */
    suspend fun overview(id: Int): MatchDetailOverview =
        coroutineScope(OverviewRequest(id, this))

    // Insights and prediction load in parallel; a failed load yields null.
    suspend fun supplementary(id: Int, loadPrediction: Boolean): MatchDetailSupplementary = coroutineScope {
        // Both async blocks start at once, so the two loads overlap; the awaited values offer
        // getOrNull and isFailure, as Kotlin's Result does.
        val insights = async(block = InsightsRequest(this@MatchDetailRepository, id))
        // PredictionRequest receives loadPrediction, so whether a prediction is fetched is decided
        // inside that request; the async itself starts either way.
        val prediction = async(
            block = PredictionRequest(loadPrediction, this@MatchDetailRepository, id)
        )
        val insightsValue = insights.await().getOrNull()
        // Awaiting the same Deferred twice returns the same completed value, so these two reads
        // cannot disagree. insightsFailed tells a failed load apart from a successful load that
        // yielded null, which getOrNull alone cannot.
        val insightsFailed = insights.await().isFailure
        // Only the prediction's value is kept, so a failed prediction and an absent one both
        // arrive as null.
        MatchDetailSupplementary(insightsValue, insightsFailed, prediction.await().getOrNull())
    }

    /**
     * Passes the fixture id as a query parameter of a relative path; LineupsParser is built with
     * this repository and handed to requestArray as the parser.
     */
    suspend fun lineups(id: Int): List<MatchLineup> =
        requestArray("/fixtures/lineups?fixture=$id", LineupsParser(this))

    suspend fun standings(leagueID: Int, season: Int): List<MatchStandingRow> =
        withContext(Dispatchers.IO, StandingsRequest(leagueID, season, this))

    suspend fun standingsGroups(leagueID: Int, season: Int): List<List<MatchStandingRow>> =
        withContext(Dispatchers.IO, StandingsGroupsRequest(leagueID, season, this))

    suspend fun teamSeasonComparison(teamID: Int, leagueID: Int, season: Int): MatchTeamComparison? =
        withContext(Dispatchers.IO, TeamSeasonComparisonRequest(teamID, leagueID, season, this))

    suspend fun headToHead(homeID: Int, awayID: Int): List<LiveFixture> =
        withContext(Dispatchers.IO, HeadToHeadRequest(homeID, awayID))

    suspend fun recentForm(teamID: Int): List<LiveFixture> =
        withContext(Dispatchers.IO, RecentFormRequest(teamID))

    suspend fun teamSeasonFixtures(teamID: Int, season: Int): List<LiveFixture> =
        withContext(Dispatchers.IO, TeamSeasonFixturesRequest(teamID, season))

    /**
     * Both wrappers delegate to teamFixtures and differ only in the direction string: next for
     * upcoming, last for recent.
     */
    suspend fun teamUpcomingFixtures(teamID: Int): List<LiveFixture> = teamFixtures(teamID, "next")
    suspend fun teamRecentFixtures(teamID: Int): List<LiveFixture> = teamFixtures(teamID, "last")

    /**
     * The direction string is passed unchanged to TeamFixturesRequest.
     */
    internal suspend fun teamFixtures(teamID: Int, direction: String): List<LiveFixture> =
        withContext(Dispatchers.IO, TeamFixturesRequest(teamID, direction))

    /**
     * Squad, competitions and transfers each give their own request object, together with this
     * repository, to the IO dispatcher.
     */
    suspend fun teamSquad(teamID: Int): List<TeamSquadMember> =
        withContext(Dispatchers.IO, TeamSquadRequest(teamID, this))

    suspend fun teamCompetitions(teamID: Int, season: Int): List<TeamCompetition> =
        withContext(Dispatchers.IO, TeamCompetitionsRequest(teamID, season, this))

    suspend fun teamTransfers(teamID: Int): List<TeamTransfer> =
        withContext(Dispatchers.IO, TeamTransfersRequest(teamID, this))

    /**
     * LeagueLeadersRequest takes leagueID, season, then category, which differs from this method's
     * parameter order; keep the positional order in mind when editing.
     */
    suspend fun leagueLeaders(
        category: LeagueLeaderCategory,
        leagueID: Int,
        season: Int
    ): List<LeagueLeader> =
        withContext(Dispatchers.IO, LeagueLeadersRequest(leagueID, season, category, this))

    suspend fun playerDetail(playerID: Int, season: Int): PlayerDetail? =
        withContext(Dispatchers.IO, PlayerDetailRequest(playerID, season, this))

    /**
     * limit defaults to 5. PlayerFormRequest takes statistic first, then playerID and limit,
     * unlike this method's parameter order.
     */
    suspend fun playerForm(
        playerID: Int,
        statistic: PlayerSeasonStatistic,
        limit: Int = 5
    ): List<PlayerFormMatch> =
        withContext(Dispatchers.IO, PlayerFormRequest(statistic, playerID, limit, this))

    /**
     * Builds the whole career from one response. Missing transfers, trophies or sidelined arrays
     * become empty lists, and entries that are not JSON objects are dropped by mapNotNull.
     */
    suspend fun playerCareer(playerID: Int): PlayerCareer = withContext(Dispatchers.IO) {
        // requestJson blocks on the network, which is why this body runs on Dispatchers.IO; a
        // non-2xx status or a body that is not a JSON object throws and propagates to the caller.
        val root = requestJson(backendUrl("https://api.scoreboard.example/players/career?player=$playerID"))
        val transfers = root.optJSONArray("transfers") ?: JSONArray()
        val trophies = root.optJSONArray("trophies") ?: JSONArray()
        val sidelined = root.optJSONArray("sidelined") ?: JSONArray()
        // availability may be null; nullableString accepts a null object and yields null, so
        // sidelinedAvailability is then null too.
        val availability = root.optJSONObject("availability")

        PlayerCareer(
            transfers = (0 until transfers.length()).mapNotNull { index ->
                transfers.optJSONObject(index)?.let { transfer ->
                    PlayerTransfer(
                        date = nullableString(transfer, "date"),
                        type = nullableString(transfer, "type"),
                        from = nullableString(transfer.optJSONObject("fromTeam"), "name"),
                        to = nullableString(transfer.optJSONObject("toTeam"), "name")
                    )
                }
            },
            trophies = (0 until trophies.length()).mapNotNull { index ->
                trophies.optJSONObject(index)?.let { trophy ->
                    PlayerTrophy(
                        competition = nullableString(trophy, "competition"),
                        country = nullableString(trophy, "country"),
                        season = nullableString(trophy, "season"),
                        place = nullableString(trophy, "place")
                    )
                }
            },
            sidelined = (0 until sidelined.length()).mapNotNull { index ->
                sidelined.optJSONObject(index)?.let { item ->
                    PlayerSidelined(
                        type = nullableString(item, "type"),
                        startDate = nullableString(item, "startDate"),
                        endDate = nullableString(item, "endDate")
                    )
                }
            },
            sidelinedAvailability = nullableString(availability, "sidelined")
        )
    }

    /**
     * Runs an ArrayRequest built from the relative path and the parser on the IO dispatcher;
     * requestObject does the same for a single JSON object.
     */
    internal suspend fun <T> requestArray(path: String, parser: (JSONArray) -> List<T>): List<T> =
        withContext(Dispatchers.IO, ArrayRequest(path, parser))

    internal suspend fun <T> requestObject(path: String, parser: (JSONObject) -> T): T =
        withContext(Dispatchers.IO, ObjectRequest(path, parser))

    /**
     * Performs a blocking HTTP GET, the default method of HttpURLConnection, and returns the body
     * as a JSON object. Callers must be off the main thread, as playerCareer arranges with
     * Dispatchers.IO.
     */
    internal fun requestJson(url: String): JSONObject {
        val connection = (URL(url).openConnection() as HttpURLConnection)
        try {
            // Both timeouts are in milliseconds, so connecting and each read may wait up to 15
            // seconds before a SocketTimeoutException.
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/json")
            // Reading responseCode sends the request and waits for the status line.
            val statusCode = connection.responseCode
            // check throws IllegalStateException for any status outside 200 to 299 before the body
            // is read, so a 404 or 500 never reaches the JSON parser.
            check(statusCode in 200..299)
            // use closes the reader and its stream after the whole body has been read as text.
            val payload = connection.inputStream.bufferedReader().use { it.readText() }
            // Throws JSONException when the body is not a JSON object, for example a top-level
            // array.
            return JSONObject(payload)
        } finally {
            // disconnect runs on success and on every exception path.
            connection.disconnect()
        }
    }

    /**
     * Builds one lineup per team entry in input order. Entries that are not objects, lack a team
     * object, or have a team id of 0 or below are skipped; a missing id counts as 0 because optInt
     * returns 0.
     */
    internal fun parseLineups(raw: JSONArray): List<MatchLineup> {
        val output = mutableListOf<MatchLineup>()
        for (index in 0 until raw.length()) {
            val item = raw.optJSONObject(index) ?: continue
            val team = item.optJSONObject("team") ?: continue
            val teamID = team.optInt("id")
            if (teamID <= 0) continue
            // A coach is built only when a non-blank name exists; an object with only an id and a
            // photo gives coach = null.
            val coachObject = item.optJSONObject("coach")
            val coachName = nullableString(coachObject, "name")
            val coach = coachName?.let {
                MatchLineupCoach(
                    id = nullableInt(coachObject, "id"),
                    name = it,
                    photoUrl = nullableString(coachObject, "photo")
                )
            }
            // teamName uses optString, so a missing name becomes an empty string, not null.
            output += MatchLineup(
                teamID = teamID,
                teamName = team.optString("name"),
                teamLogoUrl = nullableString(team, "logo"),
                formation = nullableString(item, "formation"),
                starters = parseLineupPlayers(item, "startXI"),
                substitutes = parseLineupPlayers(item, "substitutes"),
                coach = coach
            )
        }
        return output
    }

    /**
     * Each array element must wrap its data in a player object; elements without one, or without a
     * usable name, are dropped. A missing array yields an empty list.
     */
    private fun parseLineupPlayers(item: JSONObject, key: String): List<MatchLineupPlayer> {
        val array = item.optJSONArray(key) ?: JSONArray()
        return (0 until array.length()).mapNotNull { index ->
            val player = array.optJSONObject(index)?.optJSONObject("player") ?: return@mapNotNull null
            // Ids of 0 or below, including a missing id that optInt turns into 0, become null
            // instead of dropping the player.
            val id = player.optInt("id").takeIf { value -> value > 0 }
            // The return inside the argument list drops the whole player when the name is missing,
            // blank or JSON null.
            MatchLineupPlayer(
                id = id,
                name = nullableString(player, "name") ?: return@mapNotNull null,
                number = nullableInt(player, "number"),
                position = nullableString(player, "pos"),
                grid = nullableString(player, "grid"),
                photoUrl = nullableString(player, "photo")
            )
        }
    }

    /**
     * Maps one season statistics object into PlayerSeasonStatistic. Any nested section may be
     * absent, and nullableInt and nullableString then give null for all of its fields.
     */
    internal fun parsePlayerStatistic(item: JSONObject): PlayerSeasonStatistic {
        val games = item.optJSONObject("games")
        val goals = item.optJSONObject("goals")
        val team = item.optJSONObject("team")
        val league = item.optJSONObject("league")
        val shots = item.optJSONObject("shots")
        val passes = item.optJSONObject("passes")
        val tackles = item.optJSONObject("tackles")

        val cards = item.optJSONObject("cards")
        val duels = item.optJSONObject("duels")
        val dribbles = item.optJSONObject("dribbles")
        val fouls = item.optJSONObject("fouls")
        val substitutes = item.optJSONObject("substitutes")
        val penalty = item.optJSONObject("penalty")

        // teamID, leagueID and season fall back to 0 rather than null when their section or value
        // is missing. Team and league logos are read from logoURL here, while lineups read logo.
        return PlayerSeasonStatistic(
            teamID = team?.optInt("id") ?: 0,
            teamName = nullableString(team, "name"),
            teamLogoUrl = nullableString(team, "logoURL"),
            leagueID = league?.optInt("id") ?: 0,
            leagueName = nullableString(league, "name"),
            season = nullableInt(league, "season") ?: 0,
            position = nullableString(games, "position"),
            appearances = nullableInt(games, "appearances"),
            starts = nullableInt(games, "lineups"),
            minutes = nullableInt(games, "minutes"),
            rating = games?.optDouble("rating", Double.NaN)?.takeUnless { it.isNaN() },
            goals = nullableInt(goals, "total"),
            assists = nullableInt(goals, "assists"),
            shots = nullableInt(shots, "total"),
            keyPasses = nullableInt(passes, "key"),
            tackles = nullableInt(tackles, "total"),
            yellowCards = nullableInt(cards, "yellow"),
            redCards = nullableInt(cards, "red"),
            leagueLogoUrl = nullableString(league, "logoURL"),
            shotsOnTarget = nullableInt(shots, "on"),
            passesTotal = nullableInt(passes, "total"),
            passAccuracy = nullableInt(passes, "accuracy"),
            blocks = nullableInt(tackles, "blocks"),
            interceptions = nullableInt(tackles, "interceptions"),
            duelsTotal = nullableInt(duels, "total"),
            duelsWon = nullableInt(duels, "won"),
            dribblesAttempts = nullableInt(dribbles, "attempts"),
            dribblesSuccess = nullableInt(dribbles, "success"),
            foulsDrawn = nullableInt(fouls, "drawn"),
            foulsCommitted = nullableInt(fouls, "committed"),
            yellowRedCards = nullableInt(cards, "yellowred"),
            substituteIn = nullableInt(substitutes, "in"),
            substituteOut = nullableInt(substitutes, "out"),
            bench = nullableInt(substitutes, "bench"),
            penaltiesScored = nullableInt(penalty, "scored"),
            penaltiesMissed = nullableInt(penalty, "missed"),
            penaltiesSaved = nullableInt(penalty, "saved"),
            saves = nullableInt(goals, "saves"),
            conceded = nullableInt(goals, "conceded")
        )
    }

    /**
     * Keeps one PlayerFormMatch per object entry in input order and skips non-object entries.
     * fixtureID uses optInt, so a missing id becomes 0 while the other fields become null.
     */
    internal fun parsePlayerForm(values: JSONArray): List<PlayerFormMatch> =
        (0 until values.length()).mapNotNull { index ->
            val item = values.optJSONObject(index) ?: return@mapNotNull null
            // player, homeTeam, awayTeam and score may each be null; the nullable helpers then
            // return null for their fields. A missing, null or non-numeric rating becomes NaN
            // through the fallback and then null.
            val player = item.optJSONObject("player")
            val homeTeam = item.optJSONObject("homeTeam")
            val awayTeam = item.optJSONObject("awayTeam")
            val score = item.optJSONObject("score")
            PlayerFormMatch(
                fixtureID = item.optInt("fixtureID"),
                kickoff = nullableString(item, "kickoff"),
                result = nullableString(item, "result"),
                leagueName = nullableString(item.optJSONObject("league"), "name"),
                homeName = nullableString(homeTeam, "name"),
                awayName = nullableString(awayTeam, "name"),
                homeGoals = nullableInt(score, "home"),
                awayGoals = nullableInt(score, "away"),
                minutes = nullableInt(player, "minutes"),
                rating = player?.optDouble("rating", Double.NaN)?.takeUnless { it.isNaN() },
                goals = nullableInt(player, "goals"),
                assists = nullableInt(player, "assists")
            )
        }

    /**
     * Events are filtered only by being objects: an event without a team gets teamId 0, and an
     * absent type or detail becomes an empty string through optString.
     */
    internal fun parseEvents(items: JSONArray): List<MatchEvent> {
        val output = mutableListOf<MatchEvent>()
        for (index in 0 until items.length()) {
            val item = items.optJSONObject(index) ?: continue
            val time = item.optJSONObject("time")
            val team = item.optJSONObject("team")
            val player = item.optJSONObject("player")
            val assist = item.optJSONObject("assist")
            output += MatchEvent(
                elapsed = nullableInt(time, "elapsed"),
                extra = nullableInt(time, "extra"),
                teamId = team?.optInt("id") ?: 0,
                playerName = nullableString(player, "name"),
                assistName = nullableString(assist, "name"),
                type = item.optString("type"),
                detail = item.optString("detail"),
                comments = nullableString(item, "comments"),
                teamName = nullableString(team, "name"),
                playerId = nullableInt(player, "id"),
                assistId = nullableInt(assist, "id")
            )
        }
        return output
    }

    /**
     * Builds one entry per team object and skips entries without a team. A missing statistics
     * array gives that team an empty list rather than dropping it.
     */
    internal fun parseStatistics(items: JSONArray): List<MatchTeamStatistics> {
        val output = mutableListOf<MatchTeamStatistics>()
        for (index in 0 until items.length()) {
            val item = items.optJSONObject(index) ?: continue
            val team = item.optJSONObject("team") ?: continue
            val values = item.optJSONArray("statistics") ?: JSONArray()
            val statistics = mutableListOf<MatchStatistic>()
            for (valueIndex in 0 until values.length()) {
                val value = values.optJSONObject(valueIndex) ?: continue
                // A value can be a number, a string or JSON null. JSONObject.NULL and blank
                // strings become null and anything else becomes text, so the number 12 becomes the
                // text 12 and a percentage string stays as given.
                statistics += MatchStatistic(
                    type = value.optString("type"),
                    value = value.opt("value")
                        ?.takeUnless { it == JSONObject.NULL }
                        ?.toString()
                        ?.takeIf { it.isNotBlank() }
                )
            }
            // optInt gives 0 when the team id is absent, and the entry is still kept.
            output += MatchTeamStatistics(team.optInt("id"), statistics)
        }
        return output
    }

    /**
     * Groups players per team. A player is dropped when it lacks a player object, or a statistics
     * array with an object at index 0; only that first statistics object is read.
     */
    internal fun parsePlayerTeams(items: JSONArray): List<MatchPlayerTeam> {
        val output = mutableListOf<MatchPlayerTeam>()
        for (index in 0 until items.length()) {
            val item = items.optJSONObject(index) ?: continue
            val team = item.optJSONObject("team") ?: continue
            val values = item.optJSONArray("players") ?: JSONArray()
            val players = mutableListOf<MatchPlayer>()
            for (playerIndex in 0 until values.length()) {
                // This item shadows the outer team entry for the rest of the inner loop.
                val item = values.optJSONObject(playerIndex) ?: continue
                val player = item.optJSONObject("player") ?: continue
                val statisticsArray = item.optJSONArray("statistics") ?: continue
                val first = statisticsArray.optJSONObject(0) ?: continue
                val games = first.optJSONObject("games")
                val goals = first.optJSONObject("goals")
                val shots = first.optJSONObject("shots")
                val passes = first.optJSONObject("passes")
                // id falls back to 0 through optInt. rating and passAccuracy stay strings, unlike
                // the numeric stats. captain and substitute are true only when optBoolean reads
                // true, and a missing value gives false. Each of the sections tackles, duels,
                // fouls, cards, dribbles, offsides and penalty is looked up for every field that
                // uses it, and a missing section only makes those fields null.
                players += MatchPlayer(
                    id = player.optInt("id"),
                    name = nullableString(player, "name"),
                    photoUrl = nullableString(player, "photo"),
                    rating = nullableString(games, "rating"),
                    position = nullableString(games, "position"),
                    minutes = nullableInt(games, "minutes"),
                    goals = nullableInt(goals, "total"),
                    assists = nullableInt(goals, "assists"),
                    shotsOn = nullableInt(shots, "on"),
                    shotsTotal = nullableInt(shots, "total"),
                    passesTotal = nullableInt(passes, "total"),
                    passAccuracy = nullableString(passes, "accuracy"),
                    number = nullableInt(games, "number"),
                    captain = games?.optBoolean("captain") == true,
                    substitute = games?.optBoolean("substitute") == true,
                    keyPasses = nullableInt(passes, "key"),
                    tackles = nullableInt(first.optJSONObject("tackles"), "total"),
                    blocks = nullableInt(first.optJSONObject("tackles"), "blocks"),
                    interceptions = nullableInt(first.optJSONObject("tackles"), "interceptions"),
                    duelsWon = nullableInt(first.optJSONObject("duels"), "won"),
                    duelsTotal = nullableInt(first.optJSONObject("duels"), "total"),
                    foulsDrawn = nullableInt(first.optJSONObject("fouls"), "drawn"),
                    foulsCommitted = nullableInt(first.optJSONObject("fouls"), "committed"),
                    yellowCards = nullableInt(first.optJSONObject("cards"), "yellow"),
                    redCards = nullableInt(first.optJSONObject("cards"), "red"),
                    secondYellow = nullableInt(first.optJSONObject("cards"), "yellowred"),
                    saves = nullableInt(first.optJSONObject("goals"), "saves"),
                    conceded = nullableInt(first.optJSONObject("goals"), "conceded"),
                    dribblesSuccess = nullableInt(first.optJSONObject("dribbles"), "success"),
                    dribblesAttempts = nullableInt(first.optJSONObject("dribbles"), "attempts"),
                    offsides = nullableInt(first.optJSONObject("offsides"), "total"),
                    penaltySaved = nullableInt(first.optJSONObject("penalty"), "saved")
                )
            }
            // A team is added even when every player was skipped, giving an empty player list; a
            // missing team name becomes an empty string through optString.
            output += MatchPlayerTeam(team.optInt("id"), team.optString("name"), nullableString(team, "logo"), players)
        }
        return output
    }

    /**
     * Builds the leaders table for one category. A player is skipped when the name, the statistics
     * entry for leagueID and season, the team object, the team name or the category value is
     * missing.
     */
    internal fun parseLeagueLeaders(
        items: JSONArray?,
        category: LeagueLeaderCategory,
        leagueID: Int,
        season: Int
    ): List<LeagueLeader> {
        val output = mutableListOf<LeagueLeader>()
        // The fallback length of 0 makes the loop run zero times when items is null.
        for (index in 0 until (items?.length() ?: 0)) {
            val item = items?.optJSONObject(index) ?: continue
            val player = item.optJSONObject("player") ?: continue
            val playerID = player.optInt("id")
            val playerName = nullableString(player, "name") ?: continue
            val statisticsArray = item.optJSONArray("statistics") ?: continue
            // Only the statistics entry of the requested league and season counts.
            val statistics = (0 until statisticsArray.length()).asSequence()
                .mapNotNull { statisticsArray.optJSONObject(it) }
                .firstOrNull { entry ->
                    val league = entry.optJSONObject("league")
                    // Matching uses optInt, so an entry missing its league id or season matches
                    // only when the requested value is 0.
                    league != null && league.optInt("id") == leagueID && league.optInt("season") == season
                } ?: continue
            val team = statistics.optJSONObject("team") ?: continue
            val teamID = team.optInt("id")
            val teamName = nullableString(team, "name") ?: continue
            val goals = statistics.optJSONObject("goals")
            val cards = statistics.optJSONObject("cards")
            val games = statistics.optJSONObject("games")
            // Picks the ranked value: total goals for SCORERS, assists for ASSISTS, yellow or red
            // cards for the card categories. A null value skips the player.
            val value = when (category) {
                LeagueLeaderCategory.SCORERS -> nullableInt(goals, "total")
                LeagueLeaderCategory.ASSISTS -> nullableInt(goals, "assists")
                LeagueLeaderCategory.YELLOW_CARDS -> nullableInt(cards, "yellow")
                LeagueLeaderCategory.RED_CARDS -> nullableInt(cards, "red")
            } ?: continue
            // Metrics follow a fixed order. For SCORERS and ASSISTS only, the other of goals and
            // assists comes first; Appearances and Minutes follow when present. A scorer with 10
            // goals, 3 assists, 20 appearances and no minutes gets Assists 3, then Appearances 20.
            val metrics = mutableListOf<LeagueLeaderMetric>()
            when (category) {
                LeagueLeaderCategory.SCORERS ->
                    nullableInt(goals, "assists")?.let { metrics.add(LeagueLeaderMetric("Assists", it)) }
                LeagueLeaderCategory.ASSISTS ->
                    nullableInt(goals, "total")?.let { metrics.add(LeagueLeaderMetric("Goals", it)) }
                else -> Unit
            }
            nullableInt(games, "appearences")?.let { metrics.add(LeagueLeaderMetric("Appearances", it)) }
            nullableInt(games, "minutes")?.let { metrics.add(LeagueLeaderMetric("Minutes", it)) }
            // Rank is index + 1 from the raw array position, not a count of kept rows. If the
            // second item is skipped, the third item still gets rank 3, so skipped players leave
            // gaps.
            output += LeagueLeader(
                index + 1,
                playerID,
                playerName,
                nullableString(player, "photo"),
                teamID,
                teamName,
                nullableString(team, "logo"),
                value,
                metrics,
                category
            )
        }
        return output
    }

    /**
     * blocked is true only when availability.reason is exactly blocked_competition; a missing
     * availability object or any other reason gives false. Missing standings or unavailable
     * sections give null standings and empty lists.
     */
    internal fun parseInsights(json: JSONObject): MatchInsights {
        val availability = json.optJSONObject("availability")
        val standings = json.optJSONObject("standings")
        val unavailable = json.optJSONObject("unavailable")
        return MatchInsights(
            blocked = availability?.let { nullableString(it, "reason") } == "blocked_competition",
            homeStanding = parseStanding(standings?.optJSONObject("home")),
            awayStanding = parseStanding(standings?.optJSONObject("away")),
            homeUnavailable = parseUnavailable(unavailable?.optJSONArray("home")),
            awayUnavailable = parseUnavailable(unavailable?.optJSONArray("away"))
        )
    }

    /**
     * An absent side object gives null. A present object with no rank or points gives a
     * MatchStanding whose fields are null.
     */
    private fun parseStanding(item: JSONObject?): MatchStanding? =
        item?.let { MatchStanding(rank = nullableInt(it, "rank"), points = nullableInt(it, "points")) }

    /**
     * Players without a name are dropped, and photoURL takes precedence over photo when both are
     * present.
     */
    private fun parseUnavailable(items: JSONArray?): List<MatchUnavailablePlayer> =
        (0 until (items?.length() ?: 0)).mapNotNull { index ->
            val item = items?.optJSONObject(index) ?: return@mapNotNull null
            val player = item.optJSONObject("player")
            val name = nullableString(player, "name") ?: return@mapNotNull null
            // detail joins type and reason with a middle dot. Type Injury with reason Knee gives
            // Injury · Knee, and one of them alone gives just that one. Neither gives an empty
            // string, which takeIf turns into null.
            MatchUnavailablePlayer(
                id = nullableInt(player, "id"),
                name = name,
                photoUrl = nullableString(player, "photoURL") ?: nullableString(player, "photo"),
                detail = listOfNotNull(nullableString(item, "type"), nullableString(item, "reason"))
                    .joinToString(" · ")
                    .takeIf { it.isNotBlank() }
            )
        }

    /**
     * Returns null in three cases: available is present but not true, the prediction object is
     * missing, or its probabilities object is missing. When available is absent, the prediction is
     * still parsed.
     */
    internal fun parsePrediction(json: JSONObject): MatchPrediction? {
        // optBoolean reads a value it cannot treat as a boolean as false, so such a value also
        // hides the prediction.
        if (json.has("available") && !json.optBoolean("available")) return null
        val prediction = json.optJSONObject("prediction") ?: return null
        val probabilities = prediction.optJSONObject("probabilities") ?: return null
        // Each probability and goal figure is independent: NaN from a missing or non-numeric value
        // becomes null, so a prediction may carry an outcome with no probabilities.
        return MatchPrediction(
            home = probabilities.optDouble("home", Double.NaN).takeUnless { it.isNaN() },
            draw = probabilities.optDouble("draw", Double.NaN).takeUnless { it.isNaN() },
            away = probabilities.optDouble("away", Double.NaN).takeUnless { it.isNaN() },
            outcome = nullableString(prediction.optJSONObject("outcome"), "type"),
            predictedHomeGoals = prediction.optJSONObject("predictedGoals")
                ?.optDouble("home", Double.NaN)
                ?.takeUnless { it.isNaN() },
            predictedAwayGoals = prediction.optJSONObject("predictedGoals")
                ?.optDouble("away", Double.NaN)
                ?.takeUnless { it.isNaN() },
            providerGoalTrendSide = nullableString(prediction.optJSONObject("providerGoalTrend"), "side"),
            providerGoalTrendLine = prediction.optJSONObject("providerGoalTrend")
                ?.optDouble("line", Double.NaN)
                ?.takeUnless { it.isNaN() }
        )
    }

    /**
     * A null item gives null. Otherwise a MatchTeamComparison is always built, with null for each
     * missing figure, and each local helper walks one fixed shape of nested objects.
     */
    internal fun parseTeamComparison(item: JSONObject?): MatchTeamComparison? {
        if (item == null) return null
        val goals = item.optJSONObject("goals")

        // Follows the nested keys and reads the "total" of the object reached.
        fun value(vararg keys: String): Int? {
            // Starts at the root item and descends one key at a time, and a missing level makes
            // the result null. For example, value with fixtures, played reads
            // fixtures.played.total, and value with clean_sheet reads clean_sheet.total.
            var current: JSONObject? = item
            for (key in keys) {
                current = current?.optJSONObject(key)
            }
            return current?.let { nullableInt(it, "total") }
        }

        // A total of - counts as no average and gives null, while 1.5 stays the text 1.5.
        fun average(side: String): String? {
            val average = item.optJSONObject("goals")?.optJSONObject(side)?.optJSONObject("average")
            return nullableString(average, "total")?.takeIf { it != "-" }
        }

        // Reads fixtures.section.side as an int, so split with wins, home reads
        // fixtures.wins.home.
        fun split(section: String, side: String): Int? =
            item.optJSONObject("fixtures")?.optJSONObject(section)?.let { nullableInt(it, side) }

        // Reads goals.side.total.venue, so goalTotal with against, away reads
        // goals.against.total.away.
        fun goalTotal(side: String, venue: String): Int? =
            goals?.optJSONObject(side)?.optJSONObject("total")?.let { nullableInt(it, venue) }

        // Maps each bucket key under goals.side.minute to its total, in the order keys() yields;
        // mutableMapOf keeps insertion order. Buckets whose total is null are left out, and a
        // missing section gives an empty map.
        fun minutes(side: String): Map<String, Int> {
            val output = mutableMapOf<String, Int>()
            val minute = goals?.optJSONObject(side)?.optJSONObject("minute") ?: return output
            for (key in minute.keys()) {
                val total = nullableInt(minute.optJSONObject(key), "total") ?: continue
                output[key] = total
            }
            return output
        }

        fun biggest(section: String, venue: String): String? =
            item.optJSONObject("biggest")?.optJSONObject(section)?.let { nullableString(it, venue) }

        // Keeps only formations that have a name and a played count above 0, as
        // formation-to-played pairs in input order; a formation played 0 times is dropped.
        val lineupsArray = item.optJSONArray("lineups") ?: JSONArray()
        val lineups = mutableListOf<Pair<String, Int>>()
        for (index in 0 until lineupsArray.length()) {
            val lineup = lineupsArray.optJSONObject(index) ?: continue
            val formation = nullableString(lineup, "formation")
            val played = nullableInt(lineup, "played")
            if (formation != null && played != null && played > 0) {
                lineups += formation to played
            }
        }
        // scored and missed read their nested total, while the overall penalty figure is read
        // directly from penalty.total.
        val penalty = item.optJSONObject("penalty")

        // Arguments are positional, so their order must match the MatchTeamComparison constructor
        // exactly. Swapping two adjacent split calls would compile and silently exchange the
        // values.
        return MatchTeamComparison(
            value("fixtures", "played"),
            value("fixtures", "wins"),
            value("fixtures", "draws"),
            value("fixtures", "loses"),
            value("clean_sheet"),
            value("failed_to_score"),
            average("for"),
            average("against"),
            nullableString(item, "form"),
            split("played", "home"),
            split("played", "away"),
            split("wins", "home"),
            split("wins", "away"),
            split("draws", "home"),
            split("draws", "away"),
            split("loses", "home"),
            split("loses", "away"),
            goalTotal("for", "total"),
            goalTotal("against", "total"),
            goalTotal("for", "home"),
            goalTotal("for", "away"),
            goalTotal("against", "home"),
            goalTotal("against", "away"),
            minutes("for"),
            minutes("against"),
            biggest("wins", "home"),
            biggest("wins", "away"),
            biggest("loses", "home"),
            biggest("loses", "away"),
            lineups,
            penalty?.optJSONObject("scored")?.let { nullableInt(it, "total") },
            penalty?.optJSONObject("missed")?.let { nullableInt(it, "total") },
            nullableInt(penalty, "total")
        )
    }

    /**
     * Only the league of the first response element is examined, and a differing id or season
     * gives an empty list. Otherwise the first group that kept rows is returned, or an empty list
     * when none did.
     */
    internal fun parseStandings(response: JSONArray?, leagueID: Int, season: Int): List<MatchStandingRow> {
        val league = response?.optJSONObject(0)?.optJSONObject("league") ?: return emptyList()
        if (league.optInt("id") != leagueID || league.optInt("season") != season) return emptyList()
        return parseStandingGroups(response, leagueID, season).firstOrNull() ?: emptyList()
    }

    /**
     * Returns every standings group that keeps at least one row. A row needs a team object with a
     * positive id and a non-blank name, while rank and the other figures may be null.
     */
    internal fun parseStandingGroups(response: JSONArray?, leagueID: Int, season: Int): List<List<MatchStandingRow>> {
        val league = response?.optJSONObject(0)?.optJSONObject("league") ?: return emptyList()
        if (league.optInt("id") != leagueID || league.optInt("season") != season) return emptyList()
        // standings holds an array of arrays, one inner array per group; an element that is not an
        // array is skipped.
        val groups = league.optJSONArray("standings") ?: return emptyList()
        val output = mutableListOf<List<MatchStandingRow>>()
        for (groupIndex in 0 until groups.length()) {
            val group = groups.optJSONArray(groupIndex) ?: continue
            val rows = mutableListOf<MatchStandingRow>()
            for (rowIndex in 0 until group.length()) {
                val row = group.optJSONObject(rowIndex) ?: continue
                val team = row.optJSONObject("team") ?: continue
                val teamID = team.optInt("id")
                if (teamID <= 0) continue
                // played, win, draw and lose come from the all object, while goalsDiff and points
                // sit on the row itself.
                val all = row.optJSONObject("all")
                val rank = nullableInt(row, "rank")
                val teamName = nullableString(team, "name") ?: continue
                rows += MatchStandingRow(
                    rank,
                    teamID,
                    teamName,
                    nullableString(team, "logo"),
                    nullableInt(all, "played"),
                    nullableInt(row, "goalsDiff"),
                    nullableInt(row, "points"),
                    nullableInt(all, "win"),
                    nullableInt(all, "draw"),
                    nullableInt(all, "lose")
                )
            }
            // Empty groups are dropped, so output positions need not match input positions: if the
            // first of 3 groups yields no rows, the output has 2 groups.
            if (rows.isNotEmpty()) {
                output += rows
            }
        }
        return output
    }

    /**
     * Gives null for a null object, a missing key, blank text, or the literal text null. optString
     * returns an empty string for a missing key, and a JSON null value can come back from
     * optString as the text null.
     */
    internal fun nullableString(json: JSONObject?, key: String): String? =
        json?.optString(key)?.takeIf { it.isNotBlank() && it != "null" }

    /**
     * isNull is true for a missing key and for JSON null, giving null. Any other value goes
     * through optInt, which converts numeric strings and returns 0 for values it cannot convert,
     * so abc gives 0, not null.
     */
    internal fun nullableInt(json: JSONObject?, key: String): Int? =
        if (json == null || json.isNull(key)) null else json.optInt(key)

}
