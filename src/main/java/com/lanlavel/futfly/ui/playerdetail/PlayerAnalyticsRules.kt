/*
 * Builds a player's season analytics dashboard from one PlayerSeasonStatistic. The position string
 * is mapped once to a role, and that role picks the headline counts, success percentages and
 * per-90 rates. The grouped sections are the same for every role. Each count first goes through
 * nonNegative, and rating and pass accuracy get range checks, so invalid values are dropped rather
 * than shown. Lists built with listOfNotNull shrink when data is missing. The object keeps no
 * state, and each call works only from its argument.
 */
package com.lanlavel.futfly.ui.playerdetail

import com.lanlavel.futfly.data.matchdetail.PlayerSeasonStatistic
import java.util.Locale
import java.lang.Math.rint

internal object PlayerAnalyticsRules {
    // Minimum minutes played before per-90 rates are shown.
    private const val PER_90_MINIMUM_MINUTES = 450

    /**
     * The primary list starts with matches and minutes, both prominent, when present. Up to four
     * role metrics follow, so it holds at most six entries.
     */
    fun dashboard(stat: PlayerSeasonStatistic): PlayerAnalyticsDashboard {
        // The role is derived once and passed to roleMetrics, efficiency and per90, so all three
        // agree on how the player is classified.
        val role = role(stat.position)
        val primary = listOfNotNull(
            metric(PlayerAnalyticsLabel.Matches, stat.appearances, prominent = true),
            metric(PlayerAnalyticsLabel.Minutes, stat.minutes, prominent = true)
        ) + roleMetrics(stat, role)

        return PlayerAnalyticsDashboard(
            primary = primary,
            efficiency = efficiency(stat, role),
            per90 = per90(stat, role),
            sections = sections(stat)
        )
    }

