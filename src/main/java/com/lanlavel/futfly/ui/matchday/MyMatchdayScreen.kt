/*
 * Keeps the chosen range and the editor flag, asks the view model to reload whenever the range or
 * the starred match ids change, and derives every section from MyMatchdayRules.dashboard over the
 * view model's fixtures and all three favourite id sets. The list is drawn top to bottom as the
 * title, the range chips, the favourite-team chips with the manage chip, an optional stale banner,
 * and then either one state card or the featured fixture followed by the non-empty sections. The
 * team editor sheet lives outside the list and is shown only while the editing flag is set. The
 * view model's work is cancelled when the screen leaves composition.
 */
package com.lanlavel.futfly.ui.matchday

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Shield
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
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.favorites.FavoriteTeam
import com.lanlavel.futfly.data.favorites.FavoritesStore
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.ui.components.DataStatusBanner
import com.lanlavel.futfly.ui.live.Logo
import com.lanlavel.futfly.ui.matches.FixtureRows
import com.lanlavel.futfly.ui.matches.FixtureSection
import com.lanlavel.futfly.ui.matches.MatchesStateCard
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.time.Instant
import kotlinx.coroutines.delay

/**
 * My Matchday tab: the favourite teams, a range selector, the featured fixture with its countdown and
 * the starred, team and league fixtures of the range.
 */
