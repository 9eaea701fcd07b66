/*
 * Lists the match events whose alerts the user can switch on or off.
 */
package com.lanlavel.futfly.data.settings

enum class NotificationPreference {
    MatchStart,
    Lineups,
    Goals,
    RedCards,
    HalfTime,
    SecondHalfStart,
    FullTime,
}
