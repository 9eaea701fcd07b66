/*
 * Renders the search tab. A `SearchViewModel` is remembered for the screen's lifetime, the query
 * text field reads and writes its state, and the list below picks its contents from that state.
 * The list shows one of three things: a discovery card for a blank query, a minimum-length hint
 * when `SearchRules` rejects team search, or team and player sections followed by an optional
 * no-results card. Edits and clears pass the composition's coroutine scope into the view model.
 * When the screen leaves composition, the dispose handler from `CancelSearchOnDispose` runs. The
 * private composables below draw the field, cards, rows, images and loading indicators.
 */
package com.lanlavel.futfly.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.search.SearchPlayer
import com.lanlavel.futfly.data.search.SearchRepository
import com.lanlavel.futfly.data.search.SearchTeam
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

/**
 * Selecting a team passes the whole `SearchTeam` to `onTeamSelected`, while selecting a player
 * passes only `player.id`. Both callbacks default to no-ops, so the screen can be shown without
 * navigation wired up.
 */
@Composable
fun SearchScreen(
    onTeamSelected: (SearchTeam) -> Unit = {},
    onPlayerSelected: (Int) -> Unit = {},
) {
    // This scope is cancelled when `SearchScreen` leaves composition. It is passed to `update` and
    // `clear` so the view model can run work inside it.
    val scope = rememberCoroutineScope()
    // `remember` without keys keeps one view model and repository across recompositions at this
    // call site. It does not keep them once the call site leaves composition, so returning to the
    // screen starts with a new instance.
    val viewModel = remember { SearchViewModel(SearchRepository()) }
    // Keyed on `Unit`, the effect runs once when the screen enters composition. The block must
    // return a `DisposableEffectResult`, and the one returned by `CancelSearchOnDispose` is what
    // runs on disposal.
    DisposableEffect(Unit) {
        CancelSearchOnDispose(viewModel)
    }
    // Every branch below reads from this single `state` value, so one recomposition draws a
    // consistent query, result lists and loading flags.
    val state = viewModel.state

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FutFlyColors.matchesBackground)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.tab_search),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.dp, bottom = 14.dp),
            color = FutFlyColors.primaryText,
            style = typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        // The field is controlled: it shows `state.query` rather than a local buffer, so typed
        // text appears only as `update` reflects it back into state.
        SearchField(
            query = state.query,
            onQueryChange = { value -> viewModel.update(value, scope) },
            onClear = { viewModel.clear(scope) },
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // Branch order matters. A blank query, including whitespace only such as "  ", always
            // shows the discovery card before `SearchRules` is consulted.
            when {
                state.query.isBlank() -> item { SearchDiscoveryCard() }
                !SearchRules.teamsAllowed(state.query) -> item {
                    SearchStateCard(
                        title = stringResource(R.string.search),
                        message = stringResource(R.string.search_teams_minimum_hint),
                    )
                }
                else -> {
                    // The section appears during loading even with no teams yet, so its header is
                    // visible while the first fetch runs.
                    if (state.teams.isNotEmpty() || state.teamsLoading) {
                        item {
                            SearchResultSection(title = stringResource(R.string.search_teams)) {
                                // The spinner replaces rows only when no teams exist yet. If
                                // `teamsLoading` is true but older teams are still in the list,
                                // those rows stay visible instead.
                                if (state.teamsLoading && state.teams.isEmpty()) {
                                    SearchLoading(message = stringResource(R.string.searching_teams))
                                } else {
                                    // A divider is placed before every row except the first, so 3
                                    // teams give row, divider, row, divider, row.
                                    state.teams.forEachIndexed { index, team ->
                                        if (index > 0) {
                                            SearchRowDivider()
                                        }
                                        TeamResultRow(team = team) { onTeamSelected(team) }
                                    }
                                }
                            }
                        }
                    }
                    // Players need `playersAllowed` in addition to results or loading. A query
                    // that passes the team rule but fails this one shows only the teams section.
                    if (
                        SearchRules.playersAllowed(state.query) &&
                        (state.players.isNotEmpty() || state.playersLoading)
                    ) {
                        item {
                            SearchResultSection(title = stringResource(R.string.search_players)) {
                                if (state.playersLoading && state.players.isEmpty()) {
                                    SearchLoading(message = stringResource(R.string.searching_players))
                                } else {
                                    state.players.forEachIndexed { index, player ->
                                        if (index > 0) {
                                            SearchRowDivider()
                                        }
                                        PlayerResultRow(player = player) { onPlayerSelected(player.id) }
                                    }
                                }
                            }
                        }
                    }
                    // Whether to show the empty card is left entirely to
                    // `SearchRules.shouldShowEmpty`, which receives both lists and both loading
                    // flags.
                    if (SearchRules.shouldShowEmpty(
                            teams = state.teams,
                            players = state.players,
                            teamsLoading = state.teamsLoading,
                            playersLoading = state.playersLoading,
                        )
                    ) {
                        item {
                            SearchStateCard(
                                title = stringResource(R.string.no_results),
                                message = stringResource(R.string.no_results_description),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Modifier order shapes the pill. The first horizontal padding is an outer margin from the screen
 * edge; the background and border come next; the second padding insets the icon and text inside
 * the rounded 12dp outline.
 */
@Composable
private fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    onClear: () -> Unit,
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .height(46.dp)
            .background(FutFlyColors.elevatedBackground, RoundedCornerShape(12.dp))
            .border(1.dp, FutFlyColors.border, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = FutFlyColors.secondaryText,
        )
        Spacer(modifier = Modifier.width(8.dp))
        // `weight(1f)` lets the text field take all width left after the icon and spacer. The
        // transparent colours let the row's own background and border show through.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            textStyle = typography.bodyMedium,
            placeholder = { Text(stringResource(R.string.search_placeholder)) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )
        // The clear icon is composed only while the query has at least one character. Tapping it
        // calls `onClear`, which `SearchScreen` routes to `viewModel.clear`.
        if (query.isNotEmpty()) {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = null,
                modifier = Modifier.clickable(onClick = onClear),
                tint = FutFlyColors.secondaryText,
            )
        }
    }
}

/**
 * Shown only for a blank query, this card explains what can be searched. The minimums 2 and 4 are
 * literals here and are not read from `SearchRules`, so changing the rules does not change this
 * text.
 */
@Composable
private fun SearchDiscoveryCard() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .padding(16.dp),
    ) {
        Text(
            text = stringResource(R.string.search_teams_players),
            style = typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = stringResource(R.string.search_examples),
            color = FutFlyColors.secondaryText,
            style = typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            SearchCapability(
                icon = Icons.Outlined.Shield,
                title = stringResource(R.string.search_team),
                minimumCharacters = 2,
                modifier = Modifier.weight(1f),
            )
            // This 1dp-wide, 36dp-tall box acts as a vertical rule between the two weighted halves
            // of the row.
            Box(
                modifier = Modifier
                    .height(36.dp)
                    .width(1.dp)
                    .background(FutFlyColors.divider)
            )
            SearchCapability(
                icon = Icons.Outlined.Person,
                title = stringResource(R.string.search_player),
                minimumCharacters = 4,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Draws one labelled capability with an icon badge and a minimum-length line. The caller's
 * `modifier` carries the weight that splits the row evenly.
 */
@Composable
private fun SearchCapability(
    icon: ImageVector,
    title: String,
    minimumCharacters: Int,
    modifier: Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 99dp corner radius on a 28dp box exceeds half its side, so the badge is drawn as a
        // circle.
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(FutFlyColors.accentSoft, RoundedCornerShape(99.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FutFlyColors.accent,
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Column {
            Text(
                text = title,
                style = typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // `minimumCharacters` is passed as the format argument of the
            // `search_minimum_characters` string resource.
            Text(
                text = stringResource(R.string.search_minimum_characters, minimumCharacters),
                color = FutFlyColors.secondaryText,
                style = typography.labelMedium,
            )
        }
    }
}

/**
 * Wraps a titled group of rows. The title sits above a full-width rounded card, 8dp apart, and
 * `content` is drawn inside the card's column.
 */
@Composable
private fun SearchResultSection(
    title: String,
    content: @Composable () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title,
            style = typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp)),
        ) {
            content()
        }
    }
}

/**
 * The 66dp start inset equals the row padding, image and spacer widths: 14 + 40 + 12. This lines
 * the divider up with the text column instead of the image.
 */
@Composable
private fun SearchRowDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 66.dp)
            .height(1.dp)
            .background(FutFlyColors.divider)
    )
}

