package com.lanlavel.futfly.ui.matchday

import com.lanlavel.futfly.data.live.LiveFixture

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [MyMatchdayRules.chronologicalOrder], used when picking the next fixture. */
internal class MyMatchdayRulesNextClosure2(
    receiver: Any,
) : FunctionReferenceImpl(
    2,
    receiver,
    MyMatchdayRules::class.java,
    "chronologicalOrder",
    "chronologicalOrder(Lcom/lanlavel/futfly/data/live/LiveFixture;Lcom/lanlavel/futfly/data/live/LiveFixture;)I",
    0,
) {

    operator fun invoke(p0: LiveFixture, p1: LiveFixture): Int =
        (receiver as MyMatchdayRules).chronologicalOrder(p0, p1)
}
