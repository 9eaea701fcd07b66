/*
 * Turns a tab tap into a reselect action, so only tapping the tab that is already selected gives
 * that tab's value. For example, Live then Live gives LIVE.
 */
package com.lanlavel.futfly.ui.shell

object FutFlyTabSelectionRules {
    fun reselectAction(
        current: FutFlyTab,
        requested: FutFlyTab,
    ): FutFlyTabReselectAction =
        if (current != requested) {
            // Moving to a different tab is not a reselect. The when below has no else branch, so
            // adding a tab forces a new case here.
            FutFlyTabReselectAction.NONE
        } else {
            when (requested) {
                FutFlyTab.Matches -> FutFlyTabReselectAction.MATCHES
                FutFlyTab.Live -> FutFlyTabReselectAction.LIVE
                FutFlyTab.Leagues -> FutFlyTabReselectAction.LEAGUES
                FutFlyTab.MyMatchday -> FutFlyTabReselectAction.MATCHDAY
                FutFlyTab.Search -> FutFlyTabReselectAction.SEARCH
            }
        }
}
