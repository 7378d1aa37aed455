/*
 * Defines the colors, text styles, shapes and expand icons the components draw with, each held in
 * a static composition local whose factory supplies a default. AgentRenderTheme reads the current
 * values, so a caller overrides a group by providing a new instance of its data class over its
 * content. The Markdown colors and typography travel in the same objects.
 */
package com.dordazo.compose.agent.render.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mikepenz.markdown.model.DefaultMarkdownColors
import com.mikepenz.markdown.model.DefaultMarkdownTypography
import com.mikepenz.markdown.model.MarkdownColors
import com.mikepenz.markdown.model.MarkdownTypography
import com.mikepenz.markdown.model.markdownAlertColors
import org.jetbrains.skia.Image

/**
 * AgentToolCall uses content for main text, contentVariant for secondary text and the card tint,
 * and error for failures.
 */
data class AgentColorScheme(
    val content: Color,
    val contentVariant: Color,
    val error: Color,
    val humanInputContainer: Color,
    val markdownColors: MarkdownColors,
)

data class AgentTypography(
    val content: TextStyle,
    val markdownTypography: MarkdownTypography,
)

data class AgentShapes(
    val small: Shape,
    val medium: Shape,
)

data class AgentIconsProvider(
    val expandLessIcon: Painter,
    val expandMoreIcon: Painter,
)

// Dark text on a light window.
private val defaultContent = Color(0xFF1F1F1F)
private val defaultContentVariant = Color(0xFF5F6368)

/**
 * Base 14 sp style; the code, quote and heading styles below are copies of it, so changing it
 * moves them all.
 */
private val defaultText = TextStyle(color = defaultContent, fontSize = 14.sp)
private val defaultCode = defaultText.copy(fontSize = 13.sp, fontFamily = FontFamily.Monospace)

/**
 * Bold copy of the base style at the given size; for example, heading(24) gives h1 at 24 sp bold
 * in the default content color.
 */
private fun heading(fontSize: Int) = defaultText.copy(fontSize = fontSize.sp, fontWeight = FontWeight.Bold)

/**
 * Reads a classpath resource relative to AgentIconsProvider's class and decodes it with Skia; a
 * missing resource makes the !! throw when the icons default is first read.
 */
private fun loadIcon(name: String): Painter {
    val bytes = AgentIconsProvider::class.java.getResourceAsStream(name)!!.use { it.readBytes() }
    return BitmapPainter(Image.makeFromEncoded(bytes).toComposeImageBitmap())
}

// Composition locals holding the defaults; a caller provides its own values through them.
val LocalAgentColorScheme = staticCompositionLocalOf {
    // Static locals do not track readers: providing a different value recomposes everything below
    // it, which suits values that rarely change.
    AgentColorScheme(
        content = defaultContent,
        contentVariant = defaultContentVariant,
        error = Color(0xFFC62828),
        humanInputContainer = Color(0xFFE3EAF5),
        markdownColors = DefaultMarkdownColors(
            text = defaultContent,
            codeBackground = Color(0xFFF1F3F4),
            inlineCodeBackground = Color(0xFFF1F3F4),
            dividerColor = Color(0xFFDADCE0),
            tableBackground = Color(0xFFF8F9FA),
            alert = markdownAlertColors(),
        ),
    )
}

val LocalAgentTypography = staticCompositionLocalOf {
    AgentTypography(
        content = defaultText,
        markdownTypography = DefaultMarkdownTypography(
            h1 = heading(24),
            h2 = heading(21),
            h3 = heading(18),
            h4 = heading(16),
            h5 = heading(15),
            h6 = heading(14),
            text = defaultText,
            code = defaultCode,
            inlineCode = defaultCode,
            quote = defaultText.copy(color = defaultContentVariant),
            paragraph = defaultText,
            ordered = defaultText,
            bullet = defaultText,
            list = defaultText,
            textLink = TextLinkStyles(),
            table = defaultText,
        ),
    )
}

val LocalAgentShapes = staticCompositionLocalOf {
    AgentShapes(small = RoundedCornerShape(4.dp), medium = RoundedCornerShape(12.dp))
}

val LocalAgentIconsProvider = staticCompositionLocalOf {
    // The factory runs only when a read finds no provided value, so these files are loaded only if
    // no icons provider is given.
    AgentIconsProvider(
        expandLessIcon = loadIcon("expand_less.png"),
        expandMoreIcon = loadIcon("expand_more.png"),
    )
}

/**
 * The values every component draws with, read from the composition locals above.
 */
object AgentRenderTheme {
    /**
     * Read-only composable getters: they only read the composition local and add no group of their
     * own.
     */
    val colorScheme: AgentColorScheme
        @Composable @ReadOnlyComposable get() = LocalAgentColorScheme.current

    val typography: AgentTypography
        @Composable @ReadOnlyComposable get() = LocalAgentTypography.current

    val shape: AgentShapes
        @Composable @ReadOnlyComposable get() = LocalAgentShapes.current

    val iconsProvider: AgentIconsProvider
        @Composable @ReadOnlyComposable get() = LocalAgentIconsProvider.current
}
