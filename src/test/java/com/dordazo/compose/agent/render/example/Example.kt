/*
 * Opens a desktop window that replays a scripted agent turn through reduceToAgentOutput and shows
 * it as a chat. A state list holds the user's question and one agent message. Each emission
 * replaces that message with the new outputs, and when the stream ends the message is marked
 * Completed, which makes AgentOutput fold the steps behind its toggle.
 */
package com.dordazo.compose.agent.render.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.dordazo.compose.agent.render.AgentOutput
import com.dordazo.compose.agent.render.adapter.reduceToAgentOutput
import com.dordazo.compose.agent.render.chat.AgentHumanInput
import com.dordazo.compose.agent.render.model.AgentChatMessage
import com.dordazo.compose.agent.render.model.AgentOutputMessageState
import com.dordazo.compose.agent.render.model.AgentSteamFrameUiModel
import com.dordazo.compose.agent.render.model.HumanInputMessageState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlin.time.Clock

/**
 * A scripted frame stream that stands in for a live agent: reasoning, one tool call, then a
 * streamed Markdown answer.
 */
private fun scriptedAgent(): Flow<AgentSteamFrameUiModel> = flowOf(
    AgentSteamFrameUiModel.ResponseStart,
    AgentSteamFrameUiModel.ReasoningDelta("reasoning-1", "The user asks about the weather, "),
    AgentSteamFrameUiModel.ReasoningDelta("reasoning-1", "so I will call the *weather* tool."),
    AgentSteamFrameUiModel.ToolCallStart("call-1", "get_weather"),
    AgentSteamFrameUiModel.ToolCallArgumentsDelta("call-1", "{\"city\": "),
    AgentSteamFrameUiModel.ToolCallArgumentsDelta("call-1", "\"Lisbon\"}"),
    AgentSteamFrameUiModel.ToolCallComplete("call-1", "{\"sky\": \"sunny\", \"celsius\": 21}", failed = false),
    AgentSteamFrameUiModel.ResponseStart,
    AgentSteamFrameUiModel.TextDelta(0, "It is **sunny** in Lisbon"),
    AgentSteamFrameUiModel.TextDelta(0, ", 21 °C.\n\n"),
    AgentSteamFrameUiModel.TextDelta(0, "- Light clothes\n- Sunscreen"),
    AgentSteamFrameUiModel.TextComplete(0, null),
).onEach { delay(300) }

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "compose-agent-render example",
    ) {
        // remember keeps the list across recompositions; index 1 is the agent message that the
        // effect below overwrites.
        val messages = remember {
            mutableStateListOf<AgentChatMessage>(
                AgentChatMessage.HumanInputMessage(
                    text = "What is the weather in Lisbon?",
                    createAt = Clock.System.now(),
                    state = HumanInputMessageState.Sent,
                ),
                AgentChatMessage.AgentOutputMessage(emptyList(), AgentOutputMessageState.InProgress),
            )
        }
        // Keyed on Unit, so the script runs once for the window's lifetime and is cancelled along
        // with it.
        LaunchedEffect(Unit) {
            // Setting index 1 of the snapshot list recomposes the LazyColumn with the latest
            // outputs; at 300 ms per frame, the 12 frames take about 3.6 s.
            scriptedAgent().reduceToAgentOutput().collect { outputs ->
                messages[1] = AgentChatMessage.AgentOutputMessage(outputs, AgentOutputMessageState.InProgress)
            }
            // Runs only after collect returns, that is after the last frame, and keeps the outputs
            // while changing just the state.
            messages[1] = (messages[1] as AgentChatMessage.AgentOutputMessage)
                .copy(state = AgentOutputMessageState.Completed)
        }
        // The white background matches the default theme's dark-on-light colors.
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color.White),
            contentPadding = PaddingValues(16.dp),
        ) {
            // Each message type maps to its composable; completed is derived from the agent
            // message's state.
            items(messages) { message ->
                when (message) {
                    is AgentChatMessage.HumanInputMessage ->
                        AgentHumanInput(modifier = Modifier, input = message, state = message.state)
                    is AgentChatMessage.AgentOutputMessage -> AgentOutput(
                        outputList = message.outputList,
                        completed = message.state == AgentOutputMessageState.Completed,
                    )
                }
            }
        }
    }
}
