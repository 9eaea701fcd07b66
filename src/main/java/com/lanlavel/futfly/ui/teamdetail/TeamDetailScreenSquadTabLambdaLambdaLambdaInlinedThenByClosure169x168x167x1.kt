package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamSquadMember

class TeamDetailScreenSquadTabLambdaLambdaLambdaInlinedThenByClosure169x168x167x1(
    private val comparator: Comparator<TeamSquadMember>,
) : Comparator<TeamSquadMember> {
    // Falls back to the member name when the previous comparator ties.
    override fun compare(a: TeamSquadMember, b: TeamSquadMember): Int =
        comparator.compare(a, b).takeIf { it != 0 }
            ?: compareValues(a.name, b.name)
}
