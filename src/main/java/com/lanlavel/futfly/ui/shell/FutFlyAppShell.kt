/*
 * Hosts the app's root screen: a Scaffold whose bottom bar switches tabs and whose body shows
 * either the selected tab or one pushed screen. Pushed screens are plain nullable states, not a
 * navigation stack. The body shows the first one that is set, in a fixed order: settings, player,
 * team, fixture, league. So a screen opened from a lower-ranked one appears above it, and clearing
 * it uncovers the one beneath. Tab taps go through openRootTab, which either switches tabs or
 * re-activates the open one, then clears every pushed state, and back clears the states in the
 * same order the body checks them.
 */
package com.lanlavel.futfly.ui.shell

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.favorites.FavoriteTeam
import com.lanlavel.futfly.data.favorites.FavoritesStore
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveFixturesRepository
import com.lanlavel.futfly.data.matches.MatchesFixturesRepository
import com.lanlavel.futfly.data.search.SearchTeam
import com.lanlavel.futfly.data.settings.AppSettingsStore
import com.lanlavel.futfly.ui.leagues.LeagueDetailLeague
import com.lanlavel.futfly.ui.leagues.LeagueDetailScreen
import com.lanlavel.futfly.ui.leagues.LeaguesScreen
import com.lanlavel.futfly.ui.live.LiveMatchesScreen
import com.lanlavel.futfly.ui.live.LiveMatchesViewModel
import com.lanlavel.futfly.ui.matchday.MyMatchdayScreen
import com.lanlavel.futfly.ui.matchday.MyMatchdayViewModel
import com.lanlavel.futfly.ui.matchdetail.MatchDetailScreen
import com.lanlavel.futfly.ui.matches.MatchesScreen
import com.lanlavel.futfly.ui.matches.MatchesViewModel
import com.lanlavel.futfly.ui.playerdetail.PlayerDetailScreen
import com.lanlavel.futfly.ui.playerdetail.PlayerMatchContext
import com.lanlavel.futfly.ui.search.SearchScreen
import com.lanlavel.futfly.ui.settings.SettingsScreen
import com.lanlavel.futfly.ui.teamdetail.TeamDetailScreen
import com.lanlavel.futfly.ui.teamdetail.TeamDetailTeam
import com.lanlavel.futfly.ui.teamdetail.toDetailTeam
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import kotlinx.coroutines.CoroutineScope

/**
 * Root shell: a bottom tab bar over the tab screens, with settings and detail screens shown
 * on top of the tab content; back closes the topmost of them.
 */
