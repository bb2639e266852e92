/*
 * Builds the content and state stores, logs any content load errors under the "Wayfarer" tag, and
 * sets WayfarerApp as the Compose content with a clock reading System.currentTimeMillis.
 */
package com.jalvadex.wayfarer

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = ContentStore(this)
        val store = StateStore(this)
        content.loadErrors.forEach { Log.w("Wayfarer", it) }
        setContent {
            MaterialTheme {
                WayfarerApp(content, store, Clock { System.currentTimeMillis() })
            }
        }
    }
}
