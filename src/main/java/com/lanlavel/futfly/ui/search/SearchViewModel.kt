/*
 * Runs a debounced search as the user types and publishes the query, results, loading flags and a
 * failure flag through one observable state. Each update cancels the previous job and bumps a
 * generation counter. The launched coroutine waits 300 ms, then fetches teams and, when allowed,
 * players in parallel. It writes results only if SearchRules still treats its generation as
 * current.
 */
package com.lanlavel.futfly.ui.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lanlavel.futfly.data.search.SearchRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class SearchViewModel(
    private val repository: SearchRepository,
    private val includesPlayers: Boolean = true,
) {
    private var searchJob: Job? = null
    /**
     * Each job captures this counter so it can detect that a newer query has started, even if
     * cancellation arrives too late.
     */
    private var generation = 0

    var state by mutableStateOf(SearchUiState())
        private set

    fun update(value: String, scope: CoroutineScope) {
        state = state.copy(query = value)
        searchJob?.cancel()
        generation += 1
        val requestGeneration = generation
        val normalized = SearchRules.normalized(value)
        if (!SearchRules.teamsAllowed(normalized)) {
            state = state.copy(teams = emptyList(), players = emptyList(), playersLoading = false, teamsLoading = false, failed = false)
            return
        }
        searchJob = scope.launch {
            // Debounce typing before searching
            delay(300)
            if (!SearchRules.responseIsCurrent(requestGeneration, generation)) return@launch
            val includePlayers = this@SearchViewModel.includesPlayers && SearchRules.playersAllowed(normalized)
            state = state.copy(teamsLoading = true, playersLoading = includePlayers, failed = false)
            // A failed fetch does not cancel its sibling, and runCatching turns errors into
            // Results.
            supervisorScope {
                val teamFetch = async { runCatching { repository.teams(normalized) } }
                val playerFetch = if (includePlayers) {
                    async { runCatching { repository.players(normalized) } }
                } else {
                    null
                }
                val teamResult = teamFetch.await()
                val playerResult = playerFetch?.await()
                // Drop responses superseded by a newer query
                if (!SearchRules.responseIsCurrent(requestGeneration, generation)) return@supervisorScope
                // A failed fetch becomes an empty list, and duplicate ids keep their first entry.
                val teams = teamResult.getOrElse { emptyList() }.distinctBy { it.id }
                val players = playerResult?.getOrElse { emptyList() }?.distinctBy { it.id } ?: emptyList()
                // Failed is true only when teams failed and players were skipped or also failed,
                // so failed teams with successful players gives false.
                state = state.copy(
                    teams = teams,
                    players = players,
                    teamsLoading = false,
                    playersLoading = false,
                    failed = teamResult.isFailure && playerResult?.isSuccess != true,
                )
            }
        }
    }

    /**
     * Goes through update, so a pending search is cancelled as well.
     */
    fun clear(scope: CoroutineScope) = update("", scope)
    fun cancel() = searchJob?.cancel()
}
