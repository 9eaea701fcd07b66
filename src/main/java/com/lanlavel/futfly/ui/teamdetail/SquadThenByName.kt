package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamSquadMember

/**
 * The name tie-break is case-sensitive, unlike the one in CompetitionsThenByName.
 */
class SquadThenByName(
    private val comparator: Comparator<TeamSquadMember>,
) : Comparator<TeamSquadMember> {
    // Falls back to the member name when the previous comparator ties.
    override fun compare(a: TeamSquadMember, b: TeamSquadMember): Int =
        comparator.compare(a, b).takeIf { it != 0 }
            ?: compareValues(a.name, b.name)
}
