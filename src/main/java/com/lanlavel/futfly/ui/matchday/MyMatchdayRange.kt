/*
 * Names three day windows: today, tomorrow, and a seven-day span.
 */
package com.lanlavel.futfly.ui.matchday

enum class MyMatchdayRange {
    TODAY,
    TOMORROW,

    SEVEN_DAYS,
}
