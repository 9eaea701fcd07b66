package com.lanlavel.futfly.data.matchdetail

/**
 * Forma geral de uma equipa na competição — valores em falta ficam a null
 * (mapas e listas ficam vazios).
 */
data class MatchTeamComparison(
    // ── Classificação na competição ──
    val played: Int?,
    val wins: Int?,
    val draws: Int?,
    val losses: Int?,
    val cleanSheets: Int?,
    val failedToScore: Int?,
    val goalsPerMatch: String? = null,
    val concededPerMatch: String? = null,
    // ── Enquadramento ──
    val form: String? = null,
    val homePlayed: Int? = null,
    val awayPlayed: Int? = null,
    val homeWins: Int? = null,
    val awayWins: Int? = null,
    val homeDraws: Int? = null,
    val awayDraws: Int? = null,
    val homeLosses: Int? = null,
    val awayLosses: Int? = null,
    // ── Golos marcados/sofridos totais + mapas por faixa de minuto ──
    val goalsFor: Int? = null,
    val goalsAgainst: Int? = null,
    val homeGoalsFor: Int? = null,
    val awayGoalsFor: Int? = null,
    val homeGoalsAgainst: Int? = null,
    val awayGoalsAgainst: Int? = null,
    val goalMinutesFor: Map<String, Int> = emptyMap(),
    val goalMinutesAgainst: Map<String, Int> = emptyMap(),
    // ── Goleadas ──
    val biggestHomeWin: String? = null,
    val biggestAwayWin: String? = null,
    val biggestHomeDefeat: String? = null,
    val biggestAwayDefeat: String? = null,
    // ── Formações: "4-3-3" → jogos ──
    val formations: List<Pair<String, Int>> = emptyList(),
    // ── Pénaltis ──
    val penaltyScored: Int? = null,
    val penaltyMissed: Int? = null,
    val penaltyTotal: Int? = null,
)
