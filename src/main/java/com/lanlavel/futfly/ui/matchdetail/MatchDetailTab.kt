/*
 * Lists the match-detail tabs; declaration order fixes each entry's ordinal.
 */
package com.lanlavel.futfly.ui.matchdetail

internal enum class MatchDetailTab {
    OVERVIEW,
    TIMELINE,
    STATS,
    LINEUPS,
    PLAYERS,
    H2H,
    TABLE,
}
