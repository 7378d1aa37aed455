/*
 * Renders an agent's outputs as one column and treats the latest completed assistant text as the
 * final answer, drawing it below every other item. The other items sit in an animated section that
 * collapses by itself when a final answer appears. A tappable header row toggles that section back
 * open. Each item is sent by type to its own composable, and types without a matching branch go to
 * the optional custom renderer.
 */
package com.dordazo.compose.agent.render

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dordazo.compose.agent.render.foundation.Icon
import com.dordazo.compose.agent.render.model.AgentOutput
import com.dordazo.compose.agent.render.theme.AgentRenderTheme
import com.dordazo.compose.agent.render.utils.noRippleClick

/**
 * An empty outputList draws only the empty Box. completed is read only as a remember key, so
 * flipping it recomputes the final answer even when the list itself has not changed.
 */
@Composable
fun AgentOutput(
    modifier: Modifier = Modifier,
    outputList: List<AgentOutput>,
    completed: Boolean,
    custom: @Composable ((AgentOutput) -> Unit)? = null,
) {
    val iconsProvider = AgentRenderTheme.iconsProvider

    Box(modifier = modifier) {
        if (outputList.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Starts expanded, so intermediate steps are visible while the agent is still
                // working. rememberSaveable keeps the toggle across configuration changes.
                var expanded by rememberSaveable { mutableStateOf(true) }

                val finalResultOutput by remember(outputList, completed) {
                    // findLast picks the latest completed assistant text. For example, given
                    // [Reasoning, AssistantText(completed), ToolCall, AssistantText(not
                    // completed)], it picks index 1. It yields null when no assistant text is
                    // completed.
                    mutableStateOf(outputList.findLast { it is AgentOutput.AssistantText && it.completed } as? AgentOutput.AssistantText)
                }

                // Filtering uses equals, so any other element equal to the final answer is dropped
                // too. The final answer is therefore never drawn twice.
                val collapsedOutputList by remember(finalResultOutput, outputList) { mutableStateOf(outputList.filter { it != finalResultOutput }) }

                if (finalResultOutput != null) {
                    // Collapse the intermediate steps once a final answer is available
                    LaunchedEffect(finalResultOutput) {
                        expanded = false
                    }
                    // The header exists only when there is a final answer. Before that, nothing
                    // can toggle expanded, so the steps stay as they were last set.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AgentRenderTheme.shape.small)
                            .noRippleClick { expanded = !expanded }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BasicText(
                            text = "Reasoning Finished",
                            style = AgentRenderTheme.typography.content.copy(
                                color = AgentRenderTheme.colorScheme.contentVariant,
                            ),
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // The icon mirrors the toggle state: expand-less while open, expand-more
                        // while collapsed.
                        Icon(
                            painter = if (expanded) iconsProvider.expandLessIcon else iconsProvider.expandMoreIcon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = AgentRenderTheme.colorScheme.contentVariant,
                        )
                    }
                }
                AnimatedVisibility(
                    expanded,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        collapsedOutputList.forEach { output ->
                            when (output) {
                                is AgentOutput.ToolCall -> AgentToolCall(
                                    modifier = Modifier.fillMaxWidth(),
                                    toolCall = output,
                                )
                                is AgentOutput.Reasoning -> AgentReasoning(
                                    modifier = Modifier.fillMaxWidth(),
                                    reasoning = output,
                                )
                                is AgentOutput.AssistantText -> AgentAssistantText(
                                    modifier = Modifier.fillMaxWidth(),
                                    assistantText = output,
                                )
                                else -> custom?.invoke(output)
                            }
                        }
                    }
                }
                // The final answer is outside AnimatedVisibility, so it stays visible whether or
                // not the steps are collapsed.
                finalResultOutput?.let {
                    AgentAssistantText(
                        modifier = Modifier.fillMaxWidth(),
                        assistantText = it,
                    )
                }
            }
        }
    }
}
