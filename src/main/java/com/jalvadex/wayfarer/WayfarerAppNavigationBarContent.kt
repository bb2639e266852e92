/*
 * Renders one navigation bar item per Tab entry into the caller's RowScope; the shared tab state
 * marks the selected item, and each click writes its tab back to that state.
 */
package com.jalvadex.wayfarer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class WayfarerAppNavigationBarContent(
    private val tab: MutableState<Tab>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Items appear in the order of Tab.entries.
        Tab.entries.forEach { item ->
            scope.NavigationBarItem(
                selected = tab.value == item,
                onClick = { tab.value = item },
                icon = { TabIcon(item) },
                label = { TabLabel(item) },
            )
        }
    }
}
