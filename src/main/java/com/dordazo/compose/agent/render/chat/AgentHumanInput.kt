/*
 * Shows the user's message as a rounded, tinted, selectable text block, then a small status line
 * below it that depends on the send state. Colors, text style and corner shape all come from
 * AgentRenderTheme, so the bubble follows the active theme. Sending shows a muted placeholder,
 * Error shows the throwable's message in the error color, and Sent adds nothing below the bubble.
 */
package com.dordazo.compose.agent.render.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dordazo.compose.agent.render.model.AgentChatMessage
import com.dordazo.compose.agent.render.model.HumanInputMessageState
import com.dordazo.compose.agent.render.theme.AgentRenderTheme

/**
 * Renders a human input message as a selectable bubble, followed by a send
 * status indicator aligned to the end.
 */
@Composable
fun AgentHumanInput(
    modifier: Modifier,
    input: AgentChatMessage.HumanInputMessage,
    state: HumanInputMessageState,
) {
    // Colors and typography are read once and shared by the bubble and the status line.
    val colors = AgentRenderTheme.colorScheme
    val typography = AgentRenderTheme.typography

    Column(modifier = modifier) {
        // Only the bubble is inside the selection area, so users can copy the message but not the
        // status text.
        SelectionContainer {
            // Modifier order matters here: clip comes before background so the fill takes the
            // rounded shape, and padding comes last so the text sits inset within the fill.
            BasicText(
                text = input.text,
                modifier = Modifier
                    .clip(AgentRenderTheme.shape.medium)
                    .background(colors.humanInputContainer)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                style = typography.content.copy(
                    color = colors.content,
                    textAlign = TextAlign.Start,
                ),
            )
        }

        // The status line sits 4dp below the bubble and is pushed to the column's end edge through
        // the Column scope's align.
        when (state) {
            is HumanInputMessageState.Sending -> {
                BasicText(
                    text = "Sending...",
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 4.dp),
                    style = typography.content.copy(
                        color = colors.contentVariant,
                    ),
                )
            }

            is HumanInputMessageState.Error -> {
                // With maxLines = 1, a long message wraps no further than one line, and a
                // throwable with a null message renders as "Error: null".
                BasicText(
                    text = "Error: ${state.throwable.message}",
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 4.dp),
                    style = typography.content.copy(
                        color = colors.error,
                    ),
                    maxLines = 1,
                )
            }

            is HumanInputMessageState.Sent -> {
                // No status indicator
            }
        }
    }
}
