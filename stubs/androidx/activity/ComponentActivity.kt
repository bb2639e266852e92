// Stand-in for androidx.activity.ComponentActivity, which no registry reachable here serves: an
// Activity that keeps the composable handed to setContent, for the Compose desktop scene to draw.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    /**
     * Not in AndroidX; holds what setContent receives.
     */
    var content: (@Composable () -> Unit)? = null
}
