package com.lanlavel.futfly.data.matchdetail

import kotlin.comparisons.compareValues

// Orders transfers by date, newest first; a missing date sorts as empty.
class MatchDetailRepositoryTeamTransfersInvokeSuspendInlinedSortedByDescendingClosure2x1<T> : Comparator<T> {
    override fun compare(
        first: T,
        second: T,
    ): Int = compareValues((second as TeamTransfer).date.orEmpty(), (first as TeamTransfer).date.orEmpty())
}
