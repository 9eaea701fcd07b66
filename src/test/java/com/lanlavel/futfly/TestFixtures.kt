package com.lanlavel.futfly

import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.lanlavel.futfly.data.live.LiveFixture
import com.lanlavel.futfly.data.live.LiveLeague
import com.lanlavel.futfly.data.live.LiveTeam
import com.lanlavel.futfly.data.matchdetail.MatchEvent
import java.time.Instant

/** The kickoff the test fixtures default to. */
val testKickoff: Instant = Instant.parse("2026-03-10T12:00:00Z")

/** A Premier League fixture (league 39) between [homeId] and [awayId]; other scores via `copy`. */
fun liveFixture(
    id: Int = 100,
    status: String? = "NS",
    homeGoals: Int? = null,
    awayGoals: Int? = null,
    elapsed: Int? = null,
    kickoff: Instant = testKickoff,
    homeId: Int = 1,
    awayId: Int = 2,
    round: String? = "Regular Season - 10",
    season: Int? = 2025,
) = LiveFixture(
    id, kickoff, status, null, elapsed,
    LiveLeague(39, "Premier League", "England", round, null, season),
    LiveTeam(homeId, "Home", null), LiveTeam(awayId, "Away", null), homeGoals, awayGoals,
)

/** A match event of [type]/[detail] for [teamId] at [elapsed] (+[extra]). */
fun matchEvent(
    elapsed: Int?,
    type: String,
    detail: String = "",
    teamId: Int = 1,
    player: String? = "Player",
    extra: Int? = null,
    playerId: Int? = null,
    assistId: Int? = null,
    comments: String? = null,
) = MatchEvent(elapsed, extra, teamId, player, null, type, detail, comments, playerId = playerId, assistId = assistId)

/** Waits up to 15 s until a node with [text] is shown. */
fun ComposeTestRule.waitFor(text: String) = waitUntil(timeoutMillis = 15_000) {
    // Matches whole texts only, since substring matching is off by default: "Home" does not match
    // "Home FC".
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
}

/** System back; its state change is applied now, not only once Compose's UI dispatcher gets to it. */
fun AndroidComposeTestRule<*, out ComponentActivity>.pressBack() = runOnUiThread {
    // Going through the dispatcher runs registered back callbacks, as a real back press does.
    activity.onBackPressedDispatcher.onBackPressed()
    // Without this, an assertion straight after pressBack can still read the state from before the
    // back press.
    Snapshot.sendApplyNotifications()
}
