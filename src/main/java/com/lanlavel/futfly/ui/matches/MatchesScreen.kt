package com.lanlavel.futfly.ui.matches

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.favorites.FavoritesStore
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.ui.components.DataStatusBanner
import com.lanlavel.futfly.ui.live.Logo
import com.lanlavel.futfly.ui.live.TeamLine
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Matches tab: a day strip, the favourite fixtures of the selected day, then its fixtures by league.
 * The gear button is the only way into Settings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchesScreen(
    viewModel: MatchesViewModel,
    favorites: FavoritesStore,
    onSettingsSelected: () -> Unit,
    onFixtureSelected: (LiveFixture) -> Unit,
) {
    // The scope is tied to the composition, so loads started here stop when the screen leaves.
    val scope = rememberCoroutineScope()
    // Started when shown and cancelled when gone, as the Live tab does with its own view model.
    DisposableEffect(viewModel) {
        // Keyed on viewModel, so a new view model disposes the old one, cancelling its work,
        // before it starts.
        viewModel.start(scope)
        onDispose { viewModel.cancel() }
    }
    val state = viewModel.state
    val stale = viewModel.isStale()
    // Recomputed only when the fixture list changes, not on every recomposition.
    val sections = remember(state.fixtures) { MatchesRules.sections(state.fixtures) }
    // Not remembered, so the favourite ids are read again on each recomposition.
    val starred = MatchesRules.favorites(state.fixtures, favorites.matchIds, favorites.teamIds)
    // Pull-to-refresh, the stale banner and the error retry all use this forced reload.
    val refresh = { viewModel.load(scope, forceRefresh = true) }

    // The pull indicator follows isRefreshing only. The first load shows the checking card
    // instead.
    PullToRefreshBox(
        isRefreshing = state.isRefreshing,
        onRefresh = refresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(FutFlyColors.matchesBackground)
                .statusBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.tab_matches),
                        modifier = Modifier.weight(1f),
                        color = FutFlyColors.primaryText,
                        style = typography.displaySmall,
                    )
                    IconButton(onClick = onSettingsSelected) {
                        Icon(
                            imageVector = Icons.Outlined.Settings,
                            contentDescription = stringResource(R.string.matches_settings),
                            tint = FutFlyColors.secondaryText,
                        )
                    }
                }
            }
            item { DayStrip(viewModel, state.selectedOffset) { offset -> viewModel.select(offset, scope) } }
            // The banner is added only while the data is stale.
            if (stale) {
                item { DataStatusBanner(stale, state.lastUpdated, onRetry = refresh) }
            }
            when {
                // Order matters here. A first load hides errors and empty results, and an error
                // hides the empty message.
                state.isInitialLoading -> item { MatchesStateCard(stringResource(R.string.live_checking_fixtures)) }
                state.hasError -> item { MatchesStateCard(stringResource(R.string.matches_load_error), refresh) }
                sections.isEmpty() -> item { MatchesStateCard(stringResource(R.string.placeholder_matches)) }
                else -> {
                    if (starred.isNotEmpty()) {
                        item {
                            // The favourites header passes no logo and a null star, so its onStar
                            // lambda is never called.
                            FixtureSection(stringResource(R.string.matches_favorites), null, null, {}) {
                                FixtureRows(starred, favorites, onFixtureSelected)
                            }
                        }
                    }
                    // The key joins league id, season and round, so two rounds of one league are
                    // separate items. Lazy keys must be unique, so no two sections may share all
                    // three.
                    items(sections, key = { (league, _) -> "${league.id}-${league.season}-${league.round}" }) { (league, fixtures) ->
                        FixtureSection(
                            title = listOfNotNull(league.name, league.round).joinToString(" · "),
                            logo = league.logoUrl,
                            starred = league.id in favorites.leagueIds,
                            onStar = { favorites.toggleLeague(league.id) },
                        ) {
                            FixtureRows(fixtures, favorites, onFixtureSelected)
                        }
                    }
                }
            }
        }
    }
}

