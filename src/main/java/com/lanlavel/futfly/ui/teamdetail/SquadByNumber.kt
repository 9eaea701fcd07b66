package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamSquadMember

/**
 * Ascending shirt number; two members without a number compare equal.
 */
class SquadByNumber : Comparator<TeamSquadMember> {
    // Members without a shirt number sort after all numbered ones.
    override fun compare(a: TeamSquadMember, b: TeamSquadMember): Int =
        compareValues(a.number ?: Int.MAX_VALUE, b.number ?: Int.MAX_VALUE)
}