@Composable
fun FutFlyAppShell(appSettings: AppSettingsStore, settingsHost: Activity) {
        // The selected tab and the reselection counters survive configuration changes.
        val selectedTabState = rememberSaveable { mutableStateOf(FutFlyTab.initial) }
        // The `by` delegates only read values; the *State holders themselves are kept so
        // openRootTab can write to them directly.
        val selectedTab by selectedTabState
        // Each counter only ever increases, and only a change in its value matters: Live gets it
        // as a token, while Search, Leagues and My Matchday use it as a composition key.
        val liveTabReselectIDState = rememberSaveable { mutableStateOf(0) }
        val liveTabReselectID by liveTabReselectIDState
        val leaguesTabReselectIDState = rememberSaveable { mutableStateOf(0) }
        val leaguesTabReselectID by leaguesTabReselectIDState
        val myMatchdayTabReselectIDState = rememberSaveable { mutableStateOf(0) }
        val myMatchdayTabReselectID by myMatchdayTabReselectIDState
        val searchTabReselectIDState = rememberSaveable { mutableStateOf(0) }
        val searchTabReselectID by searchTabReselectIDState
        // Pushed fixture detail. The id is saved; the tapped fixture is kept only as an in-memory seed
        // for the detail screen.
        val detailFixtureIdState = rememberSaveable { mutableStateOf<Int?>(null) }
        // After a configuration change the id is restored but the seed is not, so the detail
        // screen then gets seedFixture = null.
        var detailFixtureId by detailFixtureIdState
        val detailFixtureSeedState = remember { mutableStateOf<LiveFixture?>(null) }
        var detailFixtureSeed by detailFixtureSeedState
        // Pushed league detail.
        val detailLeagueState = remember { mutableStateOf<LeagueDetailLeague?>(null) }
        // League and team detail use plain remember, so they close when the activity is
        // re-created, while a saved fixture or player id reopens its screen.
        var detailLeague by detailLeagueState
        // Pushed team detail.
        val detailTeamState = remember { mutableStateOf<TeamDetailTeam?>(null) }
        var detailTeam by detailTeamState
        // Pushed player detail, with the season and the optional match context it was opened from.
        val detailPlayerIdState = rememberSaveable { mutableStateOf<Int?>(null) }
        var detailPlayerId by detailPlayerIdState
        // Handed to the player screen as fallbackSeason. It starts at 2026 and is overwritten each
        // time a player is opened. It is never cleared, because it is only read while
        // detailPlayerId is set.
        var detailPlayerSeason by rememberSaveable { mutableStateOf(2026) }
        // Non-null only when the player was opened from match detail. Every other path sets it to
        // null, so an earlier match's context is not passed to an unrelated player.
        val detailPlayerMatchContextState = remember { mutableStateOf<PlayerMatchContext?>(null) }
        var detailPlayerMatchContext by detailPlayerMatchContextState
        // Settings is shown above the tab content.
        val settingsOpenState = rememberSaveable { mutableStateOf(false) }
        var settingsOpen by settingsOpenState
        // One favorites store for the whole shell, shared across the screens.
        val context = LocalContext.current
        // Handed to activateToday; the scope follows the shell's composition, and work started in
        // it is cancelled when the shell leaves composition.
        val scope = rememberCoroutineScope()
        // Keyed on the context, so a new store is built only if LocalContext changes; all screens
        // below get this same instance.
        val favorites = remember(context) { FavoritesStore(context) }
        // View models are held at shell level so their state survives tab switches and pushed screens.
        val liveViewModel = remember { LiveMatchesViewModel(LiveFixturesRepository()) }
        val matchesViewModel = remember { MatchesViewModel(MatchesFixturesRepository()) }
        val myMatchdayViewModel = remember { MyMatchdayViewModel() }

        // Re-selecting the open tab re-activates it, another tab is switched to; any tab tap also
        // closes settings and every pushed detail screen.
        fun openRootTab(tab: FutFlyTab) = OpenRootTabAction(
            matchesViewModel, scope, selectedTabState, liveTabReselectIDState, leaguesTabReselectIDState,
            myMatchdayTabReselectIDState, searchTabReselectIDState, settingsOpenState, detailFixtureIdState,
            detailFixtureSeedState, detailLeagueState, detailTeamState, detailPlayerIdState, detailPlayerMatchContextState,
        )(tab)

        // Back closes the topmost shown screen: settings first, then player, team, fixture and
        // league detail.
        BackHandler(
            enabled = settingsOpen || detailPlayerId != null ||
                detailTeam != null || detailFixtureId != null || detailLeague != null,
        ) {
            // The branch order matches the body's order below, so back always clears the screen
            // that is visible. For example, with a team pushed from a fixture, back clears
            // detailTeam and the fixture shows again.
            when {
                settingsOpen -> { settingsOpen = false }
                // The match context is dropped with the id so it cannot be reused by a later
                // player opened from elsewhere.
                detailPlayerId != null -> {
                    detailPlayerId = null
                    detailPlayerMatchContext = null
                }
                detailTeam != null -> { detailTeam = null }
                // The seed is dropped with the id, so the tapped fixture is not kept once its
                // screen closes.
                detailFixtureId != null -> {
                    detailFixtureId = null
                    detailFixtureSeed = null
                }
                detailLeague != null -> { detailLeague = null }
            }
        }

        // Used as the Scaffold's container colour.
        val pitchStroke = FutFlyColors.matchesBackground

        // The tab bar's measured height arrives as innerPadding, so the body ends above the bar.
        Scaffold(
            containerColor = pitchStroke,
            // No scaffold insets; the tab bar pads itself for the navigation bar.
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            bottomBar = {
                FutFlyTabBar(
                    selectedTab = selectedTab,
                    onTabSelected = ::openRootTab,
                )
            },
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                // The first true branch wins; this priority is what makes the nullable states
                // behave like a stack.
                when {
                    settingsOpen -> {
                        SettingsScreen(settings = appSettings, host = settingsHost, onBack = {
                            settingsOpen = false
                        })
                    }
                    detailPlayerId != null -> {
                        // fallbackSeason and matchContext come from whichever caller last set
                        // detailPlayerId.
                        PlayerDetailScreen(
                            playerId = detailPlayerId!!,
                            fallbackSeason = detailPlayerSeason,
                            matchContext = detailPlayerMatchContext,
                            onBack = {
                                detailPlayerId = null
                                detailPlayerMatchContext = null
                            },
                        )
                    }
                    detailTeam != null -> {
                        // Team ranks above fixture, so opening a fixture from here has to clear
                        // detailTeam, or the team would stay on top. The new fixture replaces any
                        // fixture the team was opened from. A player tap leaves detailTeam set, so
                        // back returns to the team.
                        TeamDetailScreen(
                            team = detailTeam!!,
                            favorites = favorites,
                            onBack = { detailTeam = null },
                            onFixtureSelected = { tapped: LiveFixture ->
                                detailTeam = null
                                detailFixtureSeed = tapped
                                detailFixtureId = tapped.id
                            },
                            onPlayerSelected = { playerId, season ->
                                detailPlayerMatchContext = null
                                detailPlayerId = playerId
                                detailPlayerSeason = season
                            },
                        )
                    }
                    detailFixtureId != null -> {
                        // Team and player taps leave detailFixtureId set, so both open above the
                        // match and back returns to it. The team is converted together with its
                        // league.
                        MatchDetailScreen(
                            fixtureId = detailFixtureId!!,
                            favorites = favorites,
                            seedFixture = detailFixtureSeed,
                            onBack = {
                                detailFixtureId = null
                                detailFixtureSeed = null
                            },
                            onTeamSelected = { team, league ->
                                detailTeam = team.toDetailTeam(league)
                            },
                            onPlayerSelected = { matchContext ->
                                detailPlayerMatchContext = matchContext
                                detailPlayerId = matchContext.selectedPlayerID
                                detailPlayerSeason = matchContext.season
                            },
                        )
                    }
                    detailLeague != null -> {
                        // League ranks lowest, and none of its callbacks clear detailLeague, so a
                        // fixture, team or player opened from here returns to the league when
                        // closed.
                        LeagueDetailScreen(
                            league = detailLeague!!,
                            onBack = { detailLeague = null },
                            onFixtureSelected = { fixture ->
                                detailFixtureSeed = fixture
                                detailFixtureId = fixture.id
                            },
                            onTeamSelected = { team -> detailTeam = team },
                            onPlayerSelected = { playerId, season ->
                                detailPlayerMatchContext = null
                                detailPlayerId = playerId
                                detailPlayerSeason = season
                            },
                        )
                    }
                    else -> when (selectedTab) {
                        // Only this tab opens settings. Re-selecting it calls activateToday
                        // instead of bumping a counter.
                        FutFlyTab.Matches -> MatchesScreen(
                            viewModel = matchesViewModel,
                            favorites = favorites,
                            onSettingsSelected = { settingsOpen = true },
                            onFixtureSelected = { tapped: LiveFixture ->
                                // Push the fixture detail, seeded with the tapped row.
                                detailFixtureSeed = tapped
                                detailFixtureId = tapped.id
                            },
                        )
                        // Not keyed: the counter reaches the screen as a changed activationToken,
                        // so re-selection does not discard the screen's composition.
                        FutFlyTab.Live -> LiveMatchesScreen(
                            viewModel = liveViewModel,
                            activationToken = liveTabReselectID,
                            onFixtureSelected = { tapped: LiveFixture ->
                                detailFixtureSeed = tapped
                                detailFixtureId = tapped.id
                            },
                        )
                        // Keyed on the reselection counter so re-selecting the tab rebuilds the screen;
                        // a result tap pushes team or player detail.
                        FutFlyTab.Search -> key(searchTabReselectID) {
                            // onPlayerSelected gives only an id here, so the season is reset to
                            // the same 2026 starting value instead of carrying over an earlier
                            // one.
                            SearchScreen(
                                onTeamSelected = { team: SearchTeam ->
                                    detailTeam = team.toDetailTeam()
                                },
                                onPlayerSelected = { playerId ->
                                    detailPlayerMatchContext = null
                                    detailPlayerId = playerId
                                    detailPlayerSeason = 2026
                                },
                            )
                        }
                        // Keyed on the reselection counter so re-selecting the tab rebuilds the screen.
                        FutFlyTab.Leagues -> key(leaguesTabReselectID) {
                            LeaguesScreen(onLeagueSelected = { league -> detailLeague = league })
                        }
                        // The key rebuilds only the screen's own composition. The view model is
                        // held by the shell, so its state survives the rebuild.
                        FutFlyTab.MyMatchday -> key(myMatchdayTabReselectID) {
                            MyMatchdayScreen(
                                viewModel = myMatchdayViewModel,
                                favorites = favorites,
                                onFixtureSelected = { fixture ->
                                    detailFixtureSeed = fixture
                                    detailFixtureId = fixture.id
                                },
                                onTeamSelected = { team: FavoriteTeam ->
                                    detailTeam = team.toDetailTeam()
                                },
                            )
                        }
                        else -> FutFlyTabPlaceholder(selectedTab)
                    }
                }
            }
        }
}

