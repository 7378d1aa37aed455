/*
 * Compose UI tests that drive real composition and check which text is on screen. They cover how
 * AgentOutput shows or folds its intermediate steps depending on completion, that streamed updates
 * replace text in place, the send-state labels of AgentHumanInput, and the card of a failed tool
 * call.
 */
package com.dordazo.compose.agent.render

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.dordazo.compose.agent.render.chat.AgentHumanInput
import com.dordazo.compose.agent.render.model.AgentChatMessage
import com.dordazo.compose.agent.render.model.AgentOutput
import com.dordazo.compose.agent.render.model.HumanInputMessageState
import com.dordazo.compose.agent.render.model.ToolStatus
import org.junit.jupiter.api.Test
import kotlin.time.Instant

@OptIn(ExperimentalTestApi::class)
class AgentComponentsTest {

    /**
     * A fixed instant, so every output built here carries the same stable time.
     */
    private val at = Instant.fromEpochSeconds(0)
    private val reasoning = AgentOutput.Reasoning("r1", "Checking the docs", at)
    private val toolCall = AgentOutput.ToolCall("t1", "search", "{}", "3 hits", ToolStatus.Success, at)

    /**
     * Polls for up to five seconds until some node shows the text, for content that may not be in
     * the tree right after setContent, and fails on timeout.
     */
    private fun ComposeUiTest.awaitText(text: String) =
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `steps stay shown while no answer is completed`() = runComposeUiTest {
        // A local type outside the library's own output kinds; it reaches the trailing lambda,
        // which must cast it back.
        data class Chart(val title: String) : AgentOutput
        val streaming = AgentOutput.AssistantText("a1", "Partial", at, completed = false)
        setContent {
            AgentOutput(outputList = listOf(reasoning, toolCall, Chart("Sales"), streaming), completed = false) {
                // An output of the caller's own type is drawn by custom.
                BasicText("chart ${(it as Chart).title}")
            }
        }

        awaitText("Checking the docs")
        awaitText("Partial")
        onNodeWithText("search").assertExists()
        onNodeWithText("chart Sales").assertExists()
        // With completed = false the steps are shown inline, so the collapse toggle labeled
        // "Reasoning Finished" must not appear.
        onNodeWithText("Reasoning Finished").assertDoesNotExist()
    }

    @Test
    fun `a completed answer collapses the steps behind a toggle`() = runComposeUiTest {
        val answer = AgentOutput.AssistantText("a1", "The answer", at, completed = true)
        setContent { AgentOutput(outputList = listOf(reasoning, toolCall, answer), completed = true) }

        awaitText("The answer")
        // Once the answer is completed, the reasoning and tool call stay hidden until the toggle
        // is clicked.
        onNodeWithText("search").assertDoesNotExist()
        onNodeWithText("Reasoning Finished").performClick()
        awaitText("Checking the docs")
        onNodeWithText("search").assertExists()
    }

    @Test
    fun `streamed assistant text and reasoning are shown once`() = runComposeUiTest {
        var text by mutableStateOf(AgentOutput.AssistantText("a1", "Hel", at, completed = false))
        var thought by mutableStateOf(reasoning.copy(content = "Thin"))
        setContent {
            Column {
                AgentAssistantText(assistantText = text)
                AgentReasoning(reasoning = thought)
            }
        }

        awaitText("Hel")
        awaitText("Thin")
        text = text.copy(content = "Hello")
        thought = thought.copy(content = "Think")
        awaitText("Hello")
        awaitText("Think")
        // A substring match counts every node containing "Hel", so a leftover "Hel" node beside
        // "Hello" would make the count two.
        onAllNodesWithText("Hel", substring = true).assertCountEquals(1)
        onAllNodesWithText("Thin", substring = true).assertCountEquals(1)
    }

    @Test
    fun `human input shows its send state`() = runComposeUiTest {
        var state: HumanInputMessageState by mutableStateOf(HumanInputMessageState.Sending)
        val input = AgentChatMessage.HumanInputMessage("Hi agent", at, HumanInputMessageState.Sending)
        // The separately passed state drives the label, while the message's own Sending state
        // stays fixed as the test changes state.
        setContent { AgentHumanInput(modifier = Modifier, input = input, state = state) }

        onNodeWithText("Hi agent").assertExists()
        onNodeWithText("Sending...").assertExists()
        state = HumanInputMessageState.Error(IllegalStateException("offline"))
        // The error label is built from the throwable's message.
        onNodeWithText("Error: offline").assertExists()
        state = HumanInputMessageState.Sent
        onNodeWithText("Error: offline").assertDoesNotExist()
        onNodeWithText("Sending...").assertDoesNotExist()
    }

    @Test
    fun `tool call shows its name, status and output`() = runComposeUiTest {
        // A failed copy of the shared successful call, used to check the Failed status word and
        // the output text.
        setContent { AgentToolCall(toolCall = toolCall.copy(status = ToolStatus.Failed, output = "timeout")) }

        onNodeWithText("search").assertExists()
        onNodeWithText("Failed").assertExists()
        onNodeWithText("timeout").assertExists()
    }
}
