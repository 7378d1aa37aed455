package com.dordazo.compose.agent.render

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.mikepenz.markdown.compose.Markdown
import com.mikepenz.markdown.model.rememberStreamingMarkdownState
import com.dordazo.compose.agent.render.model.AgentOutput
import com.dordazo.compose.agent.render.theme.AgentRenderTheme

/**
 * Renders one assistant text output as selectable streamed Markdown, themed by AgentRenderTheme.
 */
@Composable
fun AgentAssistantText(modifier: Modifier = Modifier, assistantText: AgentOutput.AssistantText) {
    val markdownState = rememberStreamingMarkdownState()
    // Keyed on the output object, so a new object restarts the effect; it carries its whole text so
    // far, so only the part the remembered state does not hold yet is appended.
    LaunchedEffect(assistantText) {
        markdownState.append(assistantText.content.removePrefix(markdownState.content))
    }
    SelectionContainer {
        Markdown(
            streamingMarkdownState = markdownState,
            colors = AgentRenderTheme.colorScheme.markdownColors,
            typography = AgentRenderTheme.typography.markdownTypography,
            modifier = modifier.padding(vertical = 6.dp),
        )
    }
}
