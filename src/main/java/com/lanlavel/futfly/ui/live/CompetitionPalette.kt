package com.lanlavel.futfly.ui.live

import androidx.compose.ui.graphics.Color

/** A competition's two brand colours: [primary] washes its header, [accent] writes its name. */
data class CompetitionPalette(
    val primary: Color,
    val accent: Color,
)
