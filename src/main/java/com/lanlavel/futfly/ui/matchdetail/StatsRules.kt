/*
 * Turns two teams' raw match statistics into grouped, side-by-side rows for a match-detail view.
 * Statistic types are matched against each Metric's aliases after normalize, values are parsed
 * with number and checked against the metric's ValueKind, and a row exists only when both teams
 * have a valid value. Shot accuracy and pass completion are derived from the matched rows. Any
 * type not covered by an alias goes into the other section. Row then scales each side into a bar
 * share.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchStatistic
import com.lanlavel.futfly.data.matchdetail.MatchTeamStatistics
import java.text.Normalizer
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max

object StatsRules {
    enum class ValueKind { COUNT, PERCENTAGE, DECIMAL }
    enum class Accent { WINNER, YELLOW, RED, FOUL }
    /**
     * The first alias, normalized, becomes the row identifier, so POSSESSION's identifier is "ball
     * possession", which share checks for.
     */
    enum class Metric(val title: String, val aliases: List<String>, val kind: ValueKind) {
        EXPECTED_GOALS("Expected Goals (xG)", listOf("expected_goals", "Expected Goals"), ValueKind.DECIMAL),
        POSSESSION("Possession", listOf("Ball Possession"), ValueKind.PERCENTAGE),
        TOTAL_SHOTS("Total Shots", listOf("Total Shots"), ValueKind.COUNT),
        ON_TARGET("On Target", listOf("Shots on Goal"), ValueKind.COUNT), OFF_TARGET("Off Target", listOf("Shots off Goal"), ValueKind.COUNT), BLOCKED("Blocked", listOf("Blocked Shots"), ValueKind.COUNT),
        INSIDE_BOX("Inside Box", listOf("Shots insidebox", "Shots Inside Box"), ValueKind.COUNT), OUTSIDE_BOX("Outside Box", listOf("Shots outsidebox", "Shots Outside Box"), ValueKind.COUNT),
        CORNERS("Corners", listOf("Corner Kicks", "Corners"), ValueKind.COUNT), OFFSIDES("Offsides", listOf("Offsides"), ValueKind.COUNT), FREE_KICKS("Free Kicks", listOf("Free Kicks"), ValueKind.COUNT),
        FOULS("Fouls", listOf("Fouls"), ValueKind.COUNT), YELLOW_CARDS("Yellow Cards", listOf("Yellow Cards"), ValueKind.COUNT), RED_CARDS("Red Cards", listOf("Red Cards"), ValueKind.COUNT),
        SAVES("Saves", listOf("Goalkeeper Saves", "Saves"), ValueKind.COUNT), GOALS_PREVENTED("Goals Prevented", listOf("goals_prevented", "Goals Prevented"), ValueKind.DECIMAL),
        TOTAL_PASSES("Total Passes", listOf("Total passes", "Total Passes"), ValueKind.COUNT), ACCURATE_PASSES("Accurate Passes", listOf("Passes accurate", "Accurate Passes"), ValueKind.COUNT),
        PASS_COMPLETION("Pass Completion", listOf("Passes %", "Pass Completion"), ValueKind.PERCENTAGE),
    }
    data class Value(val display: String, val number: Double)
    data class Row(val identifier: String, val title: String, val home: Value, val away: Value, val accent: Accent) {
        /**
         * On a tie, neither side is leading.
         */
        val homeLeading get() = home.number > away.number
        val awayLeading get() = away.number > home.number
        /**
         * For possession, 55 gives 0.55; for other rows, 6 against 4 gives 1.0 and about 0.667.
         * Null when both sides are zero or a possession value is outside 0 to 100.
         */
        val homeShare get() = share(home.number)
        val awayShare get() = share(away.number)
        // Possession is already a percentage; other rows are scaled against the larger side.
        private fun share(value: Double): Double? = if (identifier == normalize("Ball Possession")) value.takeIf { it in 0.0..100.0 }?.div(100.0) else max(home.number, away.number).takeIf { it > 0 }?.let { value / it }
    }
    data class Presentation(val snapshot: List<Row>, val attack: List<Row>, val passing: List<Row>, val defence: List<Row>, val other: List<Row>) { val hasRows get() = listOf(snapshot, attack, passing, defence, other).any { it.isNotEmpty() } }

    fun presentation(statistics: List<MatchTeamStatistics>, homeTeamID: Int, awayTeamID: Int): Presentation {
        // If a team id is absent, its list is empty, so every known row for that match is null.
        val home = statistics.firstOrNull { it.teamId == homeTeamID }?.statistics.orEmpty()
        val away = statistics.firstOrNull { it.teamId == awayTeamID }?.statistics.orEmpty()
        return presentation(home, away)
    }
    fun presentation(home: List<MatchStatistic>, away: List<MatchStatistic>): Presentation {
        // Returns null unless both teams have a valid value for one of the metric's aliases.
        fun known(metric: Metric) = row(metric.aliases.first(), metric.title, metric.aliases, home, away, metric.kind, accent(metric))
        val total = known(Metric.TOTAL_SHOTS); val onTarget = known(Metric.ON_TARGET); val accurate = known(Metric.ACCURATE_PASSES); val passes = known(Metric.TOTAL_PASSES); val provider = known(Metric.PASS_COMPLETION)
        val accuracy = ratioRow("Shot Accuracy", "shot accuracy", onTarget, total)
        val completion = completionRow(passes, accurate, provider)
        // Aliases are compared in normalized form, so spelling and case variants of a known metric
        // never reach the other section.
        val knownAliases = Metric.entries.flatMap { it.aliases }.map(::normalize).toSet()
        // Types are de-duplicated by normalized form, keeping the first spelling seen in home
        // followed by away, then sorted by their raw text. With no kind, values only need to be
        // non-negative.
        val other = (home + away).map(MatchStatistic::type).distinctBy(::normalize).filterNot { normalize(it) in knownAliases }.sorted().mapNotNull { row(it, it, listOf(it), home, away, null, Accent.WINNER) }
        return Presentation(listOfNotNull(known(Metric.POSSESSION), known(Metric.EXPECTED_GOALS), total, onTarget), listOfNotNull(accuracy, known(Metric.OFF_TARGET), known(Metric.BLOCKED), known(Metric.INSIDE_BOX), known(Metric.OUTSIDE_BOX), known(Metric.CORNERS), known(Metric.OFFSIDES), known(Metric.FREE_KICKS)), listOfNotNull(passes, accurate, completion), listOfNotNull(known(Metric.SAVES), known(Metric.GOALS_PREVENTED), known(Metric.FOULS), known(Metric.YELLOW_CARDS), known(Metric.RED_CARDS)), other)
    }
    /**
     * Accents are split off by NFD and then dropped, and each run of other characters becomes one
     * space. For example, "Shots_insidebox" becomes "shots insidebox" and "Passes %" becomes
     * "passes".
     */
    fun normalize(value: String) = Normalizer.normalize(value, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().replace('_', ' ').split(Regex("[^a-z0-9]+")).filter(String::isNotBlank).joinToString(" ")
    fun number(value: String?): Double? {
        val raw = value?.trim()?.replace(" ", "")?.replace("\u00a0", "")
        // Dash placeholders and the literal "null" mean no value.
        if (raw.isNullOrBlank() || raw == "-" || raw == "\u2013" || raw.equals("null", true)) return null
        // Strips units and symbols, so "55%" becomes "55".
        var text = raw.filter { it.isDigit() || it == '.' || it == ',' || it == '-' }
        if (text.isEmpty()) return null
        // The last of ',' and '.' is the decimal separator; a lone ',' before three digits groups thousands.
        if ("," in text && "." in text) {
            // With "1.234,5", the last ',' comes after the last '.', so ',' is the decimal
            // separator and the result is 1234.5.
            val decimal = if (text.lastIndexOf(',') > text.lastIndexOf('.')) ',' else '.'
            text = text.filterNot { it != decimal && (it == ',' || it == '.') }.replace(decimal, '.')
        } else if ("," in text && text.split(',').let { it.size == 2 && it[1].length == 3 }) text = text.replace(",", "") else if ("," in text) text = text.replace(',', '.')
        // NaN and infinite results are rejected.
        return text.toDoubleOrNull()?.takeIf { it.isFinite() }
    }
    private fun row(identifier: String, title: String, aliases: List<String>, home: List<MatchStatistic>, away: List<MatchStatistic>, kind: ValueKind?, accent: Accent): Row? {
        fun value(items: List<MatchStatistic>): Value? {
            // Uses the first statistic whose normalized type matches any alias.
            val aliasSet = aliases.map(::normalize).toSet(); val raw = items.firstOrNull { normalize(it.type) in aliasSet }?.value ?: return null
            val n = number(raw) ?: return null
            // A count must be a whole number from 0 to 10,000. The display keeps the trimmed raw
            // text, such as "55%".
            val valid = when (kind) { null -> n >= 0; ValueKind.PERCENTAGE -> n in 0.0..100.0; ValueKind.DECIMAL -> n >= 0.0; ValueKind.COUNT -> n >= 0.0 && n == n.toInt().toDouble() && n <= 10_000.0 }
            return if (valid) Value(raw.trim(), n) else null
        }
        // The early return inside the arguments means a missing or invalid value on either side
        // yields no row.
        return Row(normalize(identifier), title, value(home) ?: return null, value(away) ?: return null, accent)
    }
    /**
     * 4 out of 10 gives 40.0. A numerator larger than the denominator, or a denominator of zero,
     * gives null.
     */
    private fun ratio(n: Double?, d: Double?): Double? = if (n == null || d == null || d <= 0 || n !in 0.0..d) null else n / d * 100.0
    private fun ratioRow(title: String, identifier: String, n: Row?, d: Row?): Row? {
        val home = ratio(n?.home?.number, d?.home?.number) ?: return null
        val away = ratio(n?.away?.number, d?.away?.number) ?: return null
        return Row(normalize(identifier), title, Value(percent(home), home), Value(percent(away), away), Accent.WINNER)
    }
    /**
     * A provider percentage from 0 to 100 takes priority. Otherwise the value is derived: 412
     * accurate passes out of 500 gives 82.4.
     */
    private fun completion(provider: Double?, accurate: Double?, total: Double?): Double? = provider?.takeIf { it in 0.0..100.0 } ?: if (accurate != null && total != null && total > 0 && accurate in 0.0..total) accurate / total * 100.0 else null
    private fun completionRow(total: Row?, accurate: Row?, provider: Row?): Row? {
        val home = completion(provider?.home?.number, accurate?.home?.number, total?.home?.number) ?: return null
        val away = completion(provider?.away?.number, accurate?.away?.number, total?.away?.number) ?: return null
        // The identifier "passes" is the same one the provider's Pass Completion row would carry.
        return Row(normalize("Passes %"), "Pass Completion", Value(percent(home), home), Value(percent(away), away), Accent.WINNER)
    }
    /**
     * Whole values drop their decimals, so 40.0 gives "40%", while 33.333 gives "33.3%".
     * Locale.ROOT keeps '.' as the decimal separator in every locale.
     */
    private fun percent(value: Double) = (if (abs(value - value.toInt()) < 0.000001) value.toInt().toString() else String.format(Locale.ROOT, "%.1f", value)) + "%"
    /**
     * Cards and fouls get their own accents, and every other metric is accented by whichever side
     * is leading.
     */
    private fun accent(metric: Metric) = when (metric) { Metric.YELLOW_CARDS -> Accent.YELLOW; Metric.RED_CARDS -> Accent.RED; Metric.FOULS -> Accent.FOUL; else -> Accent.WINNER }
}
