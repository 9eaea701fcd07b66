/*
 * Renders one league season as a single scrolling list: header with season chips, a summary,
 * standings groups, a round picker with its fixtures, a team picker for phase opponents, and one
 * card per leader category. LeagueSeasonLoad fetches fixtures, standings and leaders into one
 * Triple whose parts succeed or fail separately, and LeagueDetailRules turns that data into
 * rounds, previews, summaries and opponents. A season change reruns the load, which cancels the
 * running job and clears per-season selections. Every retry link reloads the whole season, not
 * just the part that failed.
 */
package com.lanlavel.futfly.ui.leagues

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.leagues.LeagueLeader
import com.lanlavel.futfly.data.leagues.LeagueLeaderCategory
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.MatchStandingRow
import com.lanlavel.futfly.data.matches.MatchesFixturesRepository
import com.lanlavel.futfly.ui.components.Card
import com.lanlavel.futfly.ui.components.Line
import com.lanlavel.futfly.ui.teamdetail.TeamDetailTeam
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * League detail: header with the season switch, the season summary, standings by group,
 * rounds with their fixtures, the leader lists and, in a league phase, each team's opponents.
 * Fixtures, standings and leaders load in parallel and each part fails on its own.
 */
@Composable
fun LeagueDetailScreen(
    league: LeagueDetailLeague,
    onBack: () -> Unit,
    onFixtureSelected: (LiveFixture) -> Unit,
    onTeamSelected: (TeamDetailTeam) -> Unit,
    onPlayerSelected: (playerId: Int, season: Int) -> Unit,
) {
    // The scope is tied to this composition, so the jobs it launches are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()
    // Remembered, so recompositions reuse one repository instance each.
    val fixturesRepository = remember { MatchesFixturesRepository() }
    val repository = remember { MatchDetailRepository() }
    // Which of the two season options is chosen; saveable, so the choice survives recreation, and
    // LeagueDetailRules.season turns it into a year.
    var previous by rememberSaveable { mutableStateOf(false) }
    val season = LeagueDetailRules.season(league, previous)
    // The holder itself goes to CancelLeagueLoadOnDispose, so whatever job is current at disposal
    // can be reached there.
    val loadJob = remember { mutableStateOf<Job?>(null) }
    // Null while loading; otherwise fixtures, standings groups and leaders per category, each in
    // its own Result, so one failed part does not hide the others.
    var data by remember {
        mutableStateOf<Triple<Result<List<LiveFixture>>, Result<List<List<MatchStandingRow>>>, Map<LeagueLeaderCategory, Result<List<LeagueLeader>>>>?>(null)
    }
    // Expansion flags keyed by "group-<index>" for standings and by category name for leaders; a
    // missing key counts as collapsed.
    val expanded = remember { mutableStateMapOf<String, Boolean>() }
    // A null selection falls back to the default round derived from the data.
    var selectedRound by remember { mutableStateOf<String?>(null) }
    // Null falls back to the first phase team.
    var phaseTeamID by remember { mutableStateOf<Int?>(null) }
    // Keyed on Unit, so it is set up once and its dispose handler runs only when the screen leaves
    // the composition.
    DisposableEffect(Unit) { CancelLeagueLoadOnDispose(loadJob) }

    // (Re)loads the selected season; the previous load is cancelled.
    fun load() {
        // Cancelling first stops an earlier, slower load from overwriting data after the new one
        // starts.
        loadJob.value?.cancel()
        // Clearing data brings the spinner back; the round and phase-team picks are reset because
        // they belong to the old season's fixtures.
        data = null
        selectedRound = null
        phaseTeamID = null
        // The loader captures the season read in this composition, which is the season the effect
        // was keyed on.
        val loader = LeagueSeasonLoad(fixturesRepository, league, season, repository)
        // coroutineScope makes the loader's child work part of this job, so cancelling the job
        // cancels all of it; data is set only once the loader returns.
        loadJob.value = scope.launch { data = coroutineScope { loader(this) } }
    }
    // Runs on first composition and again whenever the season year changes; retries call load
    // directly.
    LaunchedEffect(season) { load() }

    // Copied into a local so the smart casts below hold; a failed part reads as an empty list in
    // the values that follow.
    val loaded = data
    val fixtures = loaded?.first?.getOrNull().orEmpty()
    val groups = loaded?.second?.getOrNull().orEmpty()
    // The remember keys recompute rounds, the default round and phase teams only when their inputs
    // change.
    val rounds = remember(fixtures) { LeagueDetailRules.rounds(fixtures) }
    val defaultRound = remember(rounds) { LeagueDetailRules.selectedRound(rounds) }
    // A user pick wins over the rules' default.
    val roundID = selectedRound ?: defaultRound
    val phaseTeams = remember(fixtures, groups) { LeagueDetailRules.phaseTeams(league.id, season, fixtures, groups) }

    // Every section is an item of one lazy list, so the header scrolls away with the content.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(FutFlyColors.matchesBackground)
            .statusBarsPadding(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.league_detail_back),
                    modifier = Modifier
                        .clickable(onClick = onBack)
                        .padding(6.dp),
                    tint = FutFlyColors.primaryText,
                )
                Spacer(Modifier.width(8.dp))
                AsyncImage(model = league.logoUrl, contentDescription = null, modifier = Modifier.size(40.dp))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(text = league.name, style = typography.titleLarge, color = FutFlyColors.primaryText)
                    Text(text = league.country, style = typography.labelMedium, color = FutFlyColors.secondaryText)
                }
            }
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Two chips, false then true; tapping one sets previous, which changes season and
                // so triggers a reload through the LaunchedEffect.
                listOf(false, true).forEach { option ->
                    Chip(LeagueDetailRules.seasonText(league, option), option == previous) { previous = option }
                }
            }
        }
        // While loading only the header and a spinner show; the early return skips every section
        // that needs data.
        if (loaded == null) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.league_detail_loading), color = FutFlyColors.secondaryText)
                }
            }
            return@LazyColumn
        }
        // A fixtures failure replaces the summary with a retry line; standings and leaders still
        // render if they loaded.
        if (loaded.first.isFailure) {
            item { Failure(stringResource(R.string.league_detail_fixtures_error), ::load) }
        } else {
            item { SummaryCard(LeagueDetailRules.summary(fixtures)) }
        }
        // A standings failure adds its own retry line; groups is then empty, so no tables follow.
        if (loaded.second.isFailure) {
            item { Failure(stringResource(R.string.table_error), ::load) }
        }
        groups.forEachIndexed { index, rows ->
            val key = "group-$index"
            // The group's index gives both its lazy item key and its expansion key, so expansion
            // follows the group's position.
            item(key = key) {
                Card(stringResource(R.string.match_detail_standings)) {
                    // Header row: no logo and no click handler, which StandingRow also uses to
                    // pick the smaller label style.
                    StandingRow(
                        stringResource(R.string.standings_rank), null, stringResource(R.string.standings_team),
                        listOf(R.string.standings_played, R.string.standings_goal_difference, R.string.standings_points).map { stringResource(it) },
                    )
                    // LeagueDetailRules.preview picks the rows to show from the flag; a missing
                    // rank prints a dash and a missing count prints 0.
                    LeagueDetailRules.preview(rows, expanded[key] == true).forEach { row ->
                        StandingRow(row.rank?.toString() ?: "–", row.teamLogoUrl, row.teamName, listOf(row.played, row.goalDifference, row.points).map { (it ?: 0).toString() }) {
                            // A tap opens the team in the context of this league and the season on
                            // screen.
                            onTeamSelected(
                                TeamDetailTeam(
                                    id = row.teamID,
                                    name = row.teamName,
                                    logoUrl = row.teamLogoUrl,
                                    leagueID = league.id,
                                    season = season,
                                    leagueName = league.name,
                                ),
                            )
                        }
                    }
                    // The toggle appears only when canExpand allows it; a tap flips the flag,
                    // treating a missing entry as false.
                    if (LeagueDetailRules.canExpand(rows)) ExpandToggle(expanded[key] == true) { expanded[key] = expanded[key] != true }
                }
            }
        }
        // The round card is left out when the fixtures give no rounds, which includes a fixtures
        // failure.
        if (rounds.isNotEmpty()) {
            item {
                Card(stringResource(R.string.team_detail_tab_fixtures)) {
                    // Starts scrolled to the selected round.
                    val roundsState = rememberLazyListState(rounds.indexOfFirst { it.id == roundID }.coerceAtLeast(0))
                    LazyRow(state = roundsState, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rounds are keyed by id, and the chip text is the round id itself.
                        items(rounds, key = { it.id }) { round -> Chip(round.id, round.id == roundID) { selectedRound = round.id } }
                    }
                    // If roundID matches no round, no fixtures are listed.
                    rounds.firstOrNull { it.id == roundID }?.fixtures?.forEach { fixture ->
                        FixtureRow(fixture) { onFixtureSelected(fixture) }
                    }
                }
            }
        }
        // Shown only when the rules find phase teams for this league and season.
        if (phaseTeams.isNotEmpty()) {
            item {
                // Until a team is picked, the first one is shown.
                val teamID = phaseTeamID ?: phaseTeams.first().id
                Card(stringResource(R.string.league_detail_league_phase)) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(phaseTeams, key = { it.id }) { team -> Chip(team.name, team.id == teamID) { phaseTeamID = team.id } }
                    }
                    // Each opponent line maps back to its fixture by id; if no fixture matches,
                    // the tap does nothing.
                    LeagueDetailRules.phaseOpponents(teamID, league.id, season, fixtures).forEach { opponent ->
                        Line(
                            logo = opponent.opponent.logoUrl,
                            title = opponent.opponent.name,
                            subtitle = stringResource(if (opponent.home) R.string.h2h_home else R.string.h2h_away),
                            value = kickoffText(opponent.kickoff),
                        ) { fixtures.firstOrNull { it.id == opponent.fixtureID }?.let(onFixtureSelected) }
                    }
                }
            }
        }
        // Categories follow the enum's declaration order; one absent from the map is skipped, as
        // is one that loaded an empty list.
        LeagueLeaderCategory.entries.forEach { category ->
            val result = loaded.third[category] ?: return@forEach
            val leaders = result.getOrNull()
            // leaders is null only on failure, so a failed category still gets a card holding its
            // retry line.
            if (leaders != null && leaders.isEmpty()) return@forEach
            // Category names key both the lazy item and its expansion flag, sharing the map with
            // the standings groups, whose keys start with "group-".
            item(key = category.name) {
                Card(stringResource(category.titleRes())) {
                    if (leaders == null) Failure(stringResource(R.string.league_detail_leaders_error), ::load)
                    else {
                        // displayedLeaders chooses the rows from the flag; each subtitle joins the
                        // team name with every secondary metric as "title value", separated by " ·
                        // ".
                        LeagueDetailRules.displayedLeaders(leaders, expanded[category.name] == true).forEach { leader ->
                            Line(
                                logo = leader.playerPhotoUrl,
                                title = "${leader.rank}. ${leader.playerName}",
                                subtitle = (listOf(leader.teamName) + leader.secondaryMetrics.map { "${it.title} ${it.value}" }).joinToString(" · "),
                                value = leader.primaryValue.toString(),
                            ) { onPlayerSelected(leader.playerID, season) }
                        }
                        // The toggle shows only when canExpandLeaders allows it.
                        if (LeagueDetailRules.canExpandLeaders(leaders)) {
                            ExpandToggle(expanded[category.name] == true) { expanded[category.name] = expanded[category.name] != true }
                        }
                    }
                }
            }
        }
    }
}

