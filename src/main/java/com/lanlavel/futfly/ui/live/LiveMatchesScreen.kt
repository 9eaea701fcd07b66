/*
 * Renders the live-matches tab as a pull-to-refresh list of league sections, each holding tappable
 * match rows, driven by a LiveMatchesViewModel. LiveMatchesScreen ties the view model to the
 * screen: it calls start once, calls refresh on each resume and whenever a positive activation
 * token arrives, and on dispose removes its lifecycle observer and calls stop. LiveContent reads
 * the view model's state and staleness and shows exactly one of a loading card, an error card, an
 * empty card or the grouped fixtures. Per-section collapse flags live in a map keyed by the same
 * id-season-round string that keys the list items. The smaller composables share StateCard for
 * status messages and Logo for remote images with an icon fallback.
 */
package com.lanlavel.futfly.ui.live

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Podcasts
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.SportsSoccer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.ui.components.DataStatusBanner
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

@Composable
fun LiveMatchesScreen(
    viewModel: LiveMatchesViewModel,
    activationToken: Int = 0,
    onFixtureSelected: (LiveFixture) -> Unit = {},
) {
    // The lifecycle is the DisposableEffect key below, so a new owner makes the effect dispose and
    // register its observer on the new lifecycle.
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // This scope is passed to start and refresh, and it is cancelled when the screen leaves
    // composition, so any coroutine launched in it stops with the screen.
    val scope = rememberCoroutineScope()

    // The Unit key makes this run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.start(scope) }

    // A positive token means the tab was re-activated: force a refresh.
    LaunchedEffect(activationToken) {
        // The effect re-runs only when the token value changes, so a caller must send a new value
        // for each re-activation; the default of 0 skips the forced refresh on first display.
        if (activationToken > 0) viewModel.refresh(scope, true)
    }

    // Refresh whenever the screen comes back to the foreground.
    DisposableEffect(lifecycle) {
        // Registering on a lifecycle that is already resumed replays ON_RESUME, so this refresh
        // also fires right after the screen first appears, alongside start.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refresh(scope)
            }
        }
        lifecycle.addObserver(observer)
        // Runs when the screen leaves composition or the lifecycle key changes; removing the
        // observer stops refreshes from arriving after the screen is gone.
        onDispose {
            lifecycle.removeObserver(observer)
            viewModel.stop()
        }
    }

    // This refresh call omits the second argument, unlike the re-activation path; pull-to-refresh,
    // the stale banner and the retry link all reuse it.
    LiveContent(viewModel, activationToken, { viewModel.refresh(scope) }, onFixtureSelected)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LiveContent(
    viewModel: LiveMatchesViewModel,
    activationToken: Int,
    onRefresh: () -> Unit,
    onFixtureSelected: (LiveFixture) -> Unit,
) {
    val state = viewModel.state
    // Staleness is recomputed on every composition and feeds the banner, the header colours and
    // every match row.
    val stale = viewModel.isStale()
    // The grouping is recomputed only when the fixtures key stops being equal to the last one, so
    // recompositions caused by other state reuse the cached result.
    val grouped = remember(state.fixtures) { LiveRules.groupAndOrder(state.fixtures) }
    // A missing key means expanded; the map survives recomposition but is lost when the screen
    // leaves composition, and entries for leagues that vanish are kept.
    val collapsedLeagueIds = remember { mutableStateMapOf<String, Boolean>() }
    val listState = rememberLazyListState()

    // Shares the token with the forced refresh above, so a re-activation both jumps to the top and
    // reloads.
    LaunchedEffect(activationToken) {
        if (activationToken > 0) listState.scrollToItem(0)
    }

    PullToRefreshBox(
        isRefreshing = state.isRefreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .background(FutFlyColors.matchesBackground)
                .statusBarsPadding(),
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // The header is always the first item, whatever the loading, error or empty state.
            item { LiveHeader(state.fixtures.size, state.isRefreshing, stale) }

            if (stale) {
                // Appears only when stale, between the header and the body, and its action uses
                // the same onRefresh as pull-to-refresh.
                item { DataStatusBanner(stale, state.lastUpdated, true, onRefresh) }
            }

            when {
                // Branch order sets priority: initial loading beats error, and error beats
                // content, so an error hides the list even when older fixtures are still present.
                state.isInitialLoading -> item { LoadingCard() }

                // Check error before empty.
                state.hasError -> item { ErrorCard(onRefresh) }

                // Emptiness is judged on the grouped result, not on the raw fixture list.
                grouped.isEmpty() -> item { EmptyState() }

                else -> {
                    // Shows the total number of fixtures, not of sections; sections of 2, 1 and 4
                    // matches show 7.
                    item { LiveSectionHeader(state.fixtures.size) }
                    // Including season and round means one league in two rounds gives two
                    // sections; LazyColumn rejects duplicate keys, so the triple must be unique
                    // across groups.
                    items(grouped, key = { (league, _) ->
                        "${league.id}-${league.season}-${league.round}"
                    }) { (league, fixtures) ->
                        LeagueSection(
                            name = league.name,
                            country = league.country,
                            round = league.round,
                            logo = league.logoUrl,
                            fixtures = fixtures,
                            stale = stale,
                            collapsed = collapsedLeagueIds["${league.id}-${league.season}-${league.round}"] == true,
                            onFixtureSelected = onFixtureSelected,
                            onToggleCollapsed = {
                                val key = "${league.id}-${league.season}-${league.round}"
                                collapsedLeagueIds[key] = collapsedLeagueIds[key] != true
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun LiveSectionHeader(count: Int) {
    // The title takes all spare width via weight, which pushes the count to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.live_now),
            modifier = Modifier.weight(1f),
            color = FutFlyColors.primaryText,
            style = typography.titleLarge.copy(fontWeight = FontWeight.Bold),
        )
        Text(
            text = count.toString(),
            color = FutFlyColors.secondaryText,
            style = typography.bodyMedium,
        )
    }
}

@Composable
private fun LiveHeader(count: Int, refreshing: Boolean, stale: Boolean) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier,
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
                // The count both picks the plural form and fills its placeholder.
                Text(
                    text = pluralStringResource(R.plurals.live_matches_in_play, count, count),
                    color = FutFlyColors.secondaryText,
                    style = typography.bodyMedium,
                )
            }
            // A spinner while refreshing, otherwise the status dot.
            if (refreshing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(15.dp),
                    color = if (stale) FutFlyColors.secondaryText else FutFlyColors.accent,
                    strokeWidth = 2.dp,
                )
            } else {
                Box(
                    Modifier
                        .size(7.dp)
                        .background(
                            if (!stale && count != 0) FutFlyColors.accent else FutFlyColors.tertiaryText,
                            RoundedCornerShape(99.dp),
                        ),
                )
            }
            Spacer(Modifier.width(6.dp))
            // Staleness outranks refreshing, so a refresh started on stale data shows a grey
            // spinner beside the paused label.
            val statusResId = when {
                stale -> R.string.status_paused
                refreshing -> R.string.status_updating
                else -> R.string.status_live
            }
            Text(
                text = stringResource(statusResId),
                color = if (!stale && count != 0) FutFlyColors.accent else FutFlyColors.secondaryText,
                style = typography.labelMedium,
            )
        }
        Spacer(Modifier.height(12.dp))
        // A thin bar drawn in the accent colour at 62% alpha when fresh and in the divider colour
        // when stale.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(
                    if (stale) FutFlyColors.divider
                    else FutFlyColors.accent.copy(alpha = 0.62f),
                    RoundedCornerShape(99.dp),
                ),
        )
    }
}

