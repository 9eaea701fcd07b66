// Stand-in for FutFly's backend (not app code): a short way to write its JSON answers.
package com.lanlavel.futfly.stubs

import org.json.JSONObject

/** A JSON object of [entries], in order; a null value is written as JSON null. */
fun obj(vararg entries: Pair<String, Any?>): JSONObject =
    JSONObject().apply { entries.forEach { (key, value) -> put(key, value ?: JSONObject.NULL) } }
