package com.lanlavel.futfly.ui.search

import com.lanlavel.futfly.data.search.SearchPlayer
import com.lanlavel.futfly.data.search.SearchTeam

/** Immutable screen state. Loading, error and empty are distinct. */
data class SearchUiState(
    val query: String = "",
    val teams: List<SearchTeam> = emptyList(),
    val players: List<SearchPlayer> = emptyList(),
    val teamsLoading: Boolean = false,
    val playersLoading: Boolean = false,
    val failed: Boolean = false,
)
