/*
 * Defines the five root tabs, each pairing a label string, an outlined icon and a description
 * string, and names the tab the shell starts on.
 */
package com.lanlavel.futfly.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Podcasts
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.ui.graphics.vector.ImageVector
import com.lanlavel.futfly.R

enum class FutFlyTab(
    val labelRes: Int,
    val icon: ImageVector,
    val descriptionRes: Int,
) {
    Matches(R.string.tab_matches, Icons.Outlined.CalendarMonth, R.string.tab_matches),
    /**
     * Only Live has a description that differs from its label; every other tab passes the same
     * string resource twice.
     */
    Live(R.string.tab_live, Icons.Outlined.Podcasts, R.string.tab_live_matches),
    Leagues(R.string.tab_leagues, Icons.Outlined.EmojiEvents, R.string.tab_leagues),
    MyMatchday(R.string.tab_my_matchday, Icons.Outlined.StarBorder, R.string.tab_my_matchday),
    Search(R.string.tab_search, Icons.Outlined.Search, R.string.tab_search);

    companion object {
        /**
         * The shell starts on Live, not on the first declared entry, Matches.
         */
        val initial: FutFlyTab = Live
    }
}
