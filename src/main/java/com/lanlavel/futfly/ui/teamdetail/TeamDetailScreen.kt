/*
 * Renders a team page: a header with logo, details and favourite toggle, a chip row of TeamTab
 * values, and a scrolling body for the selected tab. One coroutine load, held in job and restarted
 * by load, fills results with four Result entries read by index: next fixtures, last fixtures,
 * squad and transfers. A null results means the load is still running. The two fixture lists feed
 * TeamDetailRules for the competition context, form and timeline. The Stats tab runs its own
 * produceState loads keyed on that context, and the private composables lay out stats, squad,
 * transfers, fixture rows, badges and chips.
 */
package com.lanlavel.futfly.ui.teamdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.favorites.FavoritesStore
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.MatchTeamComparison
import com.lanlavel.futfly.data.matchdetail.TeamCompetition
import com.lanlavel.futfly.data.matchdetail.TeamSquadMember
import com.lanlavel.futfly.data.matchdetail.TeamTransfer
import com.lanlavel.futfly.ui.components.Card
import com.lanlavel.futfly.ui.components.Chip
import com.lanlavel.futfly.ui.components.Line
import com.lanlavel.futfly.ui.components.Message
import com.lanlavel.futfly.ui.components.Part
import com.lanlavel.futfly.ui.components.Secondary
import com.lanlavel.futfly.ui.matchdetail.MatchDetailRules
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Team detail: a header with the favourite star over the [TeamTab] sections. Next and last
 * fixtures, squad and transfers load together, each failing on its own; the Stats tab loads the
 * team's competitions and the selected one's season statistics and fixtures.
 */
@Composable
fun TeamDetailScreen(
    team: TeamDetailTeam,
    favorites: FavoritesStore,
    onBack: () -> Unit,
    onFixtureSelected: (LiveFixture) -> Unit,
    onPlayerSelected: (playerId: Int, season: Int) -> Unit,
) {
    // Remembered with no key, so one repository serves every team shown by this composition and is
    // also passed into StatsTab.
    val repository = remember { MatchDetailRepository() }
    val scope = rememberCoroutineScope()
    // Held in a state object so that load, a lambda rebuilt on each composition, can reach and
    // cancel the previous job.
    val job = remember { mutableStateOf<Job?>(null) }
    // Keyed on team.id, so a different team starts from null (loading) rather than the old team's
    // data. Entries 0 to 3 are read by index, so the load must return at least four.
    var results by remember(team.id) { mutableStateOf<List<Result<List<Any>>>?>(null) }
    // No key, so the chosen tab survives a change of team.
    var tab by remember { mutableStateOf(TeamTab.Overview) }
    // Cancels any running load, clears results so each Part shows loading, then stores the new
    // list when the load finishes. The same lambda is handed to the Parts below, so whichever Part
    // invokes it reloads all four entries.
    val load = {
        job.value?.cancel()
        results = null
        job.value = scope.launch { results = TeamDetailLoad(repository, team)(this) }
    }
    // Keyed on team.id: runs load on entry and again for each new team.
    // CancelTeamLoadOnDispose(job) is the dispose result returned to the effect.
    DisposableEffect(team.id) {
        load()
        CancelTeamLoadOnDispose(job)
    }
    // A failed entry reads as an empty list through getOrNull, so context and timeline are built
    // from whichever fixture list succeeded.
    val next = results?.get(0)
    val last = results?.get(1)
    val upcoming = next?.getOrNull().orEmpty().filterIsInstance<LiveFixture>()
    val recent = last?.getOrNull().orEmpty().filterIsInstance<LiveFixture>()
    // recent comes before upcoming in the combined list passed to fixtureTimeline and form.
    val context = TeamDetailRules.context(team, upcoming, recent)
    val timeline = TeamDetailRules.fixtureTimeline(recent + upcoming)

    Column(
        Modifier.fillMaxSize().background(FutFlyColors.matchesBackground).statusBarsPadding(),
    ) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.match_detail_back))
            }
            AsyncImage(team.logoUrl, null, Modifier.size(44.dp))
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text(team.name, style = typography.titleLarge, fontWeight = FontWeight.Bold)
                // Null parts are dropped before joining, and the league name falls back to the one
                // derived from the fixtures.
                Secondary(listOfNotNull(team.country, team.venue, team.leagueName ?: context?.leagueName).joinToString(" · "))
            }
            // Membership is checked whenever the header composes, and the same flag picks the
            // icon, its description and its tint.
            val favorite = team.id in favorites.teamIds
            IconButton(onClick = { favorites.toggleTeam(team.id) }) {
                Icon(
                    if (favorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    stringResource(if (favorite) R.string.team_detail_unfavorite else R.string.team_detail_favorite),
                    tint = if (favorite) FutFlyColors.accent else FutFlyColors.secondaryText,
                )
            }
        }
        // The label lambda is composable so it can resolve each tab's string resource.
        Chips(TeamTab.entries, tab, { stringResource(it.label) }) { tab = it }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            when (tab) {
                TeamTab.Overview -> {
                    // The form and last-match cards wait on the last-fixtures entry, but form
                    // counts both lists; a badge is accented only for "W".
                    Part(last, load) {
                        Card(stringResource(R.string.team_detail_form)) {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                TeamDetailRules.form(team.id, recent + upcoming).forEach { Badge(it, it == "W") }
                            }
                        }
                        timeline.completed.firstOrNull()?.let {
                            Card(stringResource(R.string.team_detail_last_match)) { FixtureRow(it, onFixtureSelected) }
                        }
                    }
                    // The next match is the first of timeline.upcoming and shows only inside the
                    // next-fixtures Part.
                    Part(next, load) {
                        timeline.upcoming.firstOrNull()?.let {
                            Card(stringResource(R.string.team_detail_next_match)) { FixtureRow(it, onFixtureSelected) }
                        }
                    }
                    // Outside any Part, so this card appears once a context can be derived from
                    // either list.
                    context?.let {
                        Card(stringResource(R.string.team_detail_competition)) {
                            Line(it.leagueName, it.season.toString())
                        }
                    }
                }
                TeamTab.Fixtures -> {
                    Part(last, load) {
                        FixtureCard(stringResource(R.string.team_detail_results), timeline.completed, onFixtureSelected)
                    }
                    Part(next, load) {
                        FixtureCard(stringResource(R.string.team_detail_upcoming), timeline.upcoming, onFixtureSelected)
                    }
                }
                // results != null tells StatsTab that the combined load has finished, whether or
                // not its fixture entries succeeded.
                TeamTab.Stats -> StatsTab(team, context, results != null, repository, onFixtureSelected)
                // Player pages open with the context's season, or 2026 when no context could be
                // derived.
                TeamTab.Squad -> Part(results?.get(2), load) { items ->
                    SquadTab(items.filterIsInstance<TeamSquadMember>()) { onPlayerSelected(it, context?.season ?: 2026) }
                }
                TeamTab.Transfers -> Part(results?.get(3), load) { items ->
                    TransfersTab(team.id, items.filterIsInstance<TeamTransfer>())
                }
            }
        }
    }
}

