/*
 * Renders the settings page as one scrolling column of sections and keeps three state values: the
 * notification permission status, whether the guide replay is open, and whether the
 * live-activities sheet is showing. A lifecycle observer recomputes the permission status on each
 * resume, from the platform and the asked flag in AppSettingsStore. The notifications section
 * picks its action button from that status. Opening the guide swaps the whole page for a pager
 * until it is closed or back is pressed. The private helpers map enum values to string resources
 * and build the shared card, row, switch and divider layouts.
 */
package com.lanlavel.futfly.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lanlavel.futfly.R
import com.lanlavel.futfly.data.settings.AppLanguageSetting
import com.lanlavel.futfly.data.settings.AppSettingsStore
import com.lanlavel.futfly.data.settings.NotificationPreference
import com.lanlavel.futfly.data.settings.NotificationPreferencesStore
import com.lanlavel.futfly.ui.theme.FutFlyColors
import com.lanlavel.futfly.ui.theme.typography
import kotlinx.coroutines.launch

/**
 * Settings, pushed from the Matches tab: the app language, notification permission and alerts,
 * a replay of the guide and the live-activities sheet. [host] asks for the notification permission.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    settings: AppSettingsStore,
    host: Activity,
    onBack: () -> Unit,
) {
    // Keyed on host, so a new Activity instance builds a new store. The switch rows below read
    // enabled and autoStartFavoriteTeams from it when they compose.
    val notifications = remember(host) { NotificationPreferencesStore(host) }
    // Starts as Loading and changes only inside the resume observer below. Adding an observer to a
    // lifecycle that is already resumed replays the events up to ON_RESUME, so the first real
    // status arrives as soon as the effect runs.
    var permission by remember { mutableStateOf(NotificationPermissionStatus.Loading) }
    var guideOpen by remember { mutableStateOf(false) }
    var liveActivitiesOpen by remember { mutableStateOf(false) }

    // The permission can change in the system settings, so it is read again on every resume.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner: if the owner changes, the old effect is disposed and a new observer
    // is added to the new lifecycle. The last expression, RemoveLifecycleObserverOnDispose, is the
    // effect's dispose result.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) permission = notificationPermissionStatus(host, settings)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RemoveLifecycleObserverOnDispose(lifecycleOwner, observer)
    }

    // The guide takes over the whole screen and returns early, so neither the settings column nor
    // the live-activities sheet is composed meanwhile. The resume observer stays registered
    // because its effect is declared before the return. BackHandler makes system back close the
    // guide instead of leaving settings.
    if (guideOpen) {
        BackHandler { guideOpen = false }
        FutFlyGuideReplay(onClose = { guideOpen = false })
        return
    }

    // verticalScroll comes before padding, so the side and bottom insets scroll with the content.
    // spacedBy puts 8dp between every child, including the title and the card that each
    // SettingsSection emits separately.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FutFlyColors.matchesBackground)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                    contentDescription = stringResource(R.string.settings_back),
                    tint = FutFlyColors.primaryText,
                )
            }
            Text(
                text = stringResource(R.string.settings_title),
                color = FutFlyColors.primaryText,
                style = typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
        }

        // One row per AppLanguageSetting entry, in declaration order. Dividers go only between
        // rows, and the check icon marks the row equal to settings.language.
        SettingsSection(R.string.settings_language) {
            AppLanguageSetting.entries.forEachIndexed { index, language ->
                if (index > 0) SettingsDivider()
                SettingsRow(languageLabel(language), { settings.selectLanguage(language) }) {
                    if (settings.language == language) {
                        Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = FutFlyColors.accent)
                    }
                }
            }
        }

        SettingsSection(R.string.settings_notifications) {
            // The status line shows for every state, Loading included, above the optional action
            // button.
            Text(
                text = stringResource(permissionLabel(permission)),
                modifier = Modifier.padding(16.dp),
                color = FutFlyColors.secondaryText,
                style = typography.bodyMedium,
            )
            // Only NotDetermined and Denied get a button. NotDetermined needs SDK 33 or later,
            // because below it granted is always true, so the POST_NOTIFICATIONS request is never
            // made on older systems. The asked flag is set before the request, so on the next
            // resume a refusal maps to Denied rather than NotDetermined.
            when (permission) {
                NotificationPermissionStatus.NotDetermined -> TextButton(
                    onClick = {
                        settings.notificationPermissionAsked = true
                        host.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
                    },
                ) { Text(stringResource(R.string.settings_permission_allow), color = FutFlyColors.accent) }
                // Opens this app's notification page in system settings. Any change made there is
                // picked up by the ON_RESUME read when the user comes back.
                NotificationPermissionStatus.Denied -> TextButton(
                    onClick = {
                        host.startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, host.packageName),
                        )
                    },
                ) { Text(stringResource(R.string.settings_permission_open), color = FutFlyColors.accent) }
                else -> Unit
            }
            // One switch per NotificationPreference entry. Each switch is preceded by a divider
            // because the status text sits above it. A preference missing from the enabled map is
            // shown as on.
            NotificationPreference.entries.forEach { preference ->
                SettingsDivider()
                SettingsSwitch(preferenceLabel(preference), notifications.enabled[preference] ?: true) {
                    notifications.set(preference, it)
                }
            }
            SettingsDivider()
            SettingsSwitch(R.string.settings_auto_start, notifications.autoStartFavoriteTeams) {
                notifications.updateAutoStartFavoriteTeams(it)
            }
        }

        SettingsSection(R.string.settings_more) {
            // Both rows pass an empty trailing slot and only flip local state, so the guide or the
            // sheet appears on the next composition.
            SettingsRow(R.string.settings_guide, { guideOpen = true }) {}
            SettingsDivider()
            SettingsRow(R.string.settings_live_activities, { liveActivitiesOpen = true }) {}
        }
    }

    // Composed after the column, so the sheet sits over it. Any dismissal clears the flag, and the
    // sheet's body comes from LiveActivitiesSheet.emptyContent.
    if (liveActivitiesOpen) {
        ModalBottomSheet(
            onDismissRequest = { liveActivitiesOpen = false },
            containerColor = FutFlyColors.matchesBackground,
            content = LiveActivitiesSheet.emptyContent,
        )
    }
}

/** The guide again, one [GuidePage] at a time; next on the last page calls [onClose]. */
@Composable
private fun FutFlyGuideReplay(onClose: () -> Unit) {
    // The page count comes from GuidePage.entries, so a new page needs a new entry and its
    // guideTexts branch.
    val pager = rememberPagerState { GuidePage.entries.size }
    // Page changes are suspend calls, so the buttons launch them in this scope, which is tied to
    // the replay's composition.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FutFlyColors.matchesBackground)
            .statusBarsPadding()
            .padding(16.dp),
    ) {
        // weight(1f) lets the pager fill the height left over after the button row.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { index ->
            val (title, body) = guideTexts(GuidePage.entries[index])
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(title), style = typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(stringResource(body), color = FutFlyColors.secondaryText, style = typography.bodyMedium)
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Disabled on the first page, so the previous-page block is never launched from page
            // 0.
            TextButton(
                onClick = { scope.launch(block = GuidePreviousPage(pager)) },
                enabled = pager.currentPage > 0,
            ) { Text(stringResource(R.string.settings_guide_back)) }
            // currentPage is read at click time and passed by value into the launched block,
            // together with onClose and the pager.
            TextButton(
                onClick = {
                    scope.launch(
                        block = GuideNextPageOrClose(pager.currentPage, onClose, pager),
                    )
                },
            ) {
                // Recomputed from currentPage on each composition, so the label switches to Done
                // once the pager reaches lastIndex.
                val last = pager.currentPage == GuidePage.entries.lastIndex
                Text(
                    stringResource(if (last) R.string.action_done else R.string.settings_guide_next),
                    color = FutFlyColors.accent,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** A titled white card holding a group of rows. */
@Composable
private fun SettingsSection(@StringRes title: Int, content: @Composable ColumnScope.() -> Unit) {
    // The title is emitted outside the card Column, so it is a direct child of the caller's
    // layout. It gets that layout's spacing on top of its own 12dp top padding.
    Text(
        text = stringResource(title),
        modifier = Modifier.padding(top = 12.dp, start = 4.dp),
        color = FutFlyColors.secondaryText,
        style = typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
    // The rounded shape is applied only to the background, with no clip, so child content is not
    // cut to the corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FutFlyColors.cardSurface, RoundedCornerShape(14.dp)),
        content = content,
    )
}

/** A tappable row with a label and [trailing] content at its end. */
@Composable
private fun SettingsRow(@StringRes label: Int, onClick: () -> Unit, trailing: @Composable () -> Unit) {
    // clickable precedes height and padding, so the whole 52dp row, side padding included, is the
    // tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .height(52.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label the remaining width and pushes the trailing content to the
        // end.
        Text(stringResource(label), Modifier.weight(1f), color = FutFlyColors.primaryText, style = typography.bodyLarge)
        trailing()
    }
}

/** A row whose label and switch toggle [checked] together. */
@Composable
private fun SettingsSwitch(@StringRes label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The row is the single toggle target. toggleable calls onChange with the inverse of checked
    // and exposes the row as one Switch for accessibility.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange)
            .height(52.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(label), Modifier.weight(1f), color = FutFlyColors.primaryText, style = typography.bodyLarge)
        // onCheckedChange is null, so the switch only draws the state and takes no taps of its
        // own; the row handles them.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedTrackColor = FutFlyColors.accent),
        )
    }
}