/**
 * A bottom-bar tap on [tab], over the shell's states: the body of the shell's own `openRootTab(tab)`,
 * which calls it through [OpenRootTabAction].
 */
internal fun openRootTab(
    matchesViewModel: MatchesViewModel,
    scope: CoroutineScope,
    selectedTab: MutableState<FutFlyTab>,
    liveActivation: MutableState<Int>,
    leaguesActivation: MutableState<Int>,
    matchdayActivation: MutableState<Int>,
    searchActivation: MutableState<Int>,
    settingsOpen: MutableState<Boolean>,
    detailFixtureId: MutableState<Int?>,
    detailFixture: MutableState<LiveFixture?>,
    detailLeague: MutableState<LeagueDetailLeague?>,
    detailTeam: MutableState<TeamDetailTeam?>,
    detailPlayerId: MutableState<Int?>,
    detailPlayerMatchContext: MutableState<PlayerMatchContext?>,
    tab: FutFlyTab,
) {
    // Only NONE changes selectedTab. Every other action keeps the current tab and either asks the
    // matches view model to activate today on the shell's scope or increments one counter.
    when (FutFlyTabSelectionRules.reselectAction(current = selectedTab.value, requested = tab)) {
        FutFlyTabReselectAction.MATCHES -> matchesViewModel.activateToday(scope)
        // Writing the incremented value recomposes its readers: Live sees a new token, and the
        // keyed tabs get a new key.
        FutFlyTabReselectAction.LIVE -> liveActivation.value++
        FutFlyTabReselectAction.LEAGUES -> leaguesActivation.value++
        FutFlyTabReselectAction.MATCHDAY -> matchdayActivation.value++
        FutFlyTabReselectAction.SEARCH -> searchActivation.value++
        FutFlyTabReselectAction.NONE -> selectedTab.value = tab
    }
    // These resets run after every action, including re-selection of the open tab, which uncovers
    // the tab if a screen was pushed over it. detailPlayerSeason is left as is because it is only
    // read while a player id is set.
    settingsOpen.value = false
    detailFixtureId.value = null
    detailFixture.value = null
    detailLeague.value = null
    detailTeam.value = null
    detailPlayerId.value = null
    detailPlayerMatchContext.value = null
}

