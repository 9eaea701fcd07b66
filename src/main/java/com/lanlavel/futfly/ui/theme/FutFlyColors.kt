package com.lanlavel.futfly.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colours: pitch-green accents over light grouped backgrounds, which the screens'
 * white cards sit on.
 */
object FutFlyColors {
    /** Tint of selected tabs, live markers and actions. */
    val accent = Color(0xFF0B8A4A)

    /** A pale wash of [accent] behind icons. */
    val accentSoft = Color(0xFFDDF2E6)

    /** Outline of input fields. */
    val border = Color(0xFFD0D5DD)

    /** Background of cards and the tab bar. */
    val cardSurface = Color(0xFFFFFFFF)

    /** Hairlines between rows. */
    val divider = Color(0xFFE4E7EC)

    /** Background of raised controls such as the search field. */
    val elevatedBackground = Color(0xFFF9FAFB)

    /** Background of the screens. */
    val matchesBackground = Color(0xFFF2F4F7)

    /** Titles, names and scores. */
    val primaryText = Color(0xFF101828)

    /** Fill of selected chips and bars. */
    val secondaryFill = Color(0xFFE8ECF0)

    /** Subtitles and labels. */
    val secondaryText = Color(0xFF667085)

    /** Outline of the tab bar and banners. */
    val subtleBorder = Color(0xFFEAECF0)

    /** Faint text and idle markers. */
    val tertiaryText = Color(0xFF98A2B3)
}
