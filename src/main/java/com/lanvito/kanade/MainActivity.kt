package com.lanvito.kanade

import android.app.Activity
import android.os.Bundle
import unnamed.AppHelpers
import unnamed.ComposeHost
import unnamed.ComposerScope
import unnamed.Fn2
import unnamed.MediaEntry
import unnamed.RecommendModel
import unnamed.UnitValue

/** The start: composes the daily recommendation screen and prints it as lines. */
class MainActivity : Activity() {
    lateinit var host: ComposeHost

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ids = intent.getStringArrayExtra(EXTRA_ITEMS) ?: emptyArray()
        val model = RecommendModel(ids.map { MediaEntry(it) })
        host = ComposeHost(this)
        host.setContent(Fn2 { composer, _ ->
            AppHelpers.DailyRecommendScreen(model, composer as ComposerScope, 0)
            UnitValue.INSTANCE
        })
        host.lines().forEach { println(it) }
    }

    companion object {
        const val EXTRA_ITEMS = "items"
    }
}