/** The Stats tab: a competition picker over the selected competition's season statistics and fixtures. */
@Composable
private fun StatsTab(
    team: TeamDetailTeam,
    context: TeamDetailRules.CompetitionContext?,
    fixturesLoaded: Boolean,
    repository: MatchDetailRepository,
    onFixtureSelected: (LiveFixture) -> Unit,
) {
    // Bumping attempt is the competitions retry: attempt is a produceState key, so the producer
    // restarts.
    var attempt by remember { mutableIntStateOf(0) }
    val retry: () -> Unit = { attempt++ }
    val competitions by produceState<Result<List<TeamCompetition>>?>(null, context?.season, fixturesLoaded, attempt) {
        // Trace: no context while fixtures still load gives null (loading); no context after
        // loading gives an empty success, so Part stops waiting. With a context, the value is
        // reset to null and then fetched. A thrown error becomes a failure Result for Part to
        // show.
        value = if (context == null && fixturesLoaded) Result.success(emptyList()) else null
        val season = context?.season ?: return@produceState
        value = runCatching { TeamDetailRules.competitions(repository.teamCompetitions(team.id, season), team.country) }
    }
    // selected is keyed on items, so a fresh competitions list picks its default again.
    Part(competitions, retry) { items ->
        var selected by remember(items) { mutableStateOf(TeamDetailRules.defaultCompetition(context, items, team.country)) }
        // Retrying the selected competition's parts keeps the list and the selection.
        var seasonAttempt by remember { mutableIntStateOf(0) }
        val current = selected
        if (current == null) {
            Message(stringResource(R.string.team_detail_no_stats))
        } else {
            // current is appended so the selected competition's key always has a chip. distinctBy
            // on (leagueID, season) keeps the first occurrence, so a matching entry from items
            // wins and no key shows twice.
            Chips((items + current).distinctBy { it.leagueID to it.season }, current, { it.name }) { selected = it }
            // Both loads are keyed on current and seasonAttempt and clear to null first, so
            // switching competitions shows loading rather than the previous numbers.
            val stats by produceState<Result<MatchTeamComparison?>?>(null, current, seasonAttempt) {
                value = null
                value = runCatching { repository.teamSeasonComparison(team.id, current.leagueID, current.season) }
            }
            val fixtures by produceState<Result<List<LiveFixture>>?>(null, current, seasonAttempt) {
                value = null
                value = runCatching {
                    TeamDetailRules.seasonFixtures(repository.teamSeasonFixtures(team.id, current.season), team.id, current)
                }
            }
            // Both Parts share seasonAttempt, so a retry from either one reloads both the stats
            // and the fixtures.
            Part(stats, { seasonAttempt++ }) { SeasonStats(it) }
            Part(fixtures, { seasonAttempt++ }) { FixtureCard(stringResource(R.string.team_detail_season_fixtures), it, onFixtureSelected) }
        }
    }
}

