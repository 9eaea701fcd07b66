/*
 * Sorts team competitions in ascending order of the rank that TeamDetailRules.competitionRank
 * gives for the team's country. Equal ranks compare as 0.
 */
package com.lanlavel.futfly.ui.teamdetail

import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import java.util.Comparator

class CompetitionsByRank(
    private val teamCountry: String,
) : Comparator<TeamCompetition> {
    override fun compare(a: TeamCompetition, b: TeamCompetition): Int = compareValuesBy(
        a, b,
    ) { competition -> TeamDetailRules.competitionRank(competition, teamCountry) }
}