/**
 * The whole row is clickable. `clickable` comes before the padding, so the touch target includes
 * the 14dp padding.
 */
@Composable
private fun TeamResultRow(
    team: SearchTeam,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SearchEntityImage(url = team.logo, fallback = Icons.Outlined.Shield)
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(
                text = team.name,
                style = typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = listOfNotNull(team.country, team.venue).joinToString(" · "),
                color = FutFlyColors.secondaryText,
                style = typography.labelMedium,
            )
        }
    }
}

/**
 * Mirrors `TeamResultRow` but for players, with a person fallback icon and a subtitle built from
 * nationality and age.
 */
@Composable
private fun PlayerResultRow(
    player: SearchPlayer,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SearchEntityImage(url = player.photo, fallback = Icons.Outlined.Person)
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(
                text = player.name,
                style = typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = listOfNotNull(
                    player.nationality,
                    player.age?.let { stringResource(R.string.search_age, it) },
                ).joinToString(" · "),
                color = FutFlyColors.secondaryText,
                style = typography.labelMedium,
            )
        }
    }
}

/**
 * Both branches use 40dp, so rows keep the same text alignment whether or not a picture URL
 * exists. A null URL shows the tinted fallback vector instead of loading an image.
 */
@Composable
private fun SearchEntityImage(
    url: String?,
    fallback: ImageVector,
) {
    if (url != null) {
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            contentScale = ContentScale.Fit,
        )
    } else {
        Icon(
            imageVector = fallback,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = FutFlyColors.secondaryText,
        )
    }
}

/**
 * Pairs a small 18dp spinner with a message. It is used inside result sections while the first
 * results for that section are loading.
 */
@Composable
private fun SearchLoading(message: String) {
    Row(
        modifier = Modifier.padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp,
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(message)
    }
}

/**
 * Shared by the minimum-length hint and the no-results message. Both draw a centred title and a
 * secondary-coloured message on the same rounded card surface as the result sections.
 */
@Composable
private fun SearchStateCard(
    title: String,
    message: String,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = typography.titleMedium,
        )
        Text(
            text = message,
            color = FutFlyColors.secondaryText,
            style = typography.bodyMedium,
        )
    }
}