/** The season statistics of one competition, or a message when the team has not played in it. */
@Composable
private fun SeasonStats(stats: MatchTeamComparison?) {
    if (stats == null || !TeamDetailRules.hasSeasonStats(stats)) {
        Message(stringResource(R.string.team_detail_no_stats))
        return
    }
    // Scales the fraction from TeamDetailRules.rate to a whole percent, so 0.666 becomes "67%". A
    // null rate yields null, which drops that line.
    fun percent(value: Int?) = TeamDetailRules.rate(value, stats.played)?.let { "${(it * 100).roundToInt()}%" }
    Card(stringResource(R.string.team_detail_season_stats)) {
        // Each label is paired with a text that may be null; null values are skipped, so missing
        // stats leave no empty rows.
        listOf(
            R.string.comparison_played to stats.played?.toString(),
            R.string.comparison_wins to stats.wins?.toString(),
            R.string.comparison_draws to stats.draws?.toString(),
            R.string.comparison_losses to stats.losses?.toString(),
            R.string.comparison_win_percentage to percent(stats.wins),
            R.string.comparison_goals to stats.goalsPerMatch,
            R.string.comparison_conceded to stats.concededPerMatch,
            R.string.comparison_clean_sheets to percent(stats.cleanSheets),
            R.string.comparison_failed to percent(stats.failedToScore),
        ).forEach { (label, value) -> value?.let { Line(stringResource(label), it) } }
    }
    val timing = TeamDetailRules.goalTiming(stats)
    if (timing.isNotEmpty()) {
        Card(stringResource(R.string.team_detail_goal_timing)) {
            // Bars are scaled against the largest period total: totals 3 and 6 give widths of 0.5
            // and 1.0 of the track.
            val most = timing.maxOf { it.total }.toFloat()
            timing.forEach {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(it.period, Modifier.width(64.dp), style = typography.labelMedium)
                    Box(Modifier.weight(1f).height(6.dp).background(FutFlyColors.secondaryFill, RoundedCornerShape(99.dp))) {
                        Box(Modifier.fillMaxWidth(it.total / most).fillMaxHeight().background(FutFlyColors.accent, RoundedCornerShape(99.dp)))
                    }
                    Text(it.total.toString(), Modifier.width(32.dp), textAlign = TextAlign.End, style = typography.bodyMedium)
                }
            }
        }
    }
    // The formation and highlight cards appear only when their lists are non-empty.
    TeamDetailRules.formationUsage(stats).takeIf { it.isNotEmpty() }?.let { usage ->
        Card(stringResource(R.string.team_detail_formations)) { usage.forEach { (formation, played) -> Line(formation, played.toString()) } }
    }
    TeamDetailRules.highlights(stats).takeIf { it.isNotEmpty() }?.let { highlights ->
        Card(stringResource(R.string.team_detail_highlights)) { highlights.forEach { (label, score) -> Line(label, score) } }
    }
}

