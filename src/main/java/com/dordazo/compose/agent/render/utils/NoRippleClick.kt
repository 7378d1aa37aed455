package com.dordazo.compose.agent.render.utils

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/**
 * Clickable with no indication drawn on press.
 */
fun Modifier.noRippleClick(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)
