/*
 * Holds every piece of per-fixture state under remember(fixtureId), so opening another fixture
 * starts from fresh state apart from the repository. A DisposableEffect starts the fixture,
 * overview and supplementary loop along with a one-off lineups load, and cancels all four jobs on
 * dispose. Once both team ids are known, another effect loads recent form and head-to-head, and a
 * third reloads lineups when LineupsRules.shouldRevalidateEmpty holds. Jobs sit in state holders
 * so each restart cancels its predecessor. The header and tab row are drawn above a scrolling body
 * that switches on the selected tab, and everything below the top bar is skipped until a fixture
 * exists.
 */
package com.lanlavel.futfly.ui.matchdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import com.lanlavel.futfly.data.favorites.FavoritesStore
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.data.live.LiveTeam
import com.lanlavel.futfly.data.matchdetail.MatchDetailOverview
import com.lanlavel.futfly.data.matchdetail.MatchDetailRepository
import com.lanlavel.futfly.data.matchdetail.MatchDetailSupplementary
import com.lanlavel.futfly.data.matchdetail.MatchLineup
import com.lanlavel.futfly.ui.components.DataStatusBanner
import com.lanlavel.futfly.ui.playerdetail.PlayerMatchContext
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One fixture in detail: a header with both teams and the score, then the [MatchDetailTab] tabs.
 * Shows [seedFixture] at once, loads the fixture, overview and supplementary data and refreshes
 * them every 30 s while [MatchDetailRules.shouldRefresh] holds.
 */
