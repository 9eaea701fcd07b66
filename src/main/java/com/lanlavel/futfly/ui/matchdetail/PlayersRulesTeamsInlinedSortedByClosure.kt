package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchPlayerTeam

/** Shows both teams in the fixture's own order, with any other team last. */
class PlayersRulesTeamsInlinedSortedByClosure<T>(private val fixture: LiveFixture) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aTeam = (a as MatchPlayerTeam).teamId
        val bTeam = (b as MatchPlayerTeam).teamId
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
