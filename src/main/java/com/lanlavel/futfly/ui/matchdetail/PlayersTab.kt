package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailOverview
import com.lanlavel.futfly.data.matchdetail.MatchLineup
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

/**
 * The Players tab: leader cards, then each team's starters and substitutes with rating and badges.
 * A row tap expands the player's match analytics; a leader card or the profile link calls [onPlayer].
 */
@Composable
internal fun PlayersTab(
    fixture: LiveFixture,
    overview: MatchDetailOverview?,
    failed: Boolean,
    lineups: List<MatchLineup>,
    onPlayer: (Int) -> Unit,
) {
    if (overview == null) return OverviewMessage(failed)
    val teams = remember(overview, lineups, fixture) { PlayersRules.teams(overview.playerTeams, lineups, overview.events, fixture) }
    if (PlayersRules.empty(teams)) return MatchDetailMessage(R.string.match_detail_players_empty)
    var expanded by remember { mutableStateOf<String?>(null) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        PlayersRules.leaders(teams.flatMap { it.players }).forEach { leader ->
            val player = leader.player
            Column(
                Modifier.weight(1f).background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
                    .clickable { onPlayer(player.item.id) }.padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(
                        when (leader.kind) {
                            PlayersRules.Leader.RATING -> R.string.match_detail_leader_rating
                            PlayersRules.Leader.CONTRIBUTIONS -> R.string.match_detail_leader_contributions
                            PlayersRules.Leader.KEY_PASSES -> R.string.match_detail_key_passes
                        },
                    ),
                    color = FutFlyColors.secondaryText,
                    textAlign = TextAlign.Center,
                    style = typography.labelMedium,
                )
                AsyncImage(player.item.photoUrl, null, Modifier.size(36.dp).background(FutFlyColors.secondaryFill, CircleShape))
                Text(player.item.name.orEmpty(), fontWeight = FontWeight.SemiBold, maxLines = 1, style = typography.labelMedium)
                Text(
                    when (leader.kind) {
                        PlayersRules.Leader.RATING -> "%.1f".format(player.rating)
                        PlayersRules.Leader.CONTRIBUTIONS -> player.contributions.toString()
                        PlayersRules.Leader.KEY_PASSES -> (player.item.keyPasses ?: 0).toString()
                    },
                    color = FutFlyColors.accent,
                    fontWeight = FontWeight.Bold,
                    style = typography.titleMedium,
                )
            }
        }
    }
    teams.forEach { team ->
        Column(
            Modifier.fillMaxWidth().background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AsyncImage(team.source.logoUrl, null, Modifier.size(28.dp))
                Text(team.source.name, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = typography.titleMedium)
                team.formation?.let { Text(it, color = FutFlyColors.secondaryText, fontWeight = FontWeight.SemiBold) }
            }
            team.starters.forEach { player ->
                PlayerRow(player, player.id == expanded, { expanded = player.id.takeIf { it != expanded } }, onPlayer)
            }
            if (team.substitutes.isNotEmpty()) {
                Text(stringResource(R.string.match_detail_substitutes), fontWeight = FontWeight.SemiBold, style = typography.bodyMedium)
            }
            team.substitutes.forEach { player ->
                PlayerRow(player, player.id == expanded, { expanded = player.id.takeIf { it != expanded } }, onPlayer)
            }
        }
    }
}