/**
 * Bottom tab bar, hosted in the Scaffold's bottomBar slot.
 */
@Composable
private fun FutFlyTabBar(
    selectedTab: FutFlyTab,
    onTabSelected: (FutFlyTab) -> Unit,
) {
    // The bar pads for the navigation bar itself because the Scaffold applies no insets. The 16/10
    // dp margins then make it float above the screen edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The shadow, background and border all use the same 22 dp shape so they line up. clip =
        // false draws the shadow without clipping the row's content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(22.dp),
                    clip = false,
                )
                .background(FutFlyColors.cardSurface, RoundedCornerShape(22.dp))
                .border(1.dp, FutFlyColors.subtleBorder, RoundedCornerShape(22.dp)),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One item per enum entry, in declaration order; SpaceEvenly spreads the fixed-width
            // items across the row.
            FutFlyTab.entries.forEach { tab: FutFlyTab ->
                FutFlyTabItem(
                    tab = tab,
                    selected = tab == selectedTab,
                    onClick = { onTabSelected(tab) },
                )
            }
        }
    }
}

/**
 * A single tab button; its selected state only changes colours and the background fill.
 */
@Composable
private fun FutFlyTabItem(tab: FutFlyTab, selected: Boolean, onClick: () -> Unit) {
    // One tint is shared by the icon and the label, so both switch to the accent colour together.
    val tint = if (selected) FutFlyColors.accent else FutFlyColors.primaryText
    val description = stringResource(tab.descriptionRes)

    // clip comes before background and clickable, so both the selection fill and the press ripple
    // keep the 16 dp rounded shape.
    Column(
        modifier = Modifier
            .width(72.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (selected) FutFlyColors.secondaryFill else Color.Transparent,
                RoundedCornerShape(16.dp),
            )
            .clickable(role = Role.Tab, onClick = onClick)
            .semantics { contentDescription = description },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no description of its own; the column's semantics carry the tab's spoken
        // description from descriptionRes.
        Icon(
            imageVector = tab.icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = tint,
        )
        Spacer(Modifier.height(2.dp))
        // maxLines = 1 keeps the label on one line inside the 72 dp item width.
        Text(
            text = stringResource(tab.labelRes),
            color = tint,
            maxLines = 1,
            style = typography.labelMedium,
        )
    }
}

