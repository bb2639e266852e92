// Stand-in for androidx.activity.compose.setContent: hands the composable to the activity's
// content property, which the Compose desktop scene of ui-test draws in place of a window.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    // Only stores the composable; AndroidX sets a ComposeView as content.
    this.content = content
}
