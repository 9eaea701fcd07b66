/*
 * Looks up a fixed palette by the provider league id of a LiveLeague and falls back to one built
 * from the app accent for any id the table lacks.
 */
package com.lanlavel.futfly.ui.live

import androidx.compose.ui.graphics.Color
import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.ui.theme.FutFlyColors

/** The colours of the major competitions, by provider league id; the app's own for the rest. */
object CompetitionPalettes {
    /**
     * Keys are compared with LiveLeague.id as is, so an id missing here gets the default palette
     * rather than an error.
     */
    private val byLeagueId = mapOf(
        2 to CompetitionPalette(Color(0xFF1B3F8B), Color(0xFF0E1E5B)),
        3 to CompetitionPalette(Color(0xFFF68E1E), Color(0xFFB25A00)),
        848 to CompetitionPalette(Color(0xFF19B86B), Color(0xFF0B6B3D)),
        39 to CompetitionPalette(Color(0xFFE90052), Color(0xFF3D195B)),
        140 to CompetitionPalette(Color(0xFFFF4B44), Color(0xFFB3261E)),
        135 to CompetitionPalette(Color(0xFF1E88E5), Color(0xFF0D47A1)),
        78 to CompetitionPalette(Color(0xFFD20515), Color(0xFF8B0000)),
        61 to CompetitionPalette(Color(0xFFDAE025), Color(0xFF091C3E)),
        203 to CompetitionPalette(Color(0xFFE30A17), Color(0xFF9B0710)),
    )

    /**
     * Both slots hold the same accent colour, so an unlisted competition has its header wash and
     * its name drawn in one colour.
     */
    private val default = CompetitionPalette(FutFlyColors.accent, FutFlyColors.accent)

    /** The palette of [league]'s competition. */
    fun forLeague(league: LiveLeague): CompetitionPalette = byLeagueId[league.id] ?: default
}
