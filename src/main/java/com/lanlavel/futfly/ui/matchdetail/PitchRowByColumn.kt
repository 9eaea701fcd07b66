package com.lanlavel.futfly.ui.matchdetail

import com.lanlavel.futfly.data.matchdetail.MatchLineupPlayer

class PitchRowByColumn : Comparator<Pair<MatchLineupPlayer, LineupsRules.Grid>> {
    override fun compare(
        a: Pair<MatchLineupPlayer, LineupsRules.Grid>,
        b: Pair<MatchLineupPlayer, LineupsRules.Grid>,
    ): Int = compareValues(
        a.second.column,
        b.second.column
    )
}
