package com.lanlavel.futfly.data

/**
 * Sends a backend [url] to the origin named by the JVM system property `futfly.backend`
 * (e.g. `http://127.0.0.1:8080`), keeping its path and query. Without the property [url] is returned unchanged.
 * The property is read on every call.
 */
internal fun backendUrl(url: String): String {
    // The property is trimmed of trailing slashes, and a blank value counts as unset, so [url] is
    // returned unchanged.
    val origin = System.getProperty("futfly.backend")?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: return url
    return origin + url.substring(url.indexOf('/', url.indexOf("://") + 3))
}
