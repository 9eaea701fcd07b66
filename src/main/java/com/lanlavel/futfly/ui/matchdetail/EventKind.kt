package com.lanlavel.futfly.ui.matchdetail

/**
 * Semantic class of a match event.
 */
internal enum class EventKind {
    /** A scoring event. */
    GOAL,

    /** A red card. */
    RED_CARD,

    /** A missed penalty. */
    PENALTY_MISS,

    /** Any other event. */
    OTHER,
}
