/*
 * Lists the guide pages in pager order; the last entry's index makes the guide close.
 */
package com.lanlavel.futfly.ui.settings

internal enum class GuidePage() {

  Matches,

  Live,

  Settings,

  Matchday;
}
