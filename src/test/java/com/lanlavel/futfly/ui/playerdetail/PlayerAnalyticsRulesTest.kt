/*
 * Checks PlayerAnalyticsRules, which turns one season statistic into a player dashboard. The
 * position picks six primary metrics, the role picks efficiency rates, per-90 figures appear once
 * enough minutes are played, and the remaining figures are grouped into sections. Invalid numbers
 * are dropped rather than shown, so any of these lists can come out shorter. The dashboard helper
 * changes only the position on a copy of the statistic.
 */
package com.lanlavel.futfly.ui.playerdetail

import com.lanlavel.futfly.data.matchdetail.PlayerSeasonStatistic
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Assists
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Blocks
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.DuelsWon
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Goals
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.GoalsConceded
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Interceptions
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.KeyPasses
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Matches
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Minutes
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.PassAccuracy
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.PenaltySaves
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Rating
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Saves
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Shots
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.ShotsOnTarget
import com.lanlavel.futfly.ui.playerdetail.PlayerAnalyticsLabel.Tackles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [PlayerAnalyticsRules] the player screen rests on: role metrics, rates, per-90 threshold, sections. */
class PlayerAnalyticsRulesTest {
    /**
     * The base statistic has ten appearances and 900 minutes. full adds shots on target, pass
     * accuracy, defensive, duel, dribble and goalkeeping figures on top of it.
     */
    private val stat = PlayerSeasonStatistic(
        teamID = 1, teamName = null, teamLogoUrl = null, leagueID = 39, leagueName = null, season = 2025, position = null,
        appearances = 10, starts = 9, minutes = 900, rating = 7.25, goals = 5, assists = 3, shots = 20, keyPasses = 12,
        tackles = 15, yellowCards = 2, redCards = null,
    )
    private val full = stat.copy(
        shotsOnTarget = 9, passAccuracy = 84, blocks = 4, interceptions = 8, duelsTotal = 80, duelsWon = 40,
        dribblesAttempts = 10, dribblesSuccess = 6, saves = 30, conceded = 12, penaltiesSaved = 1,
    )

    private fun dashboard(position: String?, from: PlayerSeasonStatistic = full) =
        PlayerAnalyticsRules.dashboard(from.copy(position = position))

    /**
     * Renders each metric as "label value" for comparison.
     */
    private fun List<PlayerAnalyticsMetric>.shown() = map { "${it.label} ${it.value}" }

    @Test
    fun positionPicksThePrimaryMetrics() {
        // The keeper set is picked for "Goalkeeper" and also for the bare "G" checked below. Only
        // its first three metrics are prominent.
        val keeper = dashboard("Goalkeeper").primary
        assertEquals(listOf(Matches, Minutes, Saves, GoalsConceded, PenaltySaves, Rating), keeper.map { it.label })
        assertEquals(listOf(true, true, true, false, false, false), keeper.map { it.prominent })
        // "Wing-Back" is a defender although it names a wing.
        assertEquals(listOf(Matches, Minutes, Tackles, Interceptions, Blocks, DuelsWon), dashboard("Wing-Back").primary.map { it.label })
        assertEquals(listOf(Matches, Minutes, Assists, KeyPasses, PassAccuracy, DuelsWon), dashboard("Midfielder").primary.map { it.label })
        assertEquals(listOf(Matches, Minutes, Goals, Shots, ShotsOnTarget, Assists), dashboard("Attacker").primary.map { it.label })
        // A null position gets a general mix of attacking and defensive metrics.
        assertEquals(listOf(Matches, Minutes, Goals, Assists, KeyPasses, Tackles), dashboard(null).primary.map { it.label })
        // Negative counts and ratings outside 0–10 are left out.
        assertEquals(
            listOf(Matches, Minutes, GoalsConceded, PenaltySaves),
            dashboard("G", full.copy(saves = -1, rating = 10.5)).primary.map { it.label },
        )
    }

    @Test
    fun ratesPerRoleAndPer90FromFiveMatches() {
        // For the attacker, duels 40 of 80 give 50%, dribbles 6 of 10 give 60%, and shots on
        // target 9 of 20 give 45%. Penalties 2 scored of 3 taken give 66.7%, with one decimal.
        val forward = dashboard("Attacker", full.copy(penaltiesScored = 2, penaltiesMissed = 1))
        assertEquals(
            listOf("DuelSuccess 50%", "DribbleSuccess 60%", "ShotAccuracy 45%", "PenaltyConversion 66.7%"),
            forward.efficiency.shown(),
        )
        // 900 minutes are ten full 90s, so 5 goals give 0.5, 3 assists give 0.3 and 20 shots give
        // 2, shown without a trailing ".0".
        assertEquals(listOf("GoalsPer90 0.5", "AssistsPer90 0.3", "ShotsPer90 2"), forward.per90.shown())
        // Keepers get no efficiency rates, and defenders get only duel success.
        assertTrue(dashboard("Goalkeeper").efficiency.isEmpty())
        assertEquals(listOf("DuelSuccess 50%"), dashboard("Defender").efficiency.shown())
        // More successes than attempts is not a rate.
        assertEquals(listOf("DribbleSuccess 60%"), dashboard("Midfielder", full.copy(duelsWon = 90)).efficiency.shown())

        // 450 minutes, five full 90s, is the lowest total that shows per-90 figures; one minute
        // less hides all three.
        assertEquals(3, dashboard("Attacker", full.copy(minutes = 450)).per90.size)
        assertTrue(dashboard("Attacker", full.copy(minutes = 449)).per90.isEmpty())
    }

    @Test
    fun sectionsWithoutValidValuesAreLeftOut() {
        // Pass accuracy 101 is outside 0–100 and the yellow card count is negative, yet Attack,
        // Passing and Defending still appear in that order.
        val sections = dashboard("Attacker", stat.copy(passAccuracy = 101, yellowCards = -1)).sections
        assertEquals(
            listOf(PlayerAnalyticsSectionTitle.Attack, PlayerAnalyticsSectionTitle.Passing, PlayerAnalyticsSectionTitle.Defending),
            sections.map { it.title },
        )
        // Passing keeps only key passes because the pass accuracy value is invalid.
        assertEquals(listOf(KeyPasses), sections[1].metrics.map { it.label })
    }
}
