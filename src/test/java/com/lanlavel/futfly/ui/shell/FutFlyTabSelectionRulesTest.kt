package com.lanlavel.futfly.ui.shell

import org.junit.Assert.assertEquals
import org.junit.Test

/** [FutFlyTabSelectionRules]: a tap on the open tab re-activates it, a tap on another tab only switches. */
class FutFlyTabSelectionRulesTest {
    @Test
    fun reselectionActsPerTabAndSwitchingDoesNot() {
        // Tapping a tab other than the open one gives no reselect action.
        assertEquals(FutFlyTabReselectAction.NONE, FutFlyTabSelectionRules.reselectAction(FutFlyTab.Live, FutFlyTab.Search))
        // Tapping the open tab gives each tab its own action, in the order of FutFlyTab.entries.
        assertEquals(
            listOf(
                FutFlyTabReselectAction.MATCHES,
                FutFlyTabReselectAction.LIVE,
                FutFlyTabReselectAction.LEAGUES,
                FutFlyTabReselectAction.MATCHDAY,
                FutFlyTabReselectAction.SEARCH,
            ),
            FutFlyTab.entries.map { FutFlyTabSelectionRules.reselectAction(it, it) },
        )
    }
}
