/*
 * Pure operations on a user-edited league list, plus its JSON round trip. Each edit returns a new
 * list and leaves its input unchanged. decode returns null for bad text, which makes resolve fall
 * back to the defaults.
 */
package com.lanlavel.futfly.data.leagues

import org.json.JSONArray
import org.json.JSONObject

object ManagedLeagueCatalog {
    /**
     * A saved empty list is kept as it is; only null (nothing saved, or text that would not
     * decode) selects the defaults.
     */
    fun resolve(saved: List<ManagedLeague>?, defaults: List<ManagedLeague>): List<ManagedLeague> = saved ?: defaults

    fun add(items: List<ManagedLeague>, league: ManagedLeague): List<ManagedLeague> =
        if (league.id <= 0 || items.any { it.id == league.id }) items else items + league

    fun remove(items: List<ManagedLeague>, id: Int): List<ManagedLeague> = items.filterNot { it.id == id }

    fun move(items: List<ManagedLeague>, from: Int, to: Int): List<ManagedLeague> {
        if (from !in items.indices) return items
        val mutable = items.toMutableList()
        val item = mutable.removeAt(from)
        // The target is clamped after the removal, so with three items move(items, 0, 9) puts the
        // first item last.
        mutable.add(to.coerceIn(0, mutable.size), item)
        return mutable
    }

    fun encode(items: List<ManagedLeague>): String = JSONArray().apply {
        items.forEach {
            put(JSONObject().put("id", it.id).put("name", it.name).put("country", it.country)
                .put("logo", it.logo).put("season", it.season).put("calendar", it.calendar))
        }
    }.toString()

    // Skips entries without a positive id and repeated ids; unparsable text yields null.
    fun decode(raw: String?): List<ManagedLeague>? = raw?.runCatching {
        val array = JSONArray(this)
        val result = mutableListOf<ManagedLeague>()
        val seen = linkedSetOf<Int>()
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            val id = item.optInt("id")
            if (id <= 0 || !seen.add(id)) continue
            val logo = item.optString("logo")
            // A blank logo, or the text "null", reads back as no logo. Season is null when its key
            // is absent or holds JSON null.
            result += ManagedLeague(id, item.optString("name"), item.optString("country"),
                logo.takeUnless { it.isBlank() || it == "null" }, item.isNull("season").let { if (it) null else item.optInt("season") },
                item.optBoolean("calendar"))
        }
        result
    }?.getOrNull()
}