/**
 * The only state card given a retry action.
 */
@Composable
private fun ErrorCard(retry: () -> Unit) = StateCard(
    icon = Icons.Outlined.ErrorOutline,
    title = stringResource(R.string.live_load_error),
    message = stringResource(R.string.live_load_error_message),
    retry = retry,
)

// A non-tappable state card.
@Composable
private fun LoadingCard() = StateCard(
    icon = Icons.Outlined.Refresh,
    title = stringResource(R.string.live_checking_fixtures),
    message = null,
    retry = null,
)

/**
 * Shown when grouping leaves no sections, with no retry link.
 */
@Composable
private fun EmptyState() = StateCard(
    icon = Icons.Outlined.Podcasts,
    title = stringResource(R.string.live_empty_title),
    message = stringResource(R.string.live_empty_message),
    retry = null,
)

/**
 * Needs a non-empty fixture list, since first() throws on an empty one; the palette is taken from
 * the first fixture's league only.
 */
@Composable
private fun LeagueSection(
    name: String,
    country: String?,
    round: String?,
    logo: String?,
    fixtures: List<LiveFixture>,
    stale: Boolean,
    collapsed: Boolean,
    onFixtureSelected: (LiveFixture) -> Unit,
    onToggleCollapsed: () -> Unit,
) {
    // One palette for the header gradient and accents.
    val competition = CompetitionPalettes.forLeague(fixtures.first().league)

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole header row toggles collapse, and padding comes after clickable so the touch
        // and ripple area covers the padding too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            competition.primary.copy(alpha = 0.12f),
                            competition.accent.copy(alpha = 0.08f),
                            Color.Transparent,
                        ),
                    ),
                )
                .clickable(onClick = onToggleCollapsed)
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Falls back to a trophy icon when the league has no logo URL.
            Logo(logo, 26.dp, Icons.Outlined.EmojiEvents)
            Spacer(Modifier.width(8.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = name,
                    color = competition.accent,
                    style = typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Null parts are dropped before joining: country "England" with no round gives
                // "England", and both null give an empty string, so the line below is hidden.
                val subtitle = listOfNotNull(country, round).joinToString(" · ")
                if (subtitle.isNotBlank()) {
                    Text(
                        text = subtitle,
                        color = FutFlyColors.secondaryText,
                        style = typography.labelMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = fixtures.size.toString(),
                    color = FutFlyColors.secondaryText,
                    style = typography.labelMedium,
                )
                Spacer(Modifier.width(6.dp))
                // A right-pointing mark when collapsed and a down-pointing one when expanded; the
                // match count stays visible either way.
                val chevron = if (collapsed) "›" else "⌄"
                Text(chevron, color = competition.accent, style = typography.labelMedium)
            }
        }

        // Collapsing removes the match rows from layout; only the header remains.
        if (!collapsed) {
            fixtures.forEachIndexed { index, fixture ->
                if (index > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(FutFlyColors.divider))
                LiveMatchRow(fixture, stale, onFixtureSelected)
            }
        }
    }
}