    /**
     * Nulls and negatives drop out before take(4) trims the list, so later candidates move up when
     * earlier ones are missing. For example, a forward with no shot count shows goals, shots on
     * target, assists and successful dribbles.
     */
    private fun roleMetrics(stat: PlayerSeasonStatistic, role: Role): List<PlayerAnalyticsMetric> =
        when (role) {
            Role.Forward -> {
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.Goals, stat.goals, prominent = true),
                    metric(PlayerAnalyticsLabel.Shots, stat.shots),
                    metric(PlayerAnalyticsLabel.ShotsOnTarget, stat.shotsOnTarget),
                    metric(PlayerAnalyticsLabel.Assists, stat.assists),
                    metric(PlayerAnalyticsLabel.SuccessfulDribbles, stat.dribblesSuccess)
                )
            }

            Role.Midfielder -> {
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.Assists, stat.assists, prominent = true),
                    metric(PlayerAnalyticsLabel.KeyPasses, stat.keyPasses, prominent = true),
                    passAccuracy(stat),
                    metric(PlayerAnalyticsLabel.DuelsWon, stat.duelsWon),
                    metric(PlayerAnalyticsLabel.Tackles, stat.tackles),
                    metric(PlayerAnalyticsLabel.Interceptions, stat.interceptions)
                )
            }

            Role.Defender -> {
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.Tackles, stat.tackles, prominent = true),
                    metric(PlayerAnalyticsLabel.Interceptions, stat.interceptions, prominent = true),
                    metric(PlayerAnalyticsLabel.Blocks, stat.blocks),
                    metric(PlayerAnalyticsLabel.DuelsWon, stat.duelsWon),
                    passAccuracy(stat)
                )
            }

            // Rating appears in the dashboard only here, so only goalkeepers get it among their
            // headline metrics.
            Role.Goalkeeper -> {
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.Saves, stat.saves, prominent = true),
                    metric(PlayerAnalyticsLabel.GoalsConceded, stat.conceded),
                    metric(PlayerAnalyticsLabel.PenaltySaves, stat.penaltiesSaved),
                    rating(stat.rating)
                )
            }

            // An unrecognised position gets a mixed list spanning scoring, passing, tackling and
            // saves.
            Role.Unknown -> {
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.Goals, stat.goals, prominent = true),
                    metric(PlayerAnalyticsLabel.Assists, stat.assists),
                    metric(PlayerAnalyticsLabel.KeyPasses, stat.keyPasses),
                    metric(PlayerAnalyticsLabel.Tackles, stat.tackles),
                    metric(PlayerAnalyticsLabel.Saves, stat.saves)
                )
            }
        }.take(4)

    /**
     * Percentages are appended in a fixed order and capped at four. Goalkeepers get none,
     * defenders and unknown roles can get only duel success, and forwards can get all four.
     */
    private fun efficiency(
        stat: PlayerSeasonStatistic,
        role: Role
    ): List<PlayerAnalyticsMetric> {
        val metrics = mutableListOf<PlayerAnalyticsMetric>()
        if (role != Role.Goalkeeper) {
            percentage(stat.duelsWon, stat.duelsTotal)?.let {
                metrics += percent(PlayerAnalyticsLabel.DuelSuccess, it)
            }
        }
        if (role == Role.Forward || role == Role.Midfielder) {
            percentage(stat.dribblesSuccess, stat.dribblesAttempts)?.let {
                metrics += percent(PlayerAnalyticsLabel.DribbleSuccess, it)
            }
        }
        if (role == Role.Forward) {
            percentage(stat.shotsOnTarget, stat.shots)?.let {
                metrics += percent(PlayerAnalyticsLabel.ShotAccuracy, it)
            }
        }
        // The penalty total is scored plus missed, with a negative missed count treated as zero.
        // For example, 3 scored and 1 missed gives 3/4, shown as "75%". A negative scored count
        // makes the total null, so the metric is skipped.
        if (role == Role.Forward && stat.penaltiesScored != null && stat.penaltiesMissed != null) {
            percentage(
                successes = stat.penaltiesScored,
                total = nonNegative(stat.penaltiesScored)?.plus(
                    nonNegative(stat.penaltiesMissed) ?: 0
                )
            )?.let { metrics += percent(PlayerAnalyticsLabel.PenaltyConversion, it) }
        }
        return metrics.take(4)
    }

    /**
     * Each label is paired with its raw count, and a pair is dropped when the count is invalid or
     * the minutes are below the threshold. So a player under 450 minutes gets an empty list. For
     * example, 6 goals in 900 minutes gives 6/900*90 = 0.6.
     */
    private fun per90(
        stat: PlayerSeasonStatistic,
        role: Role
    ): List<PlayerAnalyticsMetric> =
        when (role) {
            Role.Forward -> listOf(
                PlayerAnalyticsLabel.GoalsPer90 to stat.goals,
                PlayerAnalyticsLabel.AssistsPer90 to stat.assists,
                PlayerAnalyticsLabel.ShotsPer90 to stat.shots
            )
            Role.Midfielder -> listOf(
                PlayerAnalyticsLabel.AssistsPer90 to stat.assists,
                PlayerAnalyticsLabel.KeyPassesPer90 to stat.keyPasses,
                PlayerAnalyticsLabel.TacklesPer90 to stat.tackles,
                PlayerAnalyticsLabel.InterceptionsPer90 to stat.interceptions
            )
            Role.Defender -> listOf(
                PlayerAnalyticsLabel.TacklesPer90 to stat.tackles,
                PlayerAnalyticsLabel.InterceptionsPer90 to stat.interceptions,
                PlayerAnalyticsLabel.DuelsWonPer90 to stat.duelsWon
            )
            Role.Goalkeeper -> listOf(
                PlayerAnalyticsLabel.SavesPer90 to stat.saves
            )
            Role.Unknown -> listOf(
                PlayerAnalyticsLabel.GoalsPer90 to stat.goals,
                PlayerAnalyticsLabel.AssistsPer90 to stat.assists,
                PlayerAnalyticsLabel.KeyPassesPer90 to stat.keyPasses
            )
        }.mapNotNull { (label, value) ->
            per90(value, stat.minutes)?.let {
                PlayerAnalyticsMetric(label, it.format())
            }
        }

    /**
     * The sections do not depend on role. A section whose metrics are all missing is left out by
     * section, so the result may be empty.
     */
    private fun sections(stat: PlayerSeasonStatistic): List<PlayerAnalyticsSection> =
        listOfNotNull(
            section(
                PlayerAnalyticsSectionTitle.Attack,
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.Shots, stat.shots),
                    metric(PlayerAnalyticsLabel.ShotsOnTarget, stat.shotsOnTarget),
                    metric(PlayerAnalyticsLabel.Goals, stat.goals),
                    metric(PlayerAnalyticsLabel.Assists, stat.assists),
                    metric(PlayerAnalyticsLabel.DribbleAttempts, stat.dribblesAttempts),
                    metric(PlayerAnalyticsLabel.SuccessfulDribbles, stat.dribblesSuccess),
                    metric(PlayerAnalyticsLabel.PenaltiesScored, stat.penaltiesScored),
                    metric(PlayerAnalyticsLabel.PenaltiesMissed, stat.penaltiesMissed)
                )
            ),
            section(
                PlayerAnalyticsSectionTitle.Passing,
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.TotalPasses, stat.passesTotal),
                    metric(PlayerAnalyticsLabel.KeyPasses, stat.keyPasses),
                    passAccuracy(stat)
                )
            ),
            section(
                PlayerAnalyticsSectionTitle.Defending,
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.Tackles, stat.tackles),
                    metric(PlayerAnalyticsLabel.Blocks, stat.blocks),
                    metric(PlayerAnalyticsLabel.Interceptions, stat.interceptions),
                    metric(PlayerAnalyticsLabel.Duels, stat.duelsTotal),
                    metric(PlayerAnalyticsLabel.DuelsWon, stat.duelsWon)
                )
            ),
            section(
                PlayerAnalyticsSectionTitle.Discipline,
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.FoulsDrawn, stat.foulsDrawn),
                    metric(PlayerAnalyticsLabel.FoulsCommitted, stat.foulsCommitted),
                    metric(PlayerAnalyticsLabel.Yellow, stat.yellowCards),
                    metric(PlayerAnalyticsLabel.YellowRed, stat.yellowRedCards),
                    metric(PlayerAnalyticsLabel.Red, stat.redCards)
                )
            ),
            section(
                PlayerAnalyticsSectionTitle.Substitutions,
                listOfNotNull(
                    metric(PlayerAnalyticsLabel.SubstituteIn, stat.substituteIn),
                    metric(PlayerAnalyticsLabel.SubstituteOut, stat.substituteOut),
                    metric(PlayerAnalyticsLabel.Bench, stat.bench)
                )
            )
        )

    /**
     * Returns null for an empty list so that listOfNotNull in sections skips the whole section.
     */
    private fun section(
        title: PlayerAnalyticsSectionTitle,
        metrics: List<PlayerAnalyticsMetric>
    ): PlayerAnalyticsSection? =
        metrics.takeIf { it.isNotEmpty() }?.let { PlayerAnalyticsSection(title, it) }

    /**
     * A negative count is treated as absent, while zero is kept and shown as "0". The prominent
     * flag is set only for headline entries.
     */
    private fun metric(
        label: PlayerAnalyticsLabel,
        value: Int?,
        prominent: Boolean = false
    ): PlayerAnalyticsMetric? =
        nonNegative(value)?.let { PlayerAnalyticsMetric(label, it.toString(), prominent) }

    /**
     * NaN, infinite values and ratings outside 0 to 10 are discarded. Valid ratings are rounded to
     * one decimal place by format.
     */
    private fun rating(value: Double?): PlayerAnalyticsMetric? =
        value
            ?.takeIf { it.isFinite() && it in 0.0..10.0 }
            ?.let { PlayerAnalyticsMetric(PlayerAnalyticsLabel.Rating, it.format()) }

    /**
     * Pass accuracy is kept only in 0..100 and shown as a whole number with a percent sign,
     * without going through format.
     */
    private fun passAccuracy(stat: PlayerSeasonStatistic): PlayerAnalyticsMetric? =
        stat.passAccuracy
            ?.takeIf { it in 0..100 }
            ?.let {
                PlayerAnalyticsMetric(
                    PlayerAnalyticsLabel.PassAccuracy,
                    "$it%"
                )
            }

    /**
     * Returns null when either input is null or negative, when total is zero, or when successes
     * exceed total. That keeps the result within 0 to 100. For example, 7 of 10 gives 70.0.
     */
    private fun percentage(successes: Int?, total: Int?): Double? {
        val safeSuccesses = nonNegative(successes) ?: return null
        val safeTotal = nonNegative(total)?.takeIf { it > 0 && safeSuccesses <= it } ?: return null
        return (safeSuccesses.toDouble() / safeTotal.toDouble()) * 100.0
    }

    /**
     * A zero count is valid and yields 0.0, shown as "0". For example, 5 assists over 600 minutes
     * gives 0.75, which format shows as "0.8".
     */
    private fun per90(value: Int?, minutes: Int?): Double? {
        val safeValue = nonNegative(value) ?: return null
        val safeMinutes = nonNegative(minutes)?.takeIf {
            it >= PER_90_MINIMUM_MINUTES
        } ?: return null
        return safeValue.toDouble() / safeMinutes.toDouble() * 90.0
    }

    /**
     * For example, 2 of 3 gives 66.666…, which becomes "66.7%".
     */
    private fun percent(label: PlayerAnalyticsLabel, value: Double): PlayerAnalyticsMetric =
        PlayerAnalyticsMetric(label, "${value.format()}%")

    private fun nonNegative(value: Int?): Int? =
        value?.takeIf { it >= 0 }

    // One decimal place, dropped when the rounded value is whole.
    private fun Double.format(): String {
        // rint rounds half to even. So 7.25 becomes rint(72.5) = 72, which gives 7.2 rather than
        // 7.3.
        val rounded = rint(this * 10.0) / 10.0
        // A whole value such as 4.0 prints as "4". Locale.US keeps the decimal point a dot
        // whatever the device locale is.
        return if (rounded == rint(rounded)) {
            rounded.toInt().toString()
        } else {
            "%.1f".format(Locale.US, rounded)
        }
    }

    // Checked in order: goalkeeper, defender, midfielder, forward.
    private fun role(position: String?): Role {
        // A null position becomes an empty string, which matches no set entry or substring, so it
        // falls through to Unknown.
        val p = (position ?: "").trim().lowercase()
        return when {
            // Order matters because the substring rules overlap. "wing-back" contains both "wing"
            // and "back" but lands in Defender. "attacking midfield" contains "attack" but lands
            // in Midfielder.
            p in setOf("g", "gk", "goalkeeper", "keeper") ||
                "goal" in p || "keeper" in p -> Role.Goalkeeper
            p in setOf(
                "d", "df", "cb", "lb", "rb", "lwb", "rwb", "defender",
                "centre-back", "center-back", "full-back", "wing-back"
            ) || "defend" in p || "back" in p -> Role.Defender
            p in setOf(
                "m", "mf", "dm", "cm", "am", "lm", "rm", "midfielder", "midfield",
                "defensive midfield", "central midfield", "attacking midfield"
            ) || "midfield" in p -> Role.Midfielder
            // Short codes such as "f" or "st" match only as the whole trimmed string. Substring
            // matching applies only to the longer words.
            p in setOf("f", "fw", "st", "cf", "lw", "rw", "attacker", "forward", "striker", "winger") ||
                "attack" in p || "forward" in p || "strik" in p || "wing" in p -> Role.Forward
            else -> Role.Unknown
        }
    }

    /**
     * Unknown is the fallback role and gets its own generic metric choices in each builder.
     */
    private enum class Role {
        Goalkeeper,
        Defender,
        Midfielder,
        Forward,
        Unknown
    }
}
