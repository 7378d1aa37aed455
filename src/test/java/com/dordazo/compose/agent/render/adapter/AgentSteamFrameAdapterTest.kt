/*
 * Tests that turn frame streams into the ordered output list the components draw. Whole flows go
 * through reduceToAgentOutput, and an AgentSteamFrameReducer is also fed frame by frame so the
 * test can read its outputs and the Boolean each reduce returns.
 */
package com.dordazo.compose.agent.render.adapter

import com.dordazo.compose.agent.render.model.AgentOutput
import com.dordazo.compose.agent.render.model.AgentSteamFrameUiModel
import com.dordazo.compose.agent.render.model.ToolStatus
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class AgentSteamFrameAdapterTest {

    /**
     * Both a frame and an output, so the custom adapter can put a received frame straight into the
     * outputs.
     */
    private data class Note(val id: String, val text: String) : AgentSteamFrameUiModel, AgentOutput

    private val frames = listOf(
        AgentSteamFrameUiModel.ResponseStart,
        AgentSteamFrameUiModel.ReasoningDelta("r1", "Look it up"),
        AgentSteamFrameUiModel.ToolCallStart("t1", "search"),
        AgentSteamFrameUiModel.ToolCallArgumentsDelta("t1", "{\"q\":"),
        AgentSteamFrameUiModel.ToolCallArgumentsDelta("t1", "\"kotlin\"}"),
        AgentSteamFrameUiModel.ToolCallComplete("t1", "3 hits", failed = false),
        AgentSteamFrameUiModel.TextDelta(0, "Hel"),
        AgentSteamFrameUiModel.TextDelta(0, "Hello"),
        AgentSteamFrameUiModel.TextComplete(0, null),
    )

    /**
     * A reducer with pass-through adapters: the frame lambda returns the outputs unchanged, and
     * the tool-completion lambda keeps the default result.
     */
    private fun reducer() =
        AgentSteamFrameReducer({ _, it -> it }, { _, _ -> ToolCallCompleteAdaptResult.UseDefault })

    @Test
    fun `reduceToAgentOutput orders the outputs and emits only on change`() = runBlocking {
        // Nine frames, the first of them ResponseStart, so eight emissions are expected; the last
        // holds the reasoning, tool call and text in the order they began.
        val emissions = frames.asFlow().reduceToAgentOutput().toList()

        // The response start changes nothing, so it emits nothing.
        assertEquals(frames.size - 1, emissions.size)
        val (reasoning, toolCall, text) = emissions.last()
        assertEquals("Look it up", (reasoning as AgentOutput.Reasoning).content)
        // The tool call is running from its start and keeps that first time while it grows.
        val started = emissions[1][1] as AgentOutput.ToolCall
        assertEquals(ToolStatus.Running, started.status)
        // Expected result: both argument deltas joined into one JSON string, output "3 hits" and
        // status Success, with every other field taken from the first emission.
        assertEquals(started.copy(arguments = "{\"q\":\"kotlin\"}", output = "3 hits", status = ToolStatus.Success), toolCall)
        // TextComplete with null text keeps "Hello" and only marks the text completed.
        assertEquals(AgentOutput.AssistantText("assistant-1-0", "Hello", (text as AgentOutput.AssistantText).createAt, true), text)
    }

    @Test
    fun `reduceToAgentOutput takes the caller's tool result and frames`() = runBlocking {
        // The completion adapter turns the tool call into a Note built from its id, its name and
        // the frame's output; the custom adapter adds each Note frame to the outputs, keyed by its
        // id.
        val emissions = flowOf(
            AgentSteamFrameUiModel.ToolCallStart("t1", "note"),
            AgentSteamFrameUiModel.ToolCallComplete("t1", "saved", failed = false),
            Note("n1", "remember this"),
        ).reduceToAgentOutput(
            toolCallCompleteAdapter = { frame, lastOutput ->
                ToolCallCompleteAdaptResult.UseCustom(Note(lastOutput.id, "${lastOutput.name}: ${frame.output}"))
            },
            customAdapter = { frame, outputs -> if (frame is Note) outputs + (frame.id to frame) else outputs },
        ).toList()

        // The Note takes the tool call's place, and the Note frame follows it.
        assertEquals(listOf(Note("t1", "note: saved"), Note("n1", "remember this")), emissions.last())
    }

    @Test
    fun `deltas merge cumulative, repeated and incremental text`() {
        val reducer = reducer()
        fun text() = (reducer.outputs.single() as AgentOutput.AssistantText).content

        // A null index joins the same text as index 0, so a single output is expected.
        reducer.reduce(AgentSteamFrameUiModel.TextDelta(null, "Hel"))
        reducer.reduce(AgentSteamFrameUiModel.TextDelta(0, "Hello"))
        assertEquals("Hello", text())
        // The repeated "lo" leaves the text unchanged and reduce returns false, unlike the
        // cumulative "Hello" before it and the new " world" after it.
        assertFalse(reducer.reduce(AgentSteamFrameUiModel.TextDelta(0, "lo")))
        assertEquals("Hello", text())
        reducer.reduce(AgentSteamFrameUiModel.TextDelta(0, " world"))
        assertEquals("Hello world", text())
    }

    @Test
    fun `completion frames set the given text and a failed status`() {
        val reducer = reducer()
        reducer.reduce(AgentSteamFrameUiModel.TextDelta(0, "draft"))
        // A non-null completion text replaces the draft built from deltas.
        reducer.reduce(AgentSteamFrameUiModel.TextComplete(0, "final"))
        reducer.reduce(AgentSteamFrameUiModel.ToolCallStart("t1", "search"))
        reducer.reduce(AgentSteamFrameUiModel.ToolCallComplete("t1", "timeout", failed = true))

        val (text, toolCall) = reducer.outputs
        assertEquals("final", (text as AgentOutput.AssistantText).content)
        assertEquals(ToolStatus.Failed, (toolCall as AgentOutput.ToolCall).status)
        assertEquals("timeout", toolCall.output)
    }

    @Test
    fun `text parts of two responses stay apart under one index`() {
        val reducer = reducer()
        reducer.reduce(AgentSteamFrameUiModel.ResponseStart)
        reducer.reduce(AgentSteamFrameUiModel.TextDelta(0, "first"))
        reducer.reduce(AgentSteamFrameUiModel.ResponseStart)
        // Each ResponseStart begins a new text even for the same index 0, so two outputs are
        // expected.
        reducer.reduce(AgentSteamFrameUiModel.TextDelta(0, "second"))

        assertEquals(listOf("first", "second"), reducer.outputs.map { (it as AgentOutput.AssistantText).content })
    }
}
