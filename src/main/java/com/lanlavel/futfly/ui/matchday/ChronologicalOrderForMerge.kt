/*
 * Adapts a MyMatchdayRules instance into a two-argument fixture comparator that forwards each call
 * to its chronologicalOrder.
 */
package com.lanlavel.futfly.ui.matchday

import com.lanlavel.futfly.data.live.LiveFixture

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [MyMatchdayRules.chronologicalOrder], used when merging snapshots. */
internal class ChronologicalOrderForMerge(
    receiver: Any,
) : FunctionReferenceImpl(
    2,
    receiver,
    MyMatchdayRules::class.java,
    "chronologicalOrder",
    "chronologicalOrder(Lcom/lanlavel/futfly/data/live/LiveFixture;Lcom/lanlavel/futfly/data/live/LiveFixture;)I",
    0,
) {

    /**
     * Precondition: the constructor takes Any, so the receiver must be a MyMatchdayRules or this
     * cast fails on every call; the Int result is returned unchanged.
     */
    operator fun invoke(left: LiveFixture, right: LiveFixture): Int =
        (receiver as MyMatchdayRules).chronologicalOrder(left, right)
}
