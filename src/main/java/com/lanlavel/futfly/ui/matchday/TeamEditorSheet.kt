/*
 * Shows a bottom sheet for editing the favorite teams kept in a FavoritesStore. Saved teams are
 * listed first, each with a remove button, and search results are listed below with an add button.
 * Typed text goes into a local query and is passed to a SearchViewModel, and the sheet renders
 * that model's state. Adds and removes call the store right away, so the Done button and
 * dismissing the sheet have nothing left to save. The row composables share TeamImage, so favorite
 * rows and search rows draw logos the same way.
 */
package com.lanlavel.futfly.ui.matchday

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.favorites.FavoriteTeam
import com.lanlavel.futfly.data.favorites.FavoritesStore
import com.lanlavel.futfly.data.search.SearchRepository
import com.lanlavel.futfly.data.search.SearchTeam
import com.lanlavel.futfly.ui.search.SearchRules
import com.lanlavel.futfly.ui.search.SearchViewModel
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamEditorSheet(
    favorites: FavoritesStore,
    onDismiss: () -> Unit
) {
    // rememberCoroutineScope is cancelled when the sheet leaves composition, so search work
    // started through search.update with this scope cannot outlive the sheet.
    val scope = rememberCoroutineScope()
    // With no keys, remember builds the view model and its repository once, when the sheet enters
    // composition. Recompositions caused by typing reuse the same instance, so the search state is
    // kept while the user types.
    val search = remember { SearchViewModel(SearchRepository(), false) }
    // The query lives here as well as in the view model because it feeds both the text field and
    // the SearchRules.teamsAllowed check below.
    var query by remember { mutableStateOf("") }
    val state = search.state
    // Release the search view model when the sheet leaves composition.
    DisposableEffect(Unit) { onDispose { search.cancel() } }

    // Swiping the sheet away and pressing Done both call onDismiss, so the two ways of closing the
    // sheet behave the same.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = FutFlyColors.matchesBackground) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.matchday_manage_favorites),
                    style = typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.action_done), fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(8.dp))
            TeamEditorSearchField(
                query = query,
                onQueryChange = { query = it; search.update(it, scope) }
            )
            Spacer(Modifier.height(12.dp))

            // Saved teams and search results share one lazy list. The section headers are separate
            // items placed between them.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Text(
                        stringResource(R.string.team_selections_added),
                        style = typography.labelMedium,
                        color = FutFlyColors.secondaryText,
                        modifier = Modifier.padding(bottom = 4.dp)
                    )
                }
                // Each saved row is keyed by its raw team id. Removing a team passes that id to
                // the store.
                items(favorites.teams, key = { it.id }) { team ->
                    FavoriteTeamRow(team = team, onRemove = { favorites.removeTeam(team.id) })
                }
                // When teamsAllowed is false, the whole search section is left out, header
                // included. Any teams still held in state.teams are then not shown.
                if (SearchRules.teamsAllowed(query)) {
                    item {
                        Text(
                            stringResource(R.string.title_search_teams).uppercase(),
                            style = typography.labelMedium,
                            color = FutFlyColors.secondaryText,
                            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
                        )
                    }
                    // The searching line is only added above the results. The results below are
                    // still rendered from whatever state.teams holds while loading.
                    if (state.teamsLoading) {
                        item {
                            Text(
                                stringResource(R.string.stadiums_searching),
                                color = FutFlyColors.secondaryText,
                                style = typography.bodyMedium
                            )
                        }
                    }
                    // The "search-" prefix keeps these keys apart from the saved rows, which
                    // LazyColumn needs because every key must be unique. For example, team 42 can
                    // appear in both sections as key 42 and key "search-42".
                    items(state.teams, key = { "search-${it.id}" }) { team ->
                        SearchTeamRow(
                            team = team,
                            added = team.id in favorites.teamIds,
                            onAdd = { favorites.addTeam(team) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TeamEditorSearchField(query: String, onQueryChange: (String) -> Unit) {
    // The Row draws the white rounded box and its border. The TextField inside it only provides
    // the text input.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .border(1.dp, FutFlyColors.divider, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.Search, contentDescription = null, tint = FutFlyColors.secondaryText, modifier = Modifier.size(19.dp))
        Spacer(Modifier.width(8.dp))
        // All four container and indicator colors are transparent, so the Row's background and
        // border show through instead of the default filled field style.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = { Text(stringResource(R.string.matchday_search_teams_placeholder)) },
            singleLine = true,
            textStyle = typography.bodyMedium,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ),
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
private fun FavoriteTeamRow(team: FavoriteTeam, onRemove: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TeamImage(team.logo)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(team.name, style = typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // The country line is left out when country is null, so the team name sits alone in
            // the row.
            team.country?.let { Text(it, style = typography.labelMedium, color = FutFlyColors.secondaryText) }
        }
        // Only the 24dp close icon is clickable, so a tap elsewhere on the row does not remove the
        // team. The description includes the team name, so each remove button is labeled for its
        // own team.
        Icon(
            Icons.Outlined.Close,
            contentDescription = stringResource(R.string.matchday_remove_team, team.name),
            tint = FutFlyColors.secondaryText,
            modifier = Modifier
                .size(24.dp)
                .clickable(onClick = onRemove)
        )
    }
}

@Composable
private fun SearchTeamRow(team: SearchTeam, added: Boolean, onAdd: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TeamImage(team.logo)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(team.name, style = typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            team.country?.let { Text(it, style = typography.labelMedium, color = FutFlyColors.secondaryText) }
        }
        // Icon, description and tint all switch on the added flag. A team already saved shows an
        // accent checkmark, and the others show a grey add icon.
        Icon(
            imageVector = if (added) Icons.Outlined.CheckCircle else Icons.Outlined.AddCircle,
            contentDescription = stringResource(if (added) R.string.action_added else R.string.action_add),
            tint = if (added) FutFlyColors.accent else FutFlyColors.secondaryText,
            modifier = Modifier
                .size(25.dp)
                .then(if (added) Modifier else Modifier.clickable(onClick = onAdd))
        )
    }
}

@Composable
private fun TeamImage(url: String?) {
    // isNullOrBlank sends null, empty and whitespace-only URLs to the shield placeholder, so
    // AsyncImage is only given a non-blank string.
    if (url.isNullOrBlank()) {
        Icon(Icons.Outlined.Shield, contentDescription = null, tint = FutFlyColors.secondaryText, modifier = Modifier.size(32.dp))
    } else {
        // The placeholder and the image are both 32dp, so the name column lines up the same way
        // whether or not a logo loads.
        AsyncImage(model = url, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.size(32.dp))
    }
}
