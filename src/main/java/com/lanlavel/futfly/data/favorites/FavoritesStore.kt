/*
 * Keeps favorite match, team and league ids in private shared preferences. Favorite teams also
 * keep their name, country and logo, stored as one JSON string. Each change assigns a new set or
 * list to a Compose state property, so readers are notified, then writes that key back.
 */
package com.lanlavel.futfly.data.favorites

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lanlavel.futfly.data.search.SearchTeam
import org.json.JSONArray
import org.json.JSONObject

class FavoritesStore(context: Context) {
    private val preferences = context.applicationContext
        .getSharedPreferences("futfly_favorites", Context.MODE_PRIVATE)

    var matchIds by mutableStateOf(loadIds(MATCHES))
        private set

    var teamIds by mutableStateOf(loadIds(TEAMS))
        private set

    /**
     * Declared after teamIds because loadTeams filters by teamIds while the object is being built.
     */
    var teams by mutableStateOf(loadTeams())
        private set

    var leagueIds by mutableStateOf(loadIds(LEAGUES))
        private set

    /**
     * Stored entries that do not parse as integers are dropped.
     */
    private fun loadIds(key: String): Set<Int> = preferences
        .getStringSet(key, emptySet())
        .orEmpty()
        .mapNotNull(String::toIntOrNull)
        .toSet()

    fun toggleMatch(id: Int) {
        matchIds = matchIds.toggle(id)
        save(MATCHES, matchIds)
    }

    fun toggleTeam(id: Int) {
        teamIds = teamIds.toggle(id)
        // Toggling a team on adds only its id, with no details; toggling it off also drops its
        // stored details.
        if (id !in teamIds) teams = teams.filterNot { it.id == id }
        save(TEAMS, teamIds)
        saveTeams()
    }

    fun addTeam(team: SearchTeam): Boolean {
        // Returns false, leaving state unchanged, for a non-positive id or an id that is already a
        // favorite.
        if (team.id <= 0 || team.id in teamIds) return false
        teamIds = teamIds + team.id
        // Any earlier entry with the same id is removed first, and the list stays sorted by
        // lowercase name, e.g. "ajax" before "Benfica".
        teams = (teams.filterNot { it.id == team.id } + FavoriteTeam(team.id, team.name, team.country, team.logo))
            .sortedBy { it.name.lowercase() }
        save(TEAMS, teamIds)
        saveTeams()
        return true
    }

    fun removeTeam(id: Int) {
        if (id !in teamIds) return
        teamIds = teamIds - id
        teams = teams.filterNot { it.id == id }
        save(TEAMS, teamIds)
        saveTeams()
    }

    fun toggleLeague(id: Int) {
        leagueIds = leagueIds.toggle(id)
        save(LEAGUES, leagueIds)
    }

    private fun Set<Int>.toggle(id: Int) = if (id in this) this - id else this + id

    private fun save(key: String, values: Set<Int>) {
        // Ids are written as strings because preferences hold string sets; apply commits the edit
        // asynchronously.
        preferences.edit().putStringSet(key, values.map(Int::toString).toSet()).apply()
    }

    // Only stored details of teams that are still favorites are restored; unreadable data yields an empty list.
    private fun loadTeams(): List<FavoriteTeam> = runCatching {
        val array = JSONArray(preferences.getString(TEAM_DETAILS, "[]"))
        buildList {
            for (index in 0 until array.length()) {
                // Array entries that are not JSON objects are skipped.
                val item = array.optJSONObject(index) ?: continue
                val id = item.optInt("id")
                val name = item.optString("name")
                if (id > 0 && name.isNotBlank() && id in teamIds) {
                    add(FavoriteTeam(id, name, item.optString("country").ifBlank { null }, item.optString("logo").ifBlank { null }))
                }
            }
        }.distinctBy { it.id }.sortedBy { it.name.lowercase() }
    }.getOrDefault(emptyList())

    private fun saveTeams() {
        val array = JSONArray()
        // Putting a null country or logo leaves that key out, so loadTeams reads it back as blank
        // and restores it as null.
        teams.forEach { team ->
            array.put(JSONObject()
                .put("id", team.id)
                .put("name", team.name)
                .put("country", team.country)
                .put("logo", team.logo))
        }
        preferences.edit().putString(TEAM_DETAILS, array.toString()).apply()
    }

    private companion object {
        const val MATCHES = "favoriteMatches"
        const val TEAMS = "favoriteTeams"
        const val TEAM_DETAILS = "favoriteTeamDetails"
        const val LEAGUES = "favoriteLeagues"
    }
}
