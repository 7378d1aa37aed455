/*
 * Shows a reasoning output as selectable, streaming markdown inside a rounded, faintly tinted box.
 * Each new Reasoning object relaunches an effect that appends only its unseen suffix to the
 * remembered state, and Markdown draws that state with the theme's colors and typography.
 */
package com.dordazo.compose.agent.render

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.mikepenz.markdown.compose.Markdown
import com.mikepenz.markdown.model.rememberStreamingMarkdownState
import com.dordazo.compose.agent.render.model.AgentOutput
import com.dordazo.compose.agent.render.theme.AgentRenderTheme

@Composable
fun AgentReasoning(modifier: Modifier = Modifier, reasoning: AgentOutput.Reasoning) {
    val markdownState = rememberStreamingMarkdownState()
    // A new output object relaunches this effect and appends the part of its content that the
    // state kept from earlier compositions does not hold yet.
    LaunchedEffect(reasoning) {
        // For example, state "Thin" and content "Think" appends "k"; if the content does not start
        // with the state's text, removePrefix returns it whole and all of it is appended.
        markdownState.append(reasoning.content.removePrefix(markdownState.content))
    }
    SelectionContainer {
        // The outer padding sits outside the clip, while the padding after background keeps the
        // text inset within the tinted area.
        Markdown(
            streamingMarkdownState = markdownState,
            colors = AgentRenderTheme.colorScheme.markdownColors,
            typography = AgentRenderTheme.typography.markdownTypography,
            modifier = modifier.padding(vertical = 6.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    AgentRenderTheme.colorScheme.contentVariant.copy(alpha = 0.08f)
                )
                .padding(12.dp),
        )
    }
}