/** The visible window of [MatchesRules.visibleOffsets] around the selected day; a tap selects a day. */
@Composable
private fun DayStrip(viewModel: MatchesViewModel, selectedOffset: Int, onSelect: (Int) -> Unit) {
    // The first locale of the device names the weekdays in the strip.
    val locale = LocalContext.current.resources.configuration.locales[0]
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        MatchesRules.visibleOffsets(selectedOffset).forEach { offset ->
            val selected = offset == selectedOffset
            val label = when (offset) {
                // Offsets are days from today: 0 is today, -1 yesterday and 1 tomorrow. Other
                // offsets show a short weekday and day, such as "Sat 14".
                0 -> stringResource(R.string.matches_today)
                -1 -> stringResource(R.string.matches_yesterday)
                1 -> stringResource(R.string.matches_tomorrow)
                else -> viewModel.selectedDate(offset).format(DateTimeFormatter.ofPattern("EEE d", locale))
            }
            // Each day gets an equal share of the width through weight 1f.
            Text(
                text = label,
                modifier = Modifier
                    .weight(1f)
                    .background(
                        if (selected) FutFlyColors.accent else FutFlyColors.cardSurface,
                        RoundedCornerShape(10.dp),
                    )
                    .clickable { onSelect(offset) }
                    .padding(vertical = 9.dp),
                color = if (selected) FutFlyColors.cardSurface else FutFlyColors.primaryText,
                style = typography.labelMedium,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/** A card with a header (logo, title and, when [starred] is not null, a star) over its rows. */
@Composable
internal fun FixtureSection(
    title: String,
    logo: String?,
    starred: Boolean?,
    onStar: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp)),
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a logo the header starts with the title.
            if (logo != null) {
                Logo(logo, 24.dp, Icons.Outlined.EmojiEvents)
                Spacer(Modifier.width(8.dp))
            }
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 8.dp),
                color = FutFlyColors.primaryText,
                style = typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A null value hides the star, and false shows it empty.
            if (starred != null) Star(starred, stringResource(R.string.matches_favorite_league), onStar)
        }
        content()
    }
}

/** Fixture rows separated by dividers, each with its favourite-match star. */
@Composable
internal fun FixtureRows(
    fixtures: List<LiveFixture>,
    favorites: FavoritesStore,
    onFixtureSelected: (LiveFixture) -> Unit,
    showDate: Boolean = false,
) {
    // A divider comes before each row, including the first, which separates the rows from the
    // header.
    fixtures.forEach { fixture ->
        Box(Modifier.fillMaxWidth().height(1.dp).background(FutFlyColors.divider))
        FixtureRow(fixture, fixture.id in favorites.matchIds, { favorites.toggleMatch(fixture.id) }, onFixtureSelected, showDate)
    }
}

/** One fixture: status label or kickoff, both teams with logos, the score and a star. */
@Composable
private fun FixtureRow(
    fixture: LiveFixture,
    starred: Boolean,
    onStar: () -> Unit,
    onFixtureSelected: (LiveFixture) -> Unit,
    showDate: Boolean,
) {
    // The kickoff is shown in the device's time zone.
    val kickoff = fixture.kickoff.atZone(ZoneId.systemDefault())
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onFixtureSelected(fixture) }
            .padding(start = 12.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.width(58.dp)) {
            // A status label, when there is one, replaces the 24-hour kickoff time such as 19:30.
            Text(
                text = MatchesRules.statusLabel(fixture) ?: kickoff.format(DateTimeFormatter.ofPattern("HH:mm")),
                color = if (MatchesRules.showsLiveMinute(fixture)) FutFlyColors.accent else FutFlyColors.secondaryText,
                style = typography.labelMedium,
            )
            // Day and month, such as 14.09, appear only when showDate is set.
            if (showDate) {
                Text(kickoff.format(DateTimeFormatter.ofPattern("dd.MM")), color = FutFlyColors.tertiaryText, style = typography.labelSmall)
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            TeamLine(fixture.home.name, fixture.home.logoUrl)
            TeamLine(fixture.away.name, fixture.away.logoUrl)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The dash stands for a score that is not known yet.
            Text(fixture.homeGoals?.toString() ?: "–", color = FutFlyColors.primaryText, style = typography.titleMedium)
            Text(fixture.awayGoals?.toString() ?: "–", color = FutFlyColors.primaryText, style = typography.titleMedium)
        }
        Star(starred, stringResource(R.string.matches_favorite_match), onStar)
    }
}

/** A toggle star, filled when on. */
@Composable
private fun Star(on: Boolean, description: String, onToggle: () -> Unit) {
    // The new checked value is ignored. onToggle flips the stored favourite, which then drives on.
    IconToggleButton(checked = on, onCheckedChange = { onToggle() }) {
        Icon(
            imageVector = if (on) Icons.Filled.Star else Icons.Outlined.StarBorder,
            contentDescription = description,
            tint = if (on) FutFlyColors.accent else FutFlyColors.tertiaryText,
        )
    }
}

/** A loading, error (with [retry]) or empty message card. */
@Composable
internal fun MatchesStateCard(message: String, retry: (() -> Unit)? = null) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = FutFlyColors.secondaryText, style = typography.bodyMedium, textAlign = TextAlign.Center)
        // Without retry the card shows only the message.
        if (retry != null) {
            Text(
                text = stringResource(R.string.action_retry),
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable(onClick = retry),
                color = FutFlyColors.accent,
                style = typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}
