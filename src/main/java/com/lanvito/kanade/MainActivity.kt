package com.lanvito.kanade

import android.app.Activity
import android.os.Bundle
import unnamed.AppHelpers
import unnamed.BarSupport
import unnamed.ComposeHost
import unnamed.ComposerScope
import unnamed.HostController
import unnamed.MediaEntry
import unnamed.NavLocals
import unnamed.Navigator
import unnamed.PlayerRef
import unnamed.RecommendModel
import unnamed.Tracker
import unnamed.TrackerLocals
import unnamed.wa4

/**
 * The start: composes the daily recommendation screen with the shell's navigator, host controller,
 * player and tracker provided, and prints it as lines.
 */
class MainActivity : Activity() {
    lateinit var host: ComposeHost
    val navigator = Navigator().apply { backStack.add(ROUTE) }
    val hostController = HostController()
    val playerRef = PlayerRef(wa4())
    val tracker = Tracker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ids = intent.getStringArrayExtra(EXTRA_ITEMS) ?: emptyArray()
        val model = RecommendModel(ids.map { MediaEntry(it) })
        host = ComposeHost(this, mapOf(NavLocals.navigator to navigator, NavLocals.host to hostController,
            BarSupport.playerLocal to playerRef, TrackerLocals.tracker to tracker))
        host.setContent { composer, _ ->
            AppHelpers.DailyRecommendScreen(model, composer as ComposerScope, 0)
            Unit
        }
        host.lines().forEach { println(it) }
    }

    companion object {
        const val EXTRA_ITEMS = "items"
        /** The route of the screen the start shows. */
        const val ROUTE = "daily_recommend"
    }
}
