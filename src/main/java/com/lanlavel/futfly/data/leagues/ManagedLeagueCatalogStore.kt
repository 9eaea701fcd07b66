/*
 * Keeps the league list as one JSON string under a fixed key. Each edit reads the current list
 * (saved or defaults), applies a catalog operation and writes the whole result back. reset deletes
 * the key, so the defaults apply again.
 */
package com.lanlavel.futfly.data.leagues

class ManagedLeagueCatalogStore(private val prefs: ManagedLeaguePreferences, private val defaults: List<ManagedLeague>) {
    private val key = "leagueCatalogCustomization"

    fun leagues(): List<ManagedLeague> = ManagedLeagueCatalog.resolve(ManagedLeagueCatalog.decode(prefs.get(key)), defaults)
    fun add(league: ManagedLeague) = save(ManagedLeagueCatalog.add(leagues(), league))
    fun remove(id: Int) = save(ManagedLeagueCatalog.remove(leagues(), id))
    fun move(from: Int, to: Int) = save(ManagedLeagueCatalog.move(leagues(), from, to))
    fun reset() = prefs.put(key, null)
    private fun save(items: List<ManagedLeague>) = prefs.put(key, ManagedLeagueCatalog.encode(items))
}
