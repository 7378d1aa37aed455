/*
 * Draws a single tool call as a tinted card: a row with the call's name and a status word, then
 * the argument and output texts. Colors, text styles and corner shape all come from
 * AgentRenderTheme, so a caller restyles the card by providing other theme values. Only the Failed
 * status switches the status word and the output to the error color.
 */
package com.dordazo.compose.agent.render

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dordazo.compose.agent.render.model.AgentOutput
import com.dordazo.compose.agent.render.model.ToolStatus
import com.dordazo.compose.agent.render.theme.AgentRenderTheme

/**
 * Renders one tool call: its name and status, then its arguments and output when they are not
 * empty, in a faintly tinted box like reasoning.
 */
@Composable
fun AgentToolCall(modifier: Modifier = Modifier, toolCall: AgentOutput.ToolCall) {
    val colors = AgentRenderTheme.colorScheme
    val typography = AgentRenderTheme.typography
    // Read once and used by both the status word and the output, so a failed call shows both in
    // the error color.
    val failed = toolCall.status == ToolStatus.Failed

    // The order matters: the outer padding sits outside the clip, the tint fills the clipped
    // shape, and the 12 dp padding insets the content within it.
    Column(
        modifier = modifier.padding(vertical = 6.dp)
            .clip(AgentRenderTheme.shape.small)
            .background(colors.contentVariant.copy(alpha = 0.08f))
            .padding(12.dp),
    ) {
        Row {
            BasicText(text = toolCall.name, style = typography.content.copy(color = colors.content))
            Spacer(modifier = Modifier.width(8.dp))
            BasicText(
                text = when (toolCall.status) {
                    ToolStatus.Running -> "Running"
                    ToolStatus.Success -> "Done"
                    ToolStatus.Failed -> "Failed"
                },
                style = typography.content.copy(color = if (failed) colors.error else colors.contentVariant),
            )
        }
        // An empty string skips the text and its top padding, so a call with no arguments yet adds
        // no blank line.
        if (toolCall.arguments.isNotEmpty()) {
            BasicText(
                text = toolCall.arguments,
                modifier = Modifier.padding(top = 4.dp),
                style = typography.content.copy(color = colors.contentVariant),
            )
        }
        if (toolCall.output.isNotEmpty()) {
            BasicText(
                text = toolCall.output,
                modifier = Modifier.padding(top = 4.dp),
                style = typography.content.copy(color = if (failed) colors.error else colors.content),
            )
        }
    }
}