/** A player's row; when [open], the ratio badges, the detail groups and the profile link below it. */
@Composable
private fun PlayerRow(player: PlayersRules.Player, open: Boolean, onToggle: () -> Unit, onPlayer: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(player.item.number?.toString().orEmpty(), Modifier.width(24.dp), color = FutFlyColors.secondaryText, style = typography.labelMedium)
        Text(player.item.name.orEmpty(), Modifier.weight(1f), style = typography.bodyMedium)
        EventBadges(player.summary, FutFlyColors.primaryText)
        Text(player.item.rating.orEmpty(), color = FutFlyColors.accent, fontWeight = FontWeight.Bold, style = typography.bodyMedium)
    }
    if (!open) return
    val analytics = PlayersRules.expanded(player.item)
    Column(
        Modifier.fillMaxWidth().background(FutFlyColors.elevatedBackground, RoundedCornerShape(10.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        analytics.ratios.forEach { ratio ->
            val counts = if (ratio.metric == PlayersRules.Metric.PASSES) "" else "${ratio.numerator}/${ratio.denominator} · "
            DetailLine(stringResource(metricLabel(ratio.metric)), "$counts${ratio.percent}%")
        }
        analytics.details.forEach { group ->
            Text(stringResource(sectionLabel(group.section)), fontWeight = FontWeight.SemiBold, style = typography.labelMedium)
            group.metrics.forEach { DetailLine(stringResource(metricLabel(it.metric)), it.value) }
        }
        Text(
            stringResource(R.string.match_detail_player_profile),
            Modifier.clickable { onPlayer(player.item.id) }.padding(vertical = 4.dp),
            color = FutFlyColors.accent,
            fontWeight = FontWeight.SemiBold,
            style = typography.bodyMedium,
        )
    }
}

/** A label with its value at the end. */
@Composable
private fun DetailLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = FutFlyColors.secondaryText, style = typography.labelMedium)
        Text(value, fontWeight = FontWeight.SemiBold, style = typography.labelMedium)
    }
}

private fun metricLabel(metric: PlayersRules.Metric): Int = when (metric) {
    PlayersRules.Metric.GOALS -> R.string.h2h_goals
    PlayersRules.Metric.ASSISTS -> R.string.match_detail_assists
    PlayersRules.Metric.SHOTS -> R.string.stats_total_shots
    PlayersRules.Metric.ON_TARGET -> R.string.stats_on_target
    PlayersRules.Metric.OFFSIDES -> R.string.stats_offsides
    PlayersRules.Metric.KEY_PASSES -> R.string.match_detail_key_passes
    PlayersRules.Metric.TACKLES -> R.string.match_detail_tackles
    PlayersRules.Metric.BLOCKS -> R.string.stats_blocked
    PlayersRules.Metric.INTERCEPTIONS -> R.string.match_detail_interceptions
    PlayersRules.Metric.DUELS -> R.string.match_detail_duels
    PlayersRules.Metric.DRIBBLES -> R.string.match_detail_dribbles
    PlayersRules.Metric.SAVES -> R.string.stats_saves
    PlayersRules.Metric.CONCEDED -> R.string.comparison_conceded
    PlayersRules.Metric.PENALTIES_SAVED -> R.string.match_detail_penalties_saved
    PlayersRules.Metric.PASSES -> R.string.match_detail_passes
    PlayersRules.Metric.FOULS_DRAWN -> R.string.match_detail_fouls_drawn
    PlayersRules.Metric.FOULS_COMMITTED -> R.string.match_detail_fouls_committed
    PlayersRules.Metric.YELLOW_CARDS -> R.string.stats_yellow_cards
    PlayersRules.Metric.RED_CARDS -> R.string.stats_red_cards
    PlayersRules.Metric.SECOND_YELLOW -> R.string.timeline_second_yellow_red
}

private fun sectionLabel(section: PlayersRules.AnalyticsSection): Int = when (section) {
    PlayersRules.AnalyticsSection.ATTACKING -> R.string.stats_attack
    PlayersRules.AnalyticsSection.DEFENCE_DISCIPLINE -> R.string.stats_defence_discipline
    PlayersRules.AnalyticsSection.DEFENCE -> R.string.match_detail_defence
    PlayersRules.AnalyticsSection.DISCIPLINE -> R.string.match_detail_discipline
    PlayersRules.AnalyticsSection.GOALKEEPING -> R.string.match_detail_goalkeeping
    PlayersRules.AnalyticsSection.DISTRIBUTION_DISCIPLINE -> R.string.match_detail_distribution_discipline
    else -> R.string.stats_other
}