@Composable
fun MatchDetailScreen(
    fixtureId: Int,
    favorites: FavoritesStore,
    seedFixture: LiveFixture?,
    onBack: () -> Unit,
    onTeamSelected: (team: LiveTeam, league: LiveLeague) -> Unit,
    onPlayerSelected: (PlayerMatchContext) -> Unit,
) {
    // Remembered without a key, so one repository instance serves every fixture id this
    // composition shows.
    val repository = remember { MatchDetailRepository() }
    val scope = rememberCoroutineScope()
    // The seed is used only when its id matches, so a seed for another fixture is never shown;
    // otherwise the loading message appears until the first fetch.
    var fixture by remember(fixtureId) { mutableStateOf(seedFixture?.takeIf { it.id == fixtureId }) }
    var fixtureFailed by remember(fixtureId) { mutableStateOf(false) }
    var lastUpdated by remember(fixtureId) { mutableStateOf<Instant?>(null) }
    var overview by remember(fixtureId) { mutableStateOf<MatchDetailOverview?>(null) }
    var overviewFailed by remember(fixtureId) { mutableStateOf(false) }
    var supplementary by remember(fixtureId) { mutableStateOf<MatchDetailSupplementary?>(null) }
    var lineups by remember(fixtureId) { mutableStateOf<List<MatchLineup>?>(null) }
    var lineupsFailed by remember(fixtureId) { mutableStateOf(false) }
    var headToHead by remember(fixtureId) { mutableStateOf<List<LiveFixture>>(emptyList()) }
    // Starts true and turns false once the head-to-head call in the team-id effect finishes,
    // whether it succeeds or fails.
    var h2hLoading by remember(fixtureId) { mutableStateOf(true) }
    var h2hFailed by remember(fixtureId) { mutableStateOf(false) }
    // Saved per fixture id, so the chosen tab survives recreation and resets to the overview for a
    // new fixture.
    var selectedTab by rememberSaveable(fixtureId) { mutableStateOf(MatchDetailTab.OVERVIEW) }
    // Holders for the running jobs, so that load, loadLineups and the form refresh can cancel
    // their previous run and the dispose handler can cancel whatever is current.
    val job = remember(fixtureId) { mutableStateOf<Job?>(null) }
    val lineupsJob = remember(fixtureId) { mutableStateOf<Job?>(null) }
    val homeFormJob = remember(fixtureId) { mutableStateOf<Job?>(null) }
    val awayFormJob = remember(fixtureId) { mutableStateOf<Job?>(null) }
    // Typed as the base RecentFormState so that mutableStateOf infers that type rather than Idle,
    // letting other form states be assigned later.
    val idle: MatchDetailRules.RecentFormState = MatchDetailRules.RecentFormState.Idle
    val homeForm = remember(fixtureId) { mutableStateOf(idle) }
    val awayForm = remember(fixtureId) { mutableStateOf(idle) }
    // Built once per fixture and called like a function with a team id and a home flag; it owns
    // the two form jobs and the two form states.
    val refreshForm = remember(fixtureId) {
        RecentFormRefreshAction(scope, homeFormJob, awayFormJob, homeForm, awayForm, repository)
    }

    fun load() {
        // Cancelling first means a retry never leaves two refresh loops running.
        job.value?.cancel()
        job.value = scope.launch {
            while (true) {
                // A failed fetch becomes null, which keeps the previous fixture on screen and only
                // raises fixtureFailed.
                val loaded = runCatching { repository.fixture(fixtureId) }.getOrNull()
                loaded?.let { fixture = it; lastUpdated = Instant.now() }
                fixtureFailed = loaded == null
                // With neither a fresh nor an earlier fixture, the loop ends here; only another
                // call to load starts it again.
                val current = fixture ?: return@launch
                // coroutineScope waits for both requests, which run concurrently. Each one is
                // wrapped in runCatching, so a failure in one does not cancel the other.
                coroutineScope {
                    val nextOverview = async { runCatching { repository.overview(fixtureId) } }
                    val nextSupplementary = async {
                        runCatching { repository.supplementary(fixtureId, MatchDetailRules.shouldLoadPreview(current)) }
                    }
                    // A failed refresh keeps the previous overview, so overviewFailed is true only
                    // while no overview has ever loaded.
                    nextOverview.await().onSuccess { overview = it }
                    overviewFailed = overview == null
                    // A supplementary failure is silent, and the earlier value stays.
                    nextSupplementary.await().onSuccess { supplementary = it }
                }
                // The decision uses the fixture just loaded. While shouldRefresh holds, a new
                // cycle starts 30 s after the previous one finished; otherwise the job ends.
                if (!MatchDetailRules.shouldRefresh(current)) return@launch
                delay(30_000)
            }
        }
    }

    // Lineups load once per call rather than in the 30 s loop, and a failure keeps any earlier
    // list while setting the failed flag.
    fun loadLineups() {
        lineupsJob.value?.cancel()
        lineupsJob.value = scope.launch {
            val result = runCatching { repository.lineups(fixtureId) }
            result.onSuccess { lineups = it }
            lineupsFailed = result.isFailure
        }
    }

    // Keyed on fixtureId, so a new id disposes the old effect, cancelling its jobs, before loading
    // the new fixture. The handler returned here serves as this effect's dispose result.
    DisposableEffect(fixtureId) {
        load()
        loadLineups()
        CancelMatchDetailJobsOnDispose(job, lineupsJob, homeFormJob, awayFormJob)
    }

    // Plain ids are used as keys so that the 30 s fixture refreshes, which replace the fixture
    // object, do not rerun the form and head-to-head effect unless a team id actually changes.
    val homeId = fixture?.home?.id
    val awayId = fixture?.away?.id
    LaunchedEffect(homeId, awayId) {
        // Waits until both team ids are known, for example while only a loading message is shown.
        if (homeId == null || awayId == null) return@LaunchedEffect
        // The flag tells refreshRecentForm which side's form state to load.
        refreshForm(homeId, true)
        refreshForm(awayId, false)
        // A failed head-to-head request keeps the previous list and sets h2hFailed.
        val result = runCatching { repository.headToHead(homeId, awayId) }
        result.onSuccess { headToHead = it }
        h2hFailed = result.isFailure
        h2hLoading = false
    }

    LaunchedEffect(selectedTab, fixture?.statusShort, lineups) {
        // Skipped while lineups is null, that is, before the first successful lineups load.
        val current = lineups ?: return@LaunchedEffect
        // The check considers whether the lineups tab is open, the current fixture and the loaded
        // list. Switching tabs, a status change or a new lineups value reruns it.
        if (LineupsRules.shouldRevalidateEmpty(selectedTab == MatchDetailTab.LINEUPS, fixture, current)) loadLineups()
    }

    val tableData = rememberTableData(fixture, repository)
    val comparison = rememberTeamComparison(fixture, repository)
    val tablePreview = rememberTablePreview(fixture, repository)
    // Does nothing until a fixture exists; until the overview loads, player teams are passed as an
    // empty list.
    val onPlayer: (Int) -> Unit = { id ->
        fixture?.let { onPlayerSelected(PlayerMatchContext.from(it, overview?.playerTeams.orEmpty(), id)) }
    }

    Column(
        Modifier.fillMaxSize().background(FutFlyColors.matchesBackground).statusBarsPadding(),
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.match_detail_back))
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(fixture?.league?.name.orEmpty(), fontWeight = FontWeight.SemiBold, maxLines = 1, style = typography.titleMedium)
                fixture?.league?.round?.let {
                    Text(it, color = FutFlyColors.secondaryText, maxLines = 1, style = typography.labelMedium)
                }
            }
            // Read from matchIds on every recomposition, so the star follows toggles made here or
            // anywhere else.
            val favorite = fixtureId in favorites.matchIds
            IconButton(onClick = { favorites.toggleMatch(fixtureId) }) {
                Icon(
                    if (favorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    stringResource(if (favorite) R.string.match_detail_unfavorite else R.string.match_detail_favorite),
                    tint = if (favorite) FutFlyColors.accent else FutFlyColors.secondaryText,
                )
            }
        }
        // Copied into a local value so the delegated state can be smart-cast after the null check.
        val current = fixture
        if (current == null) {
            MatchDetailMessage(
                if (fixtureFailed) R.string.match_detail_error else R.string.match_detail_loading,
                Modifier.padding(16.dp),
            )
            // Leaves the column early, so the score header, tabs and body appear only once a
            // fixture exists.
            return@Column
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            HeaderTeam(current.home, Modifier.weight(1f)) { onTeamSelected(current.home, current.league) }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(MatchDetailRules.primary(current), fontWeight = FontWeight.Bold, style = typography.titleLarge)
                // The status is drawn in the accent colour while the fixture is still being
                // refreshed, and in secondary text otherwise.
                Text(
                    MatchDetailRules.status(current),
                    color = if (MatchDetailRules.shouldRefresh(current)) FutFlyColors.accent else FutFlyColors.secondaryText,
                    style = typography.labelMedium,
                )
            }
            HeaderTeam(current.away, Modifier.weight(1f)) { onTeamSelected(current.away, current.league) }
        }
        // The selected index is the enum ordinal, which lines up because the tabs are emitted in
        // MatchDetailTab.entries order.
        ScrollableTabRow(
            selectedTabIndex = selectedTab.ordinal,
            containerColor = FutFlyColors.cardSurface,
            contentColor = FutFlyColors.accent,
            edgePadding = 8.dp,
        ) {
            MatchDetailTab.entries.forEach { tab ->
                Tab(
                    selected = tab == selectedTab,
                    onClick = { selectedTab = tab },
                    text = { Text(stringResource(tabLabel(tab))) },
                    unselectedContentColor = FutFlyColors.secondaryText,
                )
            }
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Retry restarts the fixture loop and both form loads, but leaves lineups and
            // head-to-head alone.
            DataStatusBanner(fixtureFailed, lastUpdated, MatchDetailRules.shouldRefresh(current), onRetry = {
                load()
                refreshForm(current.home.id, true)
                refreshForm(current.away.id, false)
            })
            // A local copy lets the branches below smart-cast the overview.
            val data = overview
            when (selectedTab) {
                MatchDetailTab.OVERVIEW -> OverviewTab(
                    current, data, overviewFailed, supplementary, homeForm.value, awayForm.value, headToHead,
                    comparison, tablePreview,
                )
                // The timeline and stats tabs need the overview and show its loading or error
                // message until it arrives.
                MatchDetailTab.TIMELINE -> if (data != null) TimelineTab(data.events, current) else OverviewMessage(overviewFailed)
                MatchDetailTab.STATS -> if (data != null) StatsTab(current, data.statistics) else OverviewMessage(overviewFailed)
                // The lineups tab gets the overview's events, or an empty list before the overview
                // loads, so badges fill in later.
                MatchDetailTab.LINEUPS -> LineupsTab(current, lineups, lineupsFailed, data?.events.orEmpty(), onPlayer)
                MatchDetailTab.PLAYERS -> PlayersTab(current, data, overviewFailed, lineups.orEmpty(), onPlayer)
                MatchDetailTab.H2H -> H2hTab(current, headToHead, h2hLoading, h2hFailed)
                MatchDetailTab.TABLE -> TableTab(current, tableData)
            }
        }
    }
}

