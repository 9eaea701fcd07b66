/*
 * Shows the user's league list and, in edit mode, a provider search for adding leagues plus
 * controls to move, remove or reset them. The list lives in a ManagedLeagueCatalogStore backed by
 * the app's settings preferences and seeded with the curated defaults, and every edit reaches it
 * through change. Search runs in a LaunchedEffect that restarts on any change of query, retry
 * counter or edit flag. Outside edit mode, tapping a league converts it with toDetailLeague and
 * hands it to the caller.
 */
package com.lanlavel.futfly.ui.leagues

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.leagues.LeagueSearchRepository
import com.lanlavel.futfly.data.leagues.ManagedLeague
import com.lanlavel.futfly.data.leagues.ManagedLeagueCatalogStore
import com.lanlavel.futfly.data.leagues.ProviderLeague
import com.lanlavel.futfly.data.leagues.SharedPreferencesManagedLeaguePreferences
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/** The curated leagues, in the order `LiveRules` ranks them; the catalogue's defaults. */
private val curatedLeagues = listOf(
    CuratedLeague(2, "UEFA Champions League", "World"),
    CuratedLeague(3, "UEFA Europa League", "World"),
    CuratedLeague(848, "UEFA Conference League", "World"),
    CuratedLeague(39, "Premier League", "England"),
    CuratedLeague(140, "La Liga", "Spain"),
    CuratedLeague(135, "Serie A", "Italy"),
    CuratedLeague(78, "Bundesliga", "Germany"),
    CuratedLeague(61, "Ligue 1", "France"),
    CuratedLeague(203, "Süper Lig", "Turkey"),
    CuratedLeague(253, "Major League Soccer", "USA", calendar = true),
    CuratedLeague(307, "Pro League", "Saudi-Arabia"),
    CuratedLeague(98, "J1 League", "Japan", calendar = true),
)

/** The detail target of a stored league: its stored season, else the curated season year. */
private fun ManagedLeague.toDetailLeague(): LeagueDetailLeague {
    // The curated entry is looked up by id; a league with no curated entry falls back to its own
    // fields.
    val curated = curatedLeagues.firstOrNull { it.id == id }
    // A stored season wins; otherwise a temporary CuratedLeague built from this league's own name,
    // country and calendar supplies seasonYear, so a league that is not curated still gets a year.
    val seasonYear = season ?: (curated ?: CuratedLeague(id, name, country, calendar)).seasonYear
    // The stored logo is preferred; the curated logo fills in only when the stored one is null.
    return LeagueDetailLeague(id, name, country, logo ?: curated?.logo, seasonYear, calendar)
}

/**
 * Leagues tab: the user's managed league catalogue in its stored order. A tap opens the league;
 * edit mode searches the provider's leagues to add one, and removes, moves or resets them.
 */
@Composable
fun LeaguesScreen(onLeagueSelected: (LeagueDetailLeague) -> Unit) {
    val context = LocalContext.current
    // Keyed on the context, so a new context builds a new store; the curated leagues, with no
    // stored season, are its defaults.
    val store = remember(context) {
        ManagedLeagueCatalogStore(
            SharedPreferencesManagedLeaguePreferences(
                context.applicationContext.getSharedPreferences("futfly_settings", Context.MODE_PRIVATE),
            ),
            curatedLeagues.map { ManagedLeague(it.id, it.name, it.country, it.logo, null, it.calendar) },
        )
    }
    val repository = remember { LeagueSearchRepository() }
    // Read once from the store; afterwards only change updates it.
    var leagues by remember { mutableStateOf(store.leagues()) }
    // Edit mode and query are saveable and survive recreation; results, flags and the retry
    // counter are not, and start over empty.
    var editing by rememberSaveable { mutableStateOf(false) }
    var query by rememberSaveable { mutableStateOf("") }
    // Bumping this counter is the retry: it restarts the search effect with the same query.
    var attempt by remember { mutableIntStateOf(0) }
    var results by remember { mutableStateOf(emptyList<ProviderLeague>()) }
    var searching by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }

    // Every change persists through the store, then the list is re-read from it.
    fun change(action: ManagedLeagueCatalogStore.() -> Unit) {
        // The action runs with the store as its receiver, e.g. change { remove(id) } calls the
        // store's remove.
        store.action()
        leagues = store.leagues()
    }

    // Debounced provider search; a new query or a retry cancels the previous one.
    LaunchedEffect(query, attempt, editing) {
        // State is reset first, so the results and errors of an earlier query are cleared.
        results = emptyList()
        failed = false
        // Outside edit mode or with a blank query nothing is searched, and the list stays empty.
        searching = editing && query.isNotBlank()
        if (!searching) return@LaunchedEffect
        // A 300 ms debounce: typing within this window cancels the effect during the delay, so no
        // request is sent.
        delay(300)
        try {
            // The query is trimmed, e.g. " liga " searches "liga"; trimming happens only after the
            // blank check above.
            results = repository.search(query.trim())
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so a superseded search ends instead of being reported as a
            // failure.
            throw e
        } catch (e: Exception) {
            // Any other exception becomes the error row with retry, and results stay empty.
            failed = true
        }
        searching = false
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(FutFlyColors.matchesBackground)
            .statusBarsPadding(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.tab_leagues),
                    modifier = Modifier.weight(1f),
                    color = FutFlyColors.primaryText,
                    style = typography.displaySmall,
                )
                // Toggling edit mode also restarts the search effect, which clears the results
                // when leaving.
                LinkText(stringResource(if (editing) R.string.action_done else R.string.leagues_edit)) {
                    editing = !editing
                }
            }
        }
        if (editing) {
            // The field writes straight into query, which keys the search effect.
            item { LeagueSearchField(query, { query = it }) }
            when {
                // At most one state line: a spinner while searching, else the error with retry,
                // else a no-results note for a non-blank query.
                searching -> item { StateText(stringResource(R.string.stadiums_searching), loading = true) }
                failed -> item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        StateText(stringResource(R.string.leagues_search_error), Modifier.weight(1f))
                        LinkText(stringResource(R.string.action_retry)) { attempt++ }
                    }
                }
                query.isNotBlank() && results.isEmpty() -> item {
                    StateText(stringResource(R.string.no_results_description))
                }
            }
            // String keys with a "result-" prefix, kept apart from the Int ids that key the league
            // rows below.
            itemsIndexed(results, key = { _, result -> "result-${result.id}" }) { _, result ->
                val added = leagues.any { it.id == result.id }
                // A result already in the list, matched by id, shows a label that does nothing
                // when tapped; a missing country becomes blank, and LeagueRow then hides it.
                LeagueRow(result.logo, result.name, result.country.orEmpty(), null) {
                    LinkText(stringResource(if (added) R.string.action_added else R.string.action_add)) {
                        if (!added) {
                            change {
                                // The provider's season and calendar flag are stored with the
                                // league, so toDetailLeague later prefers this season.
                                add(ManagedLeague(result.id, result.name, result.country.orEmpty(), result.logo, result.season, result.calendar))
                            }
                        }
                    }
                }
            }
        }
        // League rows are keyed by id, and the store's order is the display order.
        itemsIndexed(leagues, key = { _, league -> league.id }) { index, league ->
            val detail = league.toDetailLeague()
            LeagueRow(
                logo = detail.logoUrl,
                name = league.name,
                country = league.country,
                season = LeagueDetailRules.seasonText(detail, false),
                onClick = { if (!editing) onLeagueSelected(detail) },
            ) {
                // Move and remove controls appear only while editing, and row taps are ignored
                // then.
                if (editing) {
                    // Up is disabled on the first row and down on the last, so move is never given
                    // an index outside the list.
                    EditIcon(Icons.Outlined.KeyboardArrowUp, stringResource(R.string.leagues_move_up, league.name), index > 0) {
                        change { move(index, index - 1) }
                    }
                    EditIcon(Icons.Outlined.KeyboardArrowDown, stringResource(R.string.leagues_move_down, league.name), index < leagues.lastIndex) {
                        change { move(index, index + 1) }
                    }
                    // Remove is always enabled, even for the last remaining league.
                    EditIcon(Icons.Outlined.Close, stringResource(R.string.matchday_remove_team, league.name), true) {
                        change { remove(league.id) }
                    }
                }
            }
        }
        if (editing) {
            // Reset goes through change like every other edit, so the list re-reads whatever the
            // store holds afterwards.
            item { LinkText(stringResource(R.string.leagues_reset)) { change { reset() } } }
        }
    }
}

