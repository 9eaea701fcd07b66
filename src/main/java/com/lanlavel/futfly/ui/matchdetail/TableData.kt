/*
 * Holds the standings groups for the match table, plus its loading and failure flags.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchStandingRow

data class TableData(
    val groups: List<List<MatchStandingRow>> = emptyList(),
    val loading: Boolean = false,
    val failed: Boolean = false,
)