/** A team in the header: logo over name; a tap opens the team. */
@Composable
private fun HeaderTeam(team: LiveTeam, modifier: Modifier, onClick: () -> Unit) {
    // The whole logo-and-name column is the tap target.
    Column(modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        AsyncImage(team.logoUrl, null, Modifier.size(48.dp))
        Text(team.name, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2, style = typography.bodyMedium)
    }
}

/** The loading or failure message of a tab that needs the overview. */
@Composable
internal fun OverviewMessage(failed: Boolean) =
    MatchDetailMessage(if (failed) R.string.match_detail_error else R.string.match_detail_loading)

/** A card with one message: loading, failure or empty state. */
@Composable
internal fun MatchDetailMessage(message: Int, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp)).padding(20.dp)) {
        Text(stringResource(message), color = FutFlyColors.secondaryText, style = typography.bodyMedium)
    }
}

/**
 * A when expression over the enum, so any new tab needs a label here to compile; the overview and
 * stats tabs reuse the team-detail strings.
 */
private fun tabLabel(tab: MatchDetailTab): Int = when (tab) {
    MatchDetailTab.OVERVIEW -> R.string.team_detail_tab_overview
    MatchDetailTab.TIMELINE -> R.string.match_detail_tab_timeline
    MatchDetailTab.STATS -> R.string.team_detail_tab_stats
    MatchDetailTab.LINEUPS -> R.string.match_detail_tab_lineups
    MatchDetailTab.PLAYERS -> R.string.match_detail_tab_players
    MatchDetailTab.H2H -> R.string.match_detail_tab_h2h
    MatchDetailTab.TABLE -> R.string.match_detail_tab_table
}
