/*
 * Fixes the section titles; the order matches how sections lists them.
 */
package com.lanlavel.futfly.ui.playerdetail

internal enum class PlayerAnalyticsSectionTitle {
    Attack,
    Passing,
    Defending,
    Discipline,
    Substitutions
}
