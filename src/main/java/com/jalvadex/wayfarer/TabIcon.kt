/*
 * Gives each Tab a Material icon with no content description and shows the tab's enum name as its
 * label. The when has no else branch, so a new Tab entry fails to compile until it gets an icon
 * here.
 */
package com.jalvadex.wayfarer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun TabIcon(tab: Tab) {
    val icon = when (tab) {
        Tab.Hall -> Icons.Filled.Home
        Tab.Journal -> Icons.AutoMirrored.Filled.List
        Tab.Dial -> Icons.Filled.Person
        Tab.Settings -> Icons.Filled.Settings
    }
    Icon(icon, contentDescription = null)
}

@Composable
internal fun TabLabel(tab: Tab) {
    Text(tab.name)
}
