package com.lanlavel.futfly.data.matchdetail

import kotlin.comparisons.compareValues

// Orders transfers by date, newest first; a missing date sorts as empty.
class NewestTransferFirst : Comparator<TeamTransfer> {
    /**
     * Dates compare as plain strings, so newest-first holds only for sortable formats like
     * yyyy-MM-dd; an empty date sorts last.
     */
    override fun compare(
        first: TeamTransfer,
        second: TeamTransfer,
    ): Int = compareValues(second.date.orEmpty(), first.date.orEmpty())
}
