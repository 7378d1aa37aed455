/*
 * Wraps Image so an icon is drawn either in its own colors or recolored to one tint.
 */
package com.dordazo.compose.agent.render.foundation

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter

/**
 * Draws [painter] tinted with [tint], or as it is when the tint is unspecified.
 */
@Composable
fun Icon(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
) {
    // Color.Unspecified, the default, gives no color filter; any other color tints every drawn
    // pixel of the painter.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier,
        colorFilter = if (tint.isSpecified) ColorFilter.tint(tint) else null,
    )
}
