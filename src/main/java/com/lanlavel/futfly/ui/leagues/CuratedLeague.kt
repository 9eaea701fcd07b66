package com.lanlavel.futfly.ui.leagues

import java.time.LocalDate
import java.time.Year

/** A curated league. `seasonYear` is the season's start year: a cross-year league
 *  running July to June is keyed by the year it started in, so before July it is
 *  still the previous year's season. calendar = single-year leagues: the season is
 *  the current year. `seasonOverride` short-circuits the rule with a literal start
 *  year for leagues whose season lands on neither rule. */
data class CuratedLeague(val id: Int, val name: String, val country: String,
                         val calendar: Boolean = false, val seasonOverride: Int? = null) {
    val seasonYear: Int get() {
        seasonOverride?.let { return it }
        val y = Year.now().value
        // In March 2025 a cross-year league yields 2024; from July it yields 2025.
        return if (calendar || LocalDate.now().monthValue >= 7) y else y - 1
    }
    /**
     * Start year 2024 gives "2024" or "2024-25"; takeLast(2) keeps two digits across centuries, so
     * 2099 gives "2099-00".
     */
    val season: String get() {
        return if (calendar) {
            // Single-year calendar season
            val y = seasonYear
            "$y"
        } else {
            // Cross-year season (Jul-Jun) formatted "YYYY-YY"
            val y = seasonYear
            "$y-${(y + 1).toString().takeLast(2)}"
        }
    }
    val logo: String get() = "https://media.api-sports.io/football/leagues/$id.png"
}