/** A hairline between rows of a section. */
@Composable
private fun SettingsDivider() {
    // Indented 16dp to line up with the row text.
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp), color = FutFlyColors.divider)
}

/** Enabled once posting is allowed; not determined until the user has been asked; denied otherwise. */
private fun notificationPermissionStatus(host: Activity, settings: AppSettingsStore): NotificationPermissionStatus {
    // Below API 33 there is no runtime notification permission. It counts as granted there, and
    // only the system notification switch decides the result.
    val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        host.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    return when {
        // A granted permission is not enough on its own: notifications can still be off for the
        // app, and that case falls through to Denied.
        granted && NotificationManagerCompat.from(host).areNotificationsEnabled() -> NotificationPermissionStatus.Enabled
        // Trace on API 34: not granted, never asked and no rationale gives NotDetermined. Once the
        // asked flag is set, or the system would show a rationale after a first refusal, the same
        // not-granted state gives Denied.
        !granted && !settings.notificationPermissionAsked && !host.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) ->
            NotificationPermissionStatus.NotDetermined
        else -> NotificationPermissionStatus.Denied
    }
}

/**
 * The when covers every NotificationPermissionStatus value with no else, so a new status will not
 * compile until it gets a label here.
 */
@StringRes
private fun permissionLabel(status: NotificationPermissionStatus): Int = when (status) {
    NotificationPermissionStatus.Loading -> R.string.settings_permission_loading
    NotificationPermissionStatus.NotDetermined -> R.string.settings_permission_not_determined
    NotificationPermissionStatus.Denied -> R.string.settings_permission_denied
    NotificationPermissionStatus.Enabled -> R.string.settings_permission_enabled
}

