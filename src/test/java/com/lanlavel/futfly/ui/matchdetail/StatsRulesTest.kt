/*
 * Checks how the Stats tab turns two teams' raw statistics into titled rows. It covers grouping
 * into sections, rows derived from other stats, dropping rows with invalid values, reading numbers
 * written with either separator, and bar shares with leading flags. The stats helper builds one
 * side's list, and cells() flattens rows to "title home|away" text so a whole section compares in
 * one assertion.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchStatistic
import com.lanlavel.futfly.data.matchdetail.MatchTeamStatistics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The branches of [StatsRules] the Stats tab rests on: sections, derived rows, validation, numbers and bar shares. */
class StatsRulesTest {
    private fun stats(vararg values: Pair<String, String?>) = values.map { (type, value) -> MatchStatistic(type, value) }

    private fun List<StatsRules.Row>.cells() = map { "${it.title} ${it.home.display}|${it.away.display}" }

    @Test
    fun sectionsDerivedRowsAndOther() {
        val home = stats(
            "Ball Possession" to "60%", "Total Shots" to "10", "Shots on Goal" to "4", "Corner Kicks" to "5", "Offsides" to "3",
            "Yellow Cards" to "2", "goals_prevented" to "0.45", "Total passes" to "400", "Passes accurate" to "340", "Passes %" to "85%", "Custom Stat" to "3",
        )
        val away = stats(
            "Ball Possession" to "40%", "Total Shots" to "8", "Shots on Goal" to "2", "Corner Kicks" to "3",
            "Yellow Cards" to "1", "Goals Prevented" to "1.2", "Total passes" to "300", "Passes accurate" to "240", "Passes %" to "80%", "custom_stat" to "1",
        )
        // Teams arrive away first and are placed by the home and away ids. "goals_prevented" and
        // "Goals Prevented", like "Custom Stat" and "custom_stat", are joined into one row. Shot
        // Accuracy is derived as 4/10 = 40% and 2/8 = 25%.
        val p = StatsRules.presentation(listOf(MatchTeamStatistics(2, away), MatchTeamStatistics(1, home)), 1, 2)
        assertEquals(listOf("Possession 60%|40%", "Total Shots 10|8", "On Target 4|2"), p.snapshot.cells())
        // Offsides is dropped: the away side has no value.
        assertEquals(listOf("Shot Accuracy 40%|25%", "Corners 5|3"), p.attack.cells())
        assertEquals(listOf("Total Passes 400|300", "Accurate Passes 340|240", "Pass Completion 85%|80%"), p.passing.cells())
        assertEquals(listOf("Goals Prevented 0.45|1.2", "Yellow Cards 2|1"), p.defence.cells())
        // The yellow card row carries a yellow accent.
        assertEquals(StatsRules.Accent.YELLOW, p.defence.last().accent)
        assertEquals(listOf("Custom Stat 3|1"), p.other.cells())
        // No statistics give no rows.
        assertFalse(StatsRules.presentation(emptyList(), 1, 2).hasRows)
    }

    @Test
    fun invalidValuesDropRowsAndCompletionFallsBackToPasses() {
        // This overload takes the home and away lists directly. Possession of 120% and a yellow
        // count of 2.5 are invalid, so both rows go, which leaves the defence section empty.
        val p = StatsRules.presentation(
            stats("Ball Possession" to "120%", "Yellow Cards" to "2.5", "Expected Goals" to "1.35", "Total passes" to "400", "Passes accurate" to "340"),
            stats("Ball Possession" to "40%", "Yellow Cards" to "1", "expected_goals" to "0,80", "Total passes" to "300", "Passes accurate" to "200"),
        )
        // "0,80" is shown as written but read as 0.8.
        assertEquals(listOf("Expected Goals (xG) 1.35|0,80"), p.snapshot.cells())
        assertEquals(0.8, p.snapshot.single().away.number, 1e-9)
        // Away has no "Passes %", so completion comes from 200 / 300 = 66.7%, while home shows its
        // own 85%.
        assertEquals("Pass Completion 85%|66.7%", p.passing.cells().last())
        assertTrue(p.defence.isEmpty())
    }

    @Test
    fun numbersReadBothSeparators() {
        // A comma alone before three digits groups thousands, but before two digits ("0,75") it is
        // a decimal. In "1.234,5" the dot groups and the comma is the decimal. Spaces and % are
        // stripped, and placeholders give null.
        assertEquals(1234.0, StatsRules.number("1,234")!!, 1e-9)
        assertEquals(1234.5, StatsRules.number("1.234,5")!!, 1e-9)
        assertEquals(0.75, StatsRules.number("0,75")!!, 1e-9)
        assertEquals(55.0, StatsRules.number(" 55% ")!!, 1e-9)
        listOf(null, "-", "null", "N/A").forEach { assertNull(it, StatsRules.number(it)) }
    }

    @Test
    fun barSharesAndLeaders() {
        val p = StatsRules.presentation(
            stats("Ball Possession" to "60%", "Total Shots" to "10", "Corner Kicks" to "0"),
            stats("Ball Possession" to "40%", "Total Shots" to "8", "Corner Kicks" to "0"),
        )
        val (possession, shots) = p.snapshot
        // Possession shares divide by the sum (60 / 100). Shots divide by the larger side, 10 / 10
        // = 1.0 and 8 / 10 = 0.8.
        assertEquals(0.6, possession.homeShare!!, 1e-9)
        assertEquals(0.4, possession.awayShare!!, 1e-9)
        assertEquals(1.0, shots.homeShare!!, 1e-9)
        assertEquals(0.8, shots.awayShare!!, 1e-9)
        assertTrue(shots.homeLeading && !shots.awayLeading)
        val corners = p.attack.single()
        // At 0-0 there is no share and neither side leads.
        assertNull(corners.homeShare)
        assertFalse(corners.homeLeading || corners.awayLeading)
    }
}