@Composable
fun MyMatchdayScreen(
    viewModel: MyMatchdayViewModel,
    favorites: FavoritesStore,
    onFixtureSelected: (LiveFixture) -> Unit,
    onTeamSelected: (FavoriteTeam) -> Unit,
) {
    // Composition-bound scope handed to the view model on every refresh.
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the chosen range across configuration changes, while the editor flag
    // uses plain remember, so the sheet starts closed after a recreation.
    var range by rememberSaveable { mutableStateOf(MyMatchdayRange.TODAY) }
    var editing by remember { mutableStateOf(false) }
    // Only the starred match ids go to the view model; team and league ids are used only by
    // dashboard below. The same lambda serves as the retry action of the stale banner and of the
    // failure card.
    val refresh = { viewModel.refresh(scope, range, favorites.matchIds) }
    // Runs on first composition and again whenever the range or the starred match ids change.
    // Changing favourite teams or leagues alone does not reload; it only recomputes the dashboard
    // from the fixtures already held.
    LaunchedEffect(range, favorites.matchIds) { refresh() }
    // Cancels the view model's work when the screen leaves composition or a different view model
    // instance is passed in.
    DisposableEffect(viewModel) { onDispose { viewModel.cancel() } }
    // True only when all three favourite sets are empty. Because it is the first branch of the
    // when below, such a user sees the placeholder even while loading or after a failed load.
    val noFavorites = favorites.matchIds.isEmpty() && favorites.teamIds.isEmpty() && favorites.leagueIds.isEmpty()
    // Recomputed on every recomposition, with no remember, so it always reflects the current
    // fixtures, favourites and range.
    val dashboard = MyMatchdayRules.dashboard(
        viewModel.fixtures,
        favorites.matchIds,
        favorites.teamIds,
        favorites.leagueIds,
        range,
    )
    // Only the seven-day range asks the rows and the featured card to show the date.
    val showDate = range == MyMatchdayRange.SEVEN_DAYS

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(FutFlyColors.matchesBackground)
            .statusBarsPadding(),
        contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Text(stringResource(R.string.tab_my_matchday), color = FutFlyColors.primaryText, style = typography.displaySmall)
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip has weight 1f, so all range chips share the row width equally.
                // getValue throws for an entry missing from rangeLabels, so any new
                // MyMatchdayRange entry needs a label there.
                MyMatchdayRange.entries.forEach { entry ->
                    Chip(stringResource(rangeLabels.getValue(entry)), entry == range, Modifier.weight(1f)) { range = entry }
                }
            }
        }
        item {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One tappable pill per favourite team, scrolling sideways when there are many; a
                // tap passes the team to onTeamSelected.
                favorites.teams.forEach { team ->
                    Row(
                        modifier = Modifier
                            .background(FutFlyColors.cardSurface, RoundedCornerShape(20.dp))
                            .clickable { onTeamSelected(team) }
                            .padding(horizontal = 10.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Logo(team.logo, 20.dp, Icons.Outlined.Shield)
                        Spacer(Modifier.width(6.dp))
                        Text(team.name, color = FutFlyColors.primaryText, style = typography.labelMedium)
                    }
                }
                // The manage chip is never drawn as selected; a tap sets editing, which shows
                // TeamEditorSheet after the list.
                Chip(stringResource(R.string.matchday_manage_favorites), false) { editing = true }
            }
        }
        // The banner is added above whichever state card or content follows, and its retry reruns
        // the same refresh.
        if (viewModel.stale) {
            item { DataStatusBanner(true, viewModel.lastUpdated, onRetry = refresh) }
        }
        when {
            // The branches are tried in order and exactly one applies: no favourites, loading,
            // failure, an empty dashboard, then the content.
            noFavorites -> item { MatchesStateCard(stringResource(R.string.placeholder_my_matchday)) }
            viewModel.loading -> item { MatchesStateCard(stringResource(R.string.live_checking_fixtures)) }
            viewModel.failed -> item { MatchesStateCard(stringResource(R.string.matches_load_error), refresh) }
            // Reached only when the view model is neither loading nor failed, so this card means a
            // load returned nothing for the range and favourites.
            dashboard.featuredFixture == null && dashboard.directFixtures.isEmpty() &&
                dashboard.scheduleFixtures.isEmpty() && dashboard.favoriteLeagueFixtures.isEmpty() ->
                item { MatchesStateCard(stringResource(R.string.matchday_no_fixtures)) }
            else -> {
                // The featured fixture gets its own item above the sections and is shown even when
                // all three sections are empty.
                dashboard.featuredFixture?.let { featured ->
                    item { FeaturedFixture(featured, favorites, onFixtureSelected, showDate) }
                }
                // Sections keep this fixed order of direct, team and league fixtures, and an empty
                // list drops its section entirely.
                listOf(
                    R.string.matchday_section_matches to dashboard.directFixtures,
                    R.string.matchday_section_teams to dashboard.scheduleFixtures,
                    R.string.matchday_section_leagues to dashboard.favoriteLeagueFixtures,
                ).filter { it.second.isNotEmpty() }.forEach { (title, fixtures) ->
                    item(key = "$title-$range") {
                        // The expanded flag lives inside the item, whose key is built from the
                        // title's resource id and the range name. Switching from TODAY to TOMORROW
                        // therefore changes the key, so every section starts collapsed again.
                        var expanded by remember { mutableStateOf(false) }
                        FixtureSection(stringResource(title), null, null, {}) {
                            // preview picks the rows to draw from the section's full list and the
                            // expanded flag.
                            FixtureRows(MyMatchdayRules.preview(fixtures, expanded), favorites, onFixtureSelected, showDate)
                            // The show-all and show-less toggle appears only when isExpandable
                            // holds for this section's full list.
                            if (MyMatchdayRules.isExpandable(fixtures)) {
                                Text(
                                    text = stringResource(if (expanded) R.string.matchday_show_less else R.string.matchday_show_all),
                                    modifier = Modifier
                                        .clickable { expanded = !expanded }
                                        .padding(12.dp),
                                    color = FutFlyColors.accent,
                                    style = typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // Drawn outside the LazyColumn; onDismiss clears the flag, which removes the sheet.
    if (editing) TeamEditorSheet(favorites, onDismiss = { editing = false })
}

/** String ids of the range selector. */
private val rangeLabels = mapOf(
    MyMatchdayRange.TODAY to R.string.matchday_range_today,
    MyMatchdayRange.TOMORROW to R.string.matchday_range_tomorrow,
    MyMatchdayRange.SEVEN_DAYS to R.string.matchday_range_seven_days,
)

/** The featured fixture, with a countdown to kickoff that ticks each second. */
@Composable
private fun FeaturedFixture(
    fixture: LiveFixture,
    favorites: FavoritesStore,
    onFixtureSelected: (LiveFixture) -> Unit,
    showDate: Boolean,
) {
    // Starts at the time of first composition; the loop below replaces it every second, and each
    // replacement recomposes the title.
    var now by remember { mutableStateOf(Instant.now()) }
    // Keyed on the fixture id, so a different featured fixture restarts the ticker. The loop ends
    // only when the effect's coroutine is cancelled, which happens when the card leaves
    // composition, because delay is cancellable.
    LaunchedEffect(fixture.id) {
        while (true) {
            delay(1_000L)
            now = Instant.now()
        }
    }
    val countdown = MyMatchdayRules.countdown(fixture.kickoff, now)
    // When countdown returns null the plain featured title is used instead of the kickoff text.
    val title = countdown?.let { stringResource(R.string.matchday_kickoff_in, it) } ?: stringResource(R.string.matchday_featured)
    FixtureSection(title, null, null, {}) {
        FixtureRows(listOf(fixture), favorites, onFixtureSelected, showDate)
    }
}

/** A selectable pill. */
@Composable
private fun Chip(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Selection swaps the two colours: a selected chip has an accent background with card-surface
    // text, and an unselected chip the reverse. The label is limited to a single line.
    Text(
        text = label,
        modifier = modifier
            .background(if (selected) FutFlyColors.accent else FutFlyColors.cardSurface, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (selected) FutFlyColors.cardSurface else FutFlyColors.accent,
        style = typography.labelMedium,
        textAlign = TextAlign.Center,
        maxLines = 1,
    )
}
