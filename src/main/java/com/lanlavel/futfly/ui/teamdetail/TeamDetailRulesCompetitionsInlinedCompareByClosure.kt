package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import java.util.Comparator

class TeamDetailRulesCompetitionsInlinedCompareByClosure<T>(
    private val teamCountry: String,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValuesBy(
        a as TeamCompetition, b as TeamCompetition,
    ) { competition -> TeamDetailRules.competitionRank(competition, teamCountry) }
}