@Composable
private fun LiveMatchRow(
    fixture: LiveFixture,
    stale: Boolean,
    onFixtureSelected: (LiveFixture) -> Unit,
) {
    // The whole row opens the fixture, with padding inside the touch area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onFixtureSelected(fixture) }
            .padding(start = 12.dp, top = 11.dp, end = 12.dp, bottom = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 58dp column keeps team names aligned across rows, whatever the status or time
        // text width.
        Column(modifier = Modifier.width(58.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(6.dp)
                        .background(
                            if (stale) FutFlyColors.tertiaryText else FutFlyColors.accent,
                            RoundedCornerShape(99.dp),
                        ),
                )
                Spacer(Modifier.width(5.dp))
                Text(
                    text = statusText(fixture),
                    color = if (!stale && fixture.statusShort != "HT") FutFlyColors.accent else FutFlyColors.secondaryText,
                    style = typography.labelMedium,
                )
            }
            Spacer(Modifier.height(3.dp))
            // Kickoff is placed in the device's default zone and formatted as a short localized
            // time for the device locale.
            val timeText = fixture.kickoff.atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(Locale.getDefault()))
            Text(timeText, color = FutFlyColors.secondaryText, style = typography.labelMedium)
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TeamLine(fixture.home.name, fixture.home.logoUrl)
            TeamLine(fixture.away.name, fixture.away.logoUrl)
        }

        // Spacing matches the team column's 7dp, so each score lines up with its team; a missing
        // score shows a dash.
        Column(verticalArrangement = Arrangement.spacedBy(7.dp), horizontalAlignment = Alignment.End) {
            Text(
                text = fixture.homeGoals?.toString() ?: "–",
                color = FutFlyColors.primaryText,
                style = typography.titleMedium,
            )
            Text(
                text = fixture.awayGoals?.toString() ?: "–",
                color = FutFlyColors.primaryText,
                style = typography.titleMedium,
            )
        }
    }
}

@Composable
internal fun TeamLine(name: String, logo: String?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Logo(logo, 20.dp, Icons.Outlined.SportsSoccer)
        Spacer(Modifier.width(8.dp))
        Text(
            text = name,
            color = FutFlyColors.primaryText,
            style = typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// A remote logo, falling back to a neutral icon when there is no URL.
@Composable
internal fun Logo(url: String?, size: Dp, fallback: ImageVector) {
    // Only null selects the fallback icon; a blank string is still passed to AsyncImage.
    if (url != null) {
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.size(size),
            contentScale = ContentScale.Fit,
        )
    } else {
        Icon(
            imageVector = fallback,
            contentDescription = null,
            modifier = Modifier.size(size),
            tint = FutFlyColors.secondaryText,
        )
    }
}

// "67’", "HT", or the provider's short status.
@Composable
private fun statusText(fixture: LiveFixture): String = when {
    fixture.statusShort == "HT" -> "HT"
    fixture.statusShort == "FT" -> "FT"
    fixture.statusShort == "AET" -> "AET"
    fixture.statusShort == "PEN" -> "PEN"
    fixture.elapsed != null -> "${fixture.elapsed}’"
    fixture.statusShort in setOf("1H", "2H", "HT", "ET", "BT", "P", "LIVE") -> stringResource(R.string.status_live_uppercase)
    else -> fixture.statusShort ?: stringResource(R.string.match)
}

/**
 * Message and retry are both optional; each one is drawn only when it is non-null.
 */
@Composable
private fun StateCard(
    icon: ImageVector,
    title: String,
    message: String? = null,
    retry: (() -> Unit)? = null,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is always accent-tinted, whichever state the card describes.
        Icon(icon, contentDescription = null, modifier = Modifier.size(36.dp), tint = FutFlyColors.accent)
        Spacer(Modifier.height(8.dp))
        Text(title, style = typography.titleMedium)
        if (message != null) {
            Text(
                text = message,
                color = FutFlyColors.secondaryText,
                style = typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
        if (retry != null) {
            // Only the retry text is tappable, not the whole card; padding before clickable keeps
            // the top gap out of the touch area.
            Text(
                text = stringResource(R.string.action_retry),
                modifier = Modifier.padding(top = 12.dp).clickable { retry() },
                color = FutFlyColors.accent,
                style = typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}
