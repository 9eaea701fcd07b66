/*
 * Lists the leader categories, each paired with the path used to request its ranking.
 */
package com.lanlavel.futfly.data.leagues

enum class LeagueLeaderCategory(val endpointPath: String) {
    SCORERS("/players/topscorers"),
    ASSISTS("/players/topassists"),
    YELLOW_CARDS("/players/topyellowcards"),
    RED_CARDS("/players/topredcards")
}
