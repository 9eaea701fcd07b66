/*
 * Orders teams by the fixture: the home side first, the away side second, and every other team
 * after them.
 */
package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchPlayerTeam

/** Shows both teams in the fixture's own order, with any other team last. */
class TeamsInFixtureOrder(private val fixture: LiveFixture) : Comparator<MatchPlayerTeam> {
    override fun compare(a: MatchPlayerTeam, b: MatchPlayerTeam): Int {
        val aTeam = a.teamId
        val bTeam = b.teamId
        // Ranks are matched against the fixture's team ids. Two teams outside the fixture both
        // rank 2 and compare equal, so a stable sort keeps their existing order.
        return compareValues(
            when (aTeam) {
                fixture.home.id -> 0
                fixture.away.id -> 1
                else -> 2
            },
            when (bTeam) {
                fixture.home.id -> 0
                fixture.away.id -> 1
                else -> 2
            },
        )
    }
}
