/*
 * Builds the player lists for each team in a match from squad stats, lineups and events, picks up
 * to three standout players, and turns one player's raw stats into percentage badges and grouped
 * detail metrics. teams() joins each team with its lineup to set starter order and substitute
 * status, and attaches an event summary from LineupsRules; the Player values it returns are what
 * leaders() and empty() read. expanded() works on a single MatchPlayer, and its private helpers
 * drop missing or inconsistent values so that groups with nothing to show disappear. The object
 * keeps no state between calls.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchEvent
import com.lanlavel.futfly.data.matchdetail.MatchLineup
import com.lanlavel.futfly.data.matchdetail.MatchLineupPlayer
import com.lanlavel.futfly.data.matchdetail.MatchPlayer
import com.lanlavel.futfly.data.matchdetail.MatchPlayerTeam

internal object PlayersRules {
    /**
     * A repeated team id keeps only its first entry, and the lineup is matched by team id. A team
     * without a lineup gets no formation, and every player gets Int.MAX_VALUE as starter order, so
     * only the feed's own substitute flag applies. Players are sorted by starter order, then shirt
     * number with missing numbers last, then name.
     */
    fun teams(
        source: List<MatchPlayerTeam>,
        lineups: List<MatchLineup>,
        events: List<MatchEvent>,
        fixture: LiveFixture,
    ): List<Team> =
        source
            .distinctBy { team: MatchPlayerTeam -> team.teamId }
            // Home side first.
            .sortedWith(TeamsInFixtureOrder(fixture))
            .map { team ->
                val lineup = lineups.firstOrNull { lineup: MatchLineup -> lineup.teamID == team.teamId }
                // Maps player id to slot index. Starters without an id are dropped, but the index
                // still counts their slot, so starters [id 5, no id, id 9] give {5→0, 9→2}. If an
                // id appears twice, toMap keeps its last index.
                val starters =
                    lineup?.starters
                        ?.mapIndexedNotNull { order, player -> player.id?.let { id -> id to order } }
                        ?.toMap()
                        .orEmpty()
                val substitutes =
                    lineup?.substitutes
                        ?.mapNotNull { it.id }
                        ?.toSet()
                        .orEmpty()
                // Ids of zero or below are discarded, and a repeated id keeps its first entry.
                val players =
                    team.players
                        .filter { player: MatchPlayer -> player.id > 0 }
                        .distinctBy { player: MatchPlayer -> player.id }
                        .map { player ->
                            val orderedStarter = starters[player.id]
                            // A player listed both as a starter and as a substitute counts as a
                            // starter here, though the feed's own substitute flag can still mark
                            // them as a substitute below.
                            val inSquadSubstitute = player.id in substitutes && orderedStarter == null
                            // Wraps the player as a MatchLineupPlayer so the lineup event summary
                            // can be reused, passing only this team's events. A player who is not
                            // a starter gets Int.MAX_VALUE, which sorts them after every starter.
                            Player(
                                team = team,
                                item = player,
                                starterOrder = orderedStarter ?: Int.MAX_VALUE,
                                substitute = inSquadSubstitute || player.substitute,
                                summary = LineupsRules.eventSummary(
                                    player = MatchLineupPlayer(
                                        id = player.id,
                                        name = player.name.orEmpty(),
                                        number = player.number,
                                        position = player.position,
                                        null,
                                        photoUrl = player.photoUrl,
                                    ),
                                    events = events.filter { event -> event.teamId == team.teamId },
                                ),
                            )
                        }
                        .sortedWith(
                            compareBy<Player> { player -> player.starterOrder }
                                .thenBy { player -> player.item.number ?: Int.MAX_VALUE }
                                .thenBy { player -> player.item.name },
                        )
                // A blank formation string becomes null.
                Team(
                    source = team,
                    formation = lineup?.formation?.takeIf { value -> value.isNotBlank() },
                    players = players,
                )
            }

    /**
     * Fills up to three categories in a fixed order: rating, then goal contributions, then key
     * passes. A player picked for an earlier category is skipped in later ones. Rating ties go to
     * more contributions, then to the lower player id. For example, two players rated 7.8 with 1
     * and 0 goals: the first one wins.
     */
    fun leaders(players: List<Player>): List<MatchLeader> {
        // Holds the team-prefixed Player.id, so players with the same item id in different teams
        // are kept apart.
        val used = mutableSetOf<String>()
        return buildList {
            players
                .filter { player -> player.rating != null }
                .sortedWith(
                    compareByDescending<Player> { player -> player.rating }
                        .thenByDescending { player -> player.contributions }
                        .thenBy { player -> player.item.id },
                )
                .firstOrNull()
                ?.let { player ->
                    add(MatchLeader(Leader.RATING, player))
                    used += player.id
                }

            // Needs at least one goal or assist. Ties go to more goals: 1 goal plus 1 assist
            // against 2 goals is a tie at 2, and the 2-goal player wins.
            players
                .filter { player -> player.contributions > 0 && player.id !in used }
                .sortedWith(
                    compareByDescending<Player> { player -> player.contributions }
                        .thenByDescending { player -> player.item.goals ?: 0 }
                        .thenBy { player -> player.item.id },
                )
                .firstOrNull()
                ?.let { player ->
                    add(MatchLeader(Leader.CONTRIBUTIONS, player))
                    used += player.id
                }

            // A null key-pass count counts as 0, so this category needs at least one key pass.
            players
                .filter { player -> (player.item.keyPasses ?: 0) > 0 && player.id !in used }
                .sortedWith(
                    compareByDescending<Player> { player -> player.item.keyPasses ?: 0 }
                        .thenByDescending { player -> player.contributions }
                        .thenBy { player -> player.item.id },
                )
                .firstOrNull()
                ?.let { player -> add(MatchLeader(Leader.KEY_PASSES, player)) }
        }
    }

    /**
     * Also returns true when the team list itself is empty.
     */
    fun empty(teams: List<Team>): Boolean = teams.all { team -> team.players.isEmpty() }

    /**
     * Returns null unless the denominator is positive and 0 ≤ numerator ≤ denominator. So 3 on
     * target from 2 shots gives null, and Ratio.percent never divides by zero.
     */
    private fun expandedRatio(
        metric: Metric,
        numerator: Int?,
        denominator: Int?,
    ): Ratio? =
        if (numerator == null || denominator == null || denominator <= 0 || numerator !in 0..denominator) {
            null
        } else {
            Ratio(metric, numerator, denominator)
        }

    /**
     * Only null is skipped; a value of 0 still shows as "0".
     */
    private fun expandedMetric(metric: Metric, value: Int?): DetailMetric? =
        value?.let { number -> DetailMetric(metric, number.toString()) }

    /**
     * Returns null when every metric is missing, so the listOfNotNull callers drop the whole
     * group.
     */
    private fun expandedGroup(section: AnalyticsSection, metrics: List<DetailMetric?>): DetailGroup? =
        metrics.filterNotNull().ifEmpty { null }?.let { details ->
            DetailGroup(section, details)
        }

    /**
     * Badges always appear in the order passes, shots, duels, dribbles, each only if valid. The
     * detail groups differ for goalkeepers, matched by the position "Goalkeeper" or "G" in any
     * letter case.
     */
    fun expanded(player: MatchPlayer): ExpandedAnalytics {
        // Keeps only the digit characters of the text, so "84%" becomes 84 and then a Ratio of
        // 84/100. Values outside 0–100 are dropped.
        val passAccuracy =
            player.passAccuracy
                ?.filter { character -> character.isDigit() }
                ?.toIntOrNull()
                ?.takeIf { accuracy -> accuracy in 0..100 }
                ?.let { accuracy -> Ratio(Metric.PASSES, accuracy, 100) }
        val shots = expandedRatio(Metric.ON_TARGET, player.shotsOn, player.shotsTotal)
        val duels = expandedRatio(Metric.DUELS, player.duelsWon, player.duelsTotal)
        val dribbles = expandedRatio(Metric.DRIBBLES, player.dribblesSuccess, player.dribblesAttempts)
        val badges = listOf(passAccuracy, shots, duels, dribbles).filterNotNull()

        val cards = listOf(
            expandedMetric(Metric.YELLOW_CARDS, player.yellowCards),
            expandedMetric(Metric.RED_CARDS, player.redCards),
            expandedMetric(Metric.SECOND_YELLOW, player.secondYellow),
        )
        val discipline = listOf(
            expandedMetric(Metric.FOULS_DRAWN, player.foulsDrawn),
            expandedMetric(Metric.FOULS_COMMITTED, player.foulsCommitted),
        ) + cards
        val details = if (player.position.equals("Goalkeeper", ignoreCase = true) ||
            player.position.equals("G", ignoreCase = true)
        ) {
            val totalPasses = player.passesTotal
            // Pass accuracy appears here as "84%" next to the total pass count, and both use
            // Metric.PASSES. Fouls and cards come after.
            listOfNotNull(
                expandedGroup(
                    AnalyticsSection.GOALKEEPING,
                    listOf(
                        expandedMetric(Metric.SAVES, player.saves),
                        expandedMetric(Metric.CONCEDED, player.conceded),
                        expandedMetric(Metric.PENALTIES_SAVED, player.penaltySaved),
                    ),
                ),
                expandedGroup(
                    AnalyticsSection.DISTRIBUTION_DISCIPLINE,
                    listOf(
                        passAccuracy?.let { accuracy -> DetailMetric(Metric.PASSES, "${accuracy.numerator}%") },
                        expandedMetric(Metric.PASSES, totalPasses),
                        expandedMetric(Metric.KEY_PASSES, player.keyPasses),
                    ) + discipline,
                ),
            )
        } else {
            // The group label for outfield players depends on which stat families are present; see
            // sectionFor.
            val section = sectionFor(player)
            // The shots-on-target count and the raw "won / total" duels text are shown only when
            // the matching ratio badge is absent, so the same figure is not shown twice. With 5
            // duels and no won count the ratio is null, and "0 / 5" is shown.
            listOfNotNull(
                expandedGroup(
                    AnalyticsSection.ATTACKING,
                    listOf(
                        expandedMetric(Metric.GOALS, player.goals),
                        expandedMetric(Metric.ASSISTS, player.assists),
                        expandedMetric(Metric.SHOTS, player.shotsTotal),
                        expandedMetric(Metric.ON_TARGET, player.shotsOn).takeIf { shots == null },
                        expandedMetric(Metric.OFFSIDES, player.offsides),
                        expandedMetric(Metric.KEY_PASSES, player.keyPasses),
                    ),
                ),
                expandedGroup(
                    section,
                    listOf(
                        expandedMetric(Metric.TACKLES, player.tackles),
                        expandedMetric(Metric.INTERCEPTIONS, player.interceptions),
                    ) + cards + listOf(
                        expandedMetric(Metric.FOULS_DRAWN, player.foulsDrawn),
                        expandedMetric(Metric.FOULS_COMMITTED, player.foulsCommitted),
                        expandedMetric(Metric.BLOCKS, player.blocks),
                        player.duelsTotal
                            ?.takeIf { duels == null }
                            ?.let { total -> DetailMetric(Metric.DUELS, "${player.duelsWon ?: 0} / $total") },
                    ),
                ),
            )
        }
        return ExpandedAnalytics(badges, details)
    }

    /**
     * A family counts as present if any one of its values is non-null. For example, tackles plus
     * one yellow card give DEFENCE_DISCIPLINE, and no values at all give OTHER.
     */
    private fun sectionFor(player: MatchPlayer): AnalyticsSection {
        val defence = listOf(player.tackles, player.blocks, player.interceptions).any { value -> value != null }
        val discipline = listOf(
            player.foulsDrawn,
            player.foulsCommitted,
            player.yellowCards,
            player.redCards,
            player.secondYellow,
        ).any { value -> value != null }
        return when {
            defence && discipline -> AnalyticsSection.DEFENCE_DISCIPLINE
            defence -> AnalyticsSection.DEFENCE
            discipline -> AnalyticsSection.DISCIPLINE
            else -> AnalyticsSection.OTHER
        }
    }

    /**
     * Takes the number before the prime mark and any added time, so "45+2′" gives 45. Null or text
     * that does not parse gives Int.MAX_VALUE, which sorts last.
     */
    internal fun substitutionMinute(value: String?): Int =
        value
            ?.substringBefore('\u2032')
            ?.substringBefore('+')
            ?.toIntOrNull()
            ?: Int.MAX_VALUE

    data class Team(
        val source: MatchPlayerTeam,
        val formation: String?,
        val players: List<Player>,
    ) {
        /**
         * Both lists are recomputed on each access and keep the sorted order of players.
         */
        val starters: List<Player> get() = players.filterNot(Player::substitute)
        val substitutes: List<Player> get() = players.filter(Player::substitute)
    }

    data class Player(
        val team: MatchPlayerTeam,
        val item: MatchPlayer,
        val starterOrder: Int,
        val substitute: Boolean,
        val summary: LineupsRules.EventSummary,
    ) {
        /**
         * Joins team id and player id, so the id is unique across both teams. leaders() uses it to
         * exclude players already picked.
         */
        val id: String = "${team.teamId}-${item.id}"

        val contributions: Int get() = (item.goals ?: 0) + (item.assists ?: 0)

        /**
         * Parsed from text; a value that does not parse or falls outside 0–10 becomes null, which
         * excludes the player from the rating leader.
         */
        val rating: Double? get() =
            item.rating
                ?.toDoubleOrNull()
                ?.takeIf { rating -> rating in 0.0..10.0 }
    }

    enum class Leader { RATING, CONTRIBUTIONS, KEY_PASSES }
    enum class Metric {
        GOALS, ASSISTS, SHOTS, ON_TARGET, OFFSIDES, KEY_PASSES, TACKLES, BLOCKS, INTERCEPTIONS,
        DUELS, DRIBBLES, SAVES, CONCEDED, PENALTIES_SAVED, PASSES, FOULS_DRAWN, FOULS_COMMITTED,
        YELLOW_CARDS, RED_CARDS, SECOND_YELLOW,
    }
    enum class AnalyticsSection {
        PERFORMANCE, ATTACKING, DEFENCE_DISCIPLINE, DEFENCE, DISCIPLINE, OTHER, GOALKEEPING,
        DISTRIBUTION_DISCIPLINE,
    }
    data class Ratio(val metric: Metric, val numerator: Int, val denominator: Int) {
        /**
         * Uses float division and then truncates, so 2 of 3 gives 66. The clamp keeps the result
         * within 0–100.
         */
        val percent: Int get() = (numerator * 100f / denominator).toInt().coerceIn(0, 100)
    }
    data class DetailMetric(val metric: Metric, val value: String)
    data class DetailGroup(val section: AnalyticsSection, val metrics: List<DetailMetric>)
    data class ExpandedAnalytics(val ratios: List<Ratio>, val details: List<DetailGroup>)
    data class MatchLeader(val kind: Leader, val player: Player)
}