/** The section title of a leader category. */
private fun LeagueLeaderCategory.titleRes(): Int = when (this) {
    // The when is exhaustive over the enum, so a new category will not compile until it gets a
    // title here.
    LeagueLeaderCategory.SCORERS -> R.string.league_detail_top_scorers
    LeagueLeaderCategory.ASSISTS -> R.string.league_detail_top_assists
    LeagueLeaderCategory.YELLOW_CARDS -> R.string.stats_yellow_cards
    LeagueLeaderCategory.RED_CARDS -> R.string.stats_red_cards
}

/** Kickoff in the device zone, short date and time. */
private fun kickoffText(kickoff: java.time.Instant): String =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(Locale.getDefault())
        .format(kickoff.atZone(ZoneId.systemDefault()))

/** A selectable pill: a season, a round or a team. */
@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Selected chips use the soft accent fill with accent text; the others use the secondary fill
    // and secondary text.
    Text(
        text = text,
        modifier = Modifier
            .background(if (selected) FutFlyColors.accentSoft else FutFlyColors.secondaryFill, RoundedCornerShape(99.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) FutFlyColors.accent else FutFlyColors.secondaryText,
        style = typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

/** A part that failed to load, with retry. */
@Composable
private fun Failure(message: String, onRetry: () -> Unit) {
    // The message takes the spare width, so the retry link stays at the end; LinkText is the
    // internal one from LeaguesScreen.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = message, modifier = Modifier.weight(1f), color = FutFlyColors.secondaryText, style = typography.bodyMedium)
        LinkText(stringResource(R.string.action_retry), onRetry)
    }
}

/** "Show all" / "Show less". */
@Composable
private fun ExpandToggle(expanded: Boolean, onClick: () -> Unit) {
    // Only the label is clickable; callers own the flag and flip it.
    Text(
        text = stringResource(if (expanded) R.string.league_detail_show_less else R.string.league_detail_show_all),
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        color = FutFlyColors.accent,
        style = typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

/** The season summary; rates are shown once a fixture is finished. */
@Composable
private fun SummaryCard(summary: LeagueDetailRules.Summary) {
    // Rates are fractions: 0.625 gives 62.5, which roundToInt makes "63%"; a null rate stays null
    // and its row is dropped.
    fun percent(rate: Double?) = rate?.let { "${(it * 100).roundToInt()}%" }
    // Each label is paired with a nullable value; goals per match uses two decimals in the device
    // locale, e.g. 2.6667 shows as "2.67".
    val rows = listOf(
        stringResource(R.string.team_detail_tab_fixtures) to summary.fixtureCount.toString(),
        stringResource(R.string.comparison_played) to summary.completedCount.toString(),
        stringResource(R.string.status_live) to summary.liveCount.toString(),
        stringResource(R.string.comparison_goals) to summary.totalGoals?.toString(),
        stringResource(R.string.league_detail_goals_per_match) to summary.goalsPerMatch?.let { String.format(Locale.getDefault(), "%.2f", it) },
        stringResource(R.string.league_detail_home_wins) to summary.outcomes?.homeWins?.toString(),
        stringResource(R.string.match_detail_draw) to summary.outcomes?.draws?.toString(),
        stringResource(R.string.league_detail_away_wins) to summary.outcomes?.awayWins?.toString(),
        stringResource(R.string.league_detail_over, "1.5") to percent(summary.over15),
        stringResource(R.string.league_detail_over, "2.5") to percent(summary.over25),
        stringResource(R.string.league_detail_over, "3.5") to percent(summary.over35),
        stringResource(R.string.league_detail_both_scored) to percent(summary.bothScored),
    )
    Card(stringResource(R.string.league_detail_summary)) {
        // Rows whose value is null are skipped rather than shown empty.
        rows.forEach { (label, value) -> if (value != null) Line(label, value) }
    }
}

/** One standings line: rank, logo, team, then played, goal difference and points; the header has no [onClick]. */
@Composable
private fun StandingRow(rank: String, logo: String?, team: String, values: List<String>, onClick: (() -> Unit)? = null) {
    // Clickable only with a handler, so the header row takes no taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The header uses the label style and data rows the body style.
        val style = if (onClick == null) typography.labelMedium else typography.bodyMedium
        Text(text = rank, modifier = Modifier.width(26.dp), style = style)
        // A row without a logo omits the image entirely rather than leaving a gap.
        if (logo != null) AsyncImage(model = logo, contentDescription = null, modifier = Modifier.padding(end = 8.dp).size(22.dp))
        Text(text = team, modifier = Modifier.weight(1f), style = style, maxLines = 1)
        // Fixed 36 dp, end-aligned value columns keep played, difference and points lined up
        // between the header and the rows.
        values.forEach { Text(text = it, modifier = Modifier.width(36.dp), style = style, textAlign = TextAlign.End) }
    }
}

/** One fixture of a round: kickoff or score between the teams. */
@Composable
private fun FixtureRow(fixture: LiveFixture, onClick: () -> Unit) {
    // A score shows only when both goal counts are present, e.g. "2 - 1"; otherwise the kickoff in
    // the device zone is shown.
    val centre = if (fixture.homeGoals != null && fixture.awayGoals != null) "${fixture.homeGoals} - ${fixture.awayGoals}"
    else kickoffText(fixture.kickoff)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both names take equal weight around a fixed 96 dp centre, so the score stays centred;
        // the home name is end-aligned toward it.
        Text(text = fixture.home.name, modifier = Modifier.weight(1f), style = typography.bodyMedium, textAlign = TextAlign.End, maxLines = 1)
        AsyncImage(model = fixture.home.logoUrl, contentDescription = null, modifier = Modifier.padding(horizontal = 6.dp).size(22.dp))
        Text(text = centre, modifier = Modifier.width(96.dp), style = typography.labelMedium, textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold)
        AsyncImage(model = fixture.away.logoUrl, contentDescription = null, modifier = Modifier.padding(horizontal = 6.dp).size(22.dp))
        Text(text = fixture.away.name, modifier = Modifier.weight(1f), style = typography.bodyMedium, maxLines = 1)
    }
}

/** A tappable line with an image, a title, a subtitle and a trailing value. */
@Composable
private fun Line(logo: String?, title: String, subtitle: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Image, then a weighted title column, then the value at the row's end.
        AsyncImage(model = logo, contentDescription = null, modifier = Modifier.size(32.dp))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(text = title, style = typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Text(text = subtitle, style = typography.labelSmall, color = FutFlyColors.secondaryText)
        }
        Text(text = value, style = typography.bodyMedium, fontWeight = FontWeight.Bold)
    }
}