/** One league row: logo, name and "country · season", with trailing [actions]. */
@Composable
private fun LeagueRow(
    logo: String?,
    name: String,
    country: String,
    season: String?,
    onClick: (() -> Unit)? = null,
    actions: @Composable () -> Unit,
) {
    // Clickable only with a handler; search results pass none, so only the league rows respond to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp))
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(model = logo, contentDescription = null, modifier = Modifier.size(36.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(text = name, style = typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // A blank country is dropped and a null season left out, e.g. country "Spain" with no
            // season shows just "Spain".
            Text(
                text = listOfNotNull(country.takeIf { it.isNotBlank() }, season).joinToString(" · "),
                color = FutFlyColors.secondaryText,
                style = typography.labelMedium,
            )
        }
        actions()
    }
}

/** The provider league search field, styled like the Search tab's. */
@Composable
private fun LeagueSearchField(query: String, onQueryChange: (String) -> Unit) {
    // Fixed 46 dp height; the background and border share one 12 dp shape and are drawn before the
    // inner padding.
    Row(
        modifier = Modifier
            .height(46.dp)
            .background(FutFlyColors.elevatedBackground, RoundedCornerShape(12.dp))
            .border(1.dp, FutFlyColors.border, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Search, null, Modifier.size(19.dp), tint = FutFlyColors.secondaryText)
        // Indicator and container colors are transparent, so only the surrounding row's background
        // and border show.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            textStyle = typography.bodyMedium,
            placeholder = { Text(stringResource(R.string.leagues_search_placeholder)) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )
    }
}

/** A tappable accent label. */
@Composable
internal fun LinkText(text: String, onClick: () -> Unit) {
    // Internal so LeagueDetailScreen can use it for its retry links; padding after clickable makes
    // the padded area tappable too.
    Text(
        text = text,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(8.dp),
        color = FutFlyColors.accent,
        style = typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

/** An edit-mode icon button; disabled ones are dimmed. */
@Composable
private fun EditIcon(icon: ImageVector, description: String, enabled: Boolean, onClick: () -> Unit) {
    // Padding comes after clickable, so the 4 dp margin around the 22 dp icon is part of the touch
    // area.
    Icon(
        imageVector = icon,
        contentDescription = description,
        modifier = Modifier
            .clickable(enabled = enabled, onClick = onClick)
            .padding(4.dp)
            .size(22.dp),
        tint = if (enabled) FutFlyColors.secondaryText else FutFlyColors.tertiaryText,
    )
}

/** A search state line, with a spinner while [loading]. */
@Composable
private fun StateText(message: String, modifier: Modifier = Modifier, loading: Boolean = false) {
    // Padding is added after the caller's modifier, so a weight passed in still applies to the
    // row.
    Row(modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        }
        Text(text = message, color = FutFlyColors.secondaryText, style = typography.bodyMedium)
    }
}