/**
 * Same exhaustive mapping: a new AppLanguageSetting entry needs its own label branch.
 */
@StringRes
private fun languageLabel(language: AppLanguageSetting): Int = when (language) {
    AppLanguageSetting.System -> R.string.settings_language_system
    AppLanguageSetting.Turkish -> R.string.settings_language_turkish
    AppLanguageSetting.English -> R.string.settings_language_english
    AppLanguageSetting.Spanish -> R.string.settings_language_spanish
}

/**
 * Exhaustive as well: a new NotificationPreference entry needs a label before it can appear as a
 * switch.
 */
@StringRes
private fun preferenceLabel(preference: NotificationPreference): Int = when (preference) {
    NotificationPreference.MatchStart -> R.string.settings_notify_match_start
    NotificationPreference.Lineups -> R.string.settings_notify_lineups
    NotificationPreference.Goals -> R.string.settings_notify_goals
    NotificationPreference.RedCards -> R.string.settings_notify_red_cards
    NotificationPreference.HalfTime -> R.string.settings_notify_half_time
    NotificationPreference.SecondHalfStart -> R.string.settings_notify_second_half_start
    NotificationPreference.FullTime -> R.string.settings_notify_full_time
}

/** Title and text of a guide page. */
private fun guideTexts(page: GuidePage): Pair<Int, Int> = when (page) {
    // Each pair is (title, body), which FutFlyGuideReplay destructures in that order.
    GuidePage.Matches -> R.string.guide_matches_title to R.string.guide_matches_body
    GuidePage.Live -> R.string.guide_live_title to R.string.guide_live_body
    GuidePage.Settings -> R.string.guide_settings_title to R.string.guide_settings_body
    GuidePage.Matchday -> R.string.guide_matchday_title to R.string.guide_matchday_body
}
