/*
 * Lists the reselect outcomes: NONE, or one value per tab.
 */
package com.lanlavel.futfly.ui.shell

enum class FutFlyTabReselectAction {
    NONE,
    MATCHES,
    LIVE,
    LEAGUES,
    MATCHDAY,
    SEARCH,
}
