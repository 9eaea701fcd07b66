/*
 * Pairs each Team Detail tab with the string resource ID of its label; entries and ordinals follow
 * declaration order.
 */
package com.lanlavel.futfly.ui.teamdetail

import androidx.annotation.StringRes
import com.lanlavel.futfly.R

/** The sections a Team Detail screen switches between. */
internal enum class TeamTab(@param:StringRes val label: Int) {
    /**
     * Declared first, so its ordinal is zero.
     */
    Overview(R.string.team_detail_tab_overview),
    Fixtures(R.string.team_detail_tab_fixtures),
    Stats(R.string.team_detail_tab_stats),
    Squad(R.string.team_detail_tab_squad),
    Transfers(R.string.team_detail_tab_transfers)
}