/** The squad's role counts over the members, ordered by shirt number then name. */
@Composable
private fun SquadTab(members: List<TeamSquadMember>, onPlayerSelected: (Int) -> Unit) {
    val roles = mapOf(
        TeamDetailRules.SquadRole.Goalkeeper to R.string.team_detail_goalkeepers,
        TeamDetailRules.SquadRole.Defender to R.string.team_detail_defenders,
        TeamDetailRules.SquadRole.Midfielder to R.string.team_detail_midfielders,
        TeamDetailRules.SquadRole.Forward to R.string.team_detail_forwards,
    )
    Card(null) {
        // getValue throws for a role missing from the map, so every role that squadComposition
        // returns must be one of these four.
        TeamDetailRules.squadComposition(members).forEach { Line(stringResource(roles.getValue(it.role)), it.count.toString()) }
    }
    val sorted = members.sortedWith(
        SquadThenByName(
            SquadByNumber(),
        ),
    )
    Card(null) {
        // With no members only the message draws, because the loop below has nothing to iterate.
        if (sorted.isEmpty()) Text(stringResource(R.string.team_detail_empty), color = FutFlyColors.secondaryText)
        sorted.forEach { member ->
            Row(
                Modifier.fillMaxWidth().clickable { onPlayerSelected(member.id) }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A missing shirt number leaves a blank 28dp column, so the names stay aligned.
                Text(member.number?.toString().orEmpty(), Modifier.width(28.dp), color = FutFlyColors.secondaryText)
                AsyncImage(member.photoUrl, null, Modifier.size(32.dp))
                Column(Modifier.padding(start = 10.dp)) {
                    Text(member.name, style = typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    // Position and age are joined with " · ", and whichever is null is dropped.
                    Secondary(listOfNotNull(member.position, member.age?.let { stringResource(R.string.search_age, it) }).joinToString(" · "))
                }
            }
        }
    }
}

/** The team's transfers: in or out, the teams, the date and the type. */
@Composable
private fun TransfersTab(teamID: Int, transfers: List<TeamTransfer>) {
    Card(null) {
        if (transfers.isEmpty()) Text(stringResource(R.string.team_detail_empty), color = FutFlyColors.secondaryText)
        transfers.forEach { transfer ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // incoming(teamID) sets both the in/out label and whether the badge is accented.
                val incoming = transfer.incoming(teamID)
                Badge(stringResource(if (incoming) R.string.team_detail_in else R.string.team_detail_out), incoming)
                AsyncImage(transfer.playerPhotoUrl, null, Modifier.padding(horizontal = 10.dp).size(32.dp))
                Column(Modifier.weight(1f)) {
                    Text(transfer.playerName, style = typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    // A missing club name shows as a dash on its side of the arrow.
                    Secondary("${transfer.fromName ?: "–"} → ${transfer.toName ?: "–"}")
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(transfer.date.orEmpty(), style = typography.labelMedium)
                    Secondary(transfer.type.orEmpty())
                }
            }
        }
    }
}

/** A titled card of fixtures, or a message when there are none. */
@Composable
private fun FixtureCard(title: String, fixtures: List<LiveFixture>, onFixtureSelected: (LiveFixture) -> Unit) {
    Card(title) {
        if (fixtures.isEmpty()) Text(stringResource(R.string.team_detail_no_fixtures), color = FutFlyColors.secondaryText)
        fixtures.forEach { FixtureRow(it, onFixtureSelected) }
    }
}

/** One tappable fixture: date and league over both teams around the score or kickoff time. */
@Composable
private fun FixtureRow(fixture: LiveFixture, onFixtureSelected: (LiveFixture) -> Unit) {
    Column(Modifier.fillMaxWidth().clickable { onFixtureSelected(fixture) }.padding(vertical = 6.dp)) {
        // Kickoff is converted to the device time zone and formatted as a medium localized date.
        Secondary(
            fixture.kickoff.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) +
                " · " + fixture.league.name,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(fixture.home.logoUrl, null, Modifier.size(20.dp))
            // Both names get weight(1f) and a single line, so the centre text from
            // MatchDetailRules.primary sits between two equal columns.
            Text(fixture.home.name, Modifier.weight(1f).padding(horizontal = 6.dp), maxLines = 1, style = typography.bodyMedium)
            Text(MatchDetailRules.primary(fixture), fontWeight = FontWeight.Bold, style = typography.bodyMedium)
            Text(
                fixture.away.name,
                Modifier.weight(1f).padding(horizontal = 6.dp),
                maxLines = 1,
                textAlign = TextAlign.End,
                style = typography.bodyMedium,
            )
            AsyncImage(fixture.away.logoUrl, null, Modifier.size(20.dp))
        }
    }
}

/** A short tag: accent-coloured when [positive], else grey. */
@Composable
private fun Badge(text: String, positive: Boolean) {
    Text(
        text,
        Modifier.background(if (positive) FutFlyColors.accentSoft else FutFlyColors.secondaryFill, RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = if (positive) FutFlyColors.accent else FutFlyColors.primaryText,
        fontWeight = FontWeight.Bold,
        style = typography.labelMedium,
    )
}

/** A horizontally scrolling row of selectable chips. */
@Composable
private fun <T> Chips(items: List<T>, selected: T, label: @Composable (T) -> String, onSelect: (T) -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // An item is marked selected by equality with selected, and onSelect receives the tapped
        // item.
        items.forEach { item -> Chip(label(item), item == selected) { onSelect(item) } }
    }
}