/**
 * The fallback body for a tab: its icon in a soft accent circle, its title and a centred message.
 */
@Composable
private fun FutFlyTabPlaceholder(tab: FutFlyTab) {
    // Both `when`s list every tab with no else, so they stay exhaustive, and a new tab must get
    // its strings here before this compiles.
    val title = when (tab) {
        FutFlyTab.Matches -> R.string.tab_matches
        FutFlyTab.Live -> R.string.tab_live
        FutFlyTab.Search -> R.string.tab_search
        FutFlyTab.Leagues -> R.string.tab_leagues
        FutFlyTab.MyMatchday -> R.string.tab_my_matchday
    }
    val message = when (tab) {
        FutFlyTab.Matches -> R.string.placeholder_matches
        // Live reuses its empty-state message instead of a placeholder_ string.
        FutFlyTab.Live -> R.string.live_empty_message
        FutFlyTab.Search -> R.string.placeholder_search
        FutFlyTab.Leagues -> R.string.placeholder_leagues
        FutFlyTab.MyMatchday -> R.string.placeholder_my_matchday
    }

    // This screen pads for the status bar itself, since the Scaffold passes no window insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FutFlyColors.matchesBackground)
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only Live gets a header above the centred block.
        if (tab == FutFlyTab.Live) {
            LiveHeader()
        }
        // This spacer and the one at the end have equal weight, so they split the free space and
        // centre the block vertically below any header.
        Spacer(modifier = Modifier.weight(1f))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .background(FutFlyColors.accentSoft, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = tab.icon,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = FutFlyColors.accent,
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(title),
                color = FutFlyColors.primaryText,
                style = typography.titleLarge,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(message),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = FutFlyColors.secondaryText,
                style = typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Emits a row, a spacer and a bar without a container of its own, so the caller's Column stacks
 * them vertically.
 */
@Composable
private fun LiveHeader() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.tab_live),
                color = FutFlyColors.primaryText,
                style = typography.displaySmall,
            )
            // A fixed string resource; no count is passed in, so this text does not change with
            // data.
            Text(
                text = stringResource(R.string.live_matches_in_play_zero),
                color = FutFlyColors.secondaryText,
                style = typography.bodyMedium,
            )
        }
        // A small dot drawn in the tertiary text colour beside the status label.
        Box(
            modifier = Modifier
                .size(7.dp)
                .background(FutFlyColors.tertiaryText, CircleShape),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.status_live),
            color = FutFlyColors.secondaryText,
            style = typography.labelMedium,
        )
    }
    Spacer(Modifier.height(12.dp))
    // A 3 dp accent bar at 0.62 alpha under the header; CircleShape rounds its ends.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(3.dp)
            .background(FutFlyColors.accent.copy(alpha = 0.62f), CircleShape),
    )
}
