/*
 * Turns a flow of agent stream frames into a flow of output snapshots. Both public overloads
 * delegate to one private builder that creates an AgentSteamFrameReducer per collection and emits
 * its outputs only when a frame changed them. The reducer keeps outputs in a map keyed by id and
 * merges streamed text per id. It also stamps each id with a creation time on first sight. Caller
 * adapters can override tool-call completion or rewrite the whole map after each frame.
 */
package com.dordazo.compose.agent.render.adapter

import com.dordazo.compose.agent.render.model.AgentOutput
import com.dordazo.compose.agent.render.model.AgentSteamFrameUiModel
import com.dordazo.compose.agent.render.model.ToolStatus
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Tool-call completion here always takes the default path, and the default customAdapter returns
 * the proposed map unchanged.
 */
fun Flow<AgentSteamFrameUiModel>.reduceToAgentOutput(
    customAdapter: (
        frame: AgentSteamFrameUiModel,
        agentOutputs: Map<String, AgentOutput>
    ) -> Map<String, AgentOutput> = { _, it -> it },
): Flow<List<AgentOutput>> = this.reduceToAgentOutputInternal(
    customAdapter = customAdapter,
    toolCallCompleteAdapter = { _, _ -> ToolCallCompleteAdaptResult.UseDefault }
)

/**
 * Same as the other overload, except completion of each tool call is first offered to
 * toolCallCompleteAdapter.
 */
fun Flow<AgentSteamFrameUiModel>.reduceToAgentOutput(
    toolCallCompleteAdapter: (
        frame: AgentSteamFrameUiModel.ToolCallComplete,
        lastOutput: AgentOutput.ToolCall
    ) -> ToolCallCompleteAdaptResult,
    customAdapter: (
        frame: AgentSteamFrameUiModel,
        agentOutputs: Map<String, AgentOutput>
    ) -> Map<String, AgentOutput> = { _, it -> it },
): Flow<List<AgentOutput>> = this.reduceToAgentOutputInternal(
    customAdapter = customAdapter,
    toolCallCompleteAdapter = toolCallCompleteAdapter
)

private fun Flow<AgentSteamFrameUiModel>.reduceToAgentOutputInternal(
    customAdapter: (
        frame: AgentSteamFrameUiModel,
        agentOutputs: Map<String, AgentOutput>
    ) -> Map<String, AgentOutput>,
    toolCallCompleteAdapter: (
        frame: AgentSteamFrameUiModel.ToolCallComplete,
        lastOutput: AgentOutput.ToolCall
    ) -> ToolCallCompleteAdaptResult,
): Flow<List<AgentOutput>> = flow {
    // Built inside the flow builder, so each collector gets fresh reducer state rather than
    // sharing merged text between collections.
    val agentSteamFrameReducer = AgentSteamFrameReducer(
        customAdapter = customAdapter,
        toolCallCompleteAdapter = toolCallCompleteAdapter,
    )
    this@reduceToAgentOutputInternal.collect { frame ->
        val updated = agentSteamFrameReducer.reduce(frame)
        // A frame that leaves the map equal to the previous one produces no emission.
        if (updated) {
            emit(agentSteamFrameReducer.outputs)
        }
    }
}

/**
 * Only the first call for an id reads the clock. Later calls return the stored instant, so an
 * output keeps its creation time across every delta.
 */
private fun MutableMap<String, Instant>.getOrCreate(
    id: String,
): Instant {
    return getOrPut(id) {
        Clock.System.now()
    }
}

private fun AgentSteamFrameUiModel.TextDelta.assistantId(
    currentResponseIndex: Int,
): String {
    // For example, response index 2 with a null index gives "assistant-2-0". TextComplete builds
    // the identical id so it finishes the same entry.
    return "assistant-$currentResponseIndex-${index ?: 0}"
}

private fun AgentSteamFrameUiModel.TextComplete.assistantId(
    currentResponseIndex: Int,
): String {
    return "assistant-$currentResponseIndex-${index ?: 0}"
}

private fun Map<String, String>.orEmpty(key: String?): String {
    // A null key or absent entry yields an empty string.
    return this[key] ?: ""
}

// A delta may repeat the current text, carry the whole text so far, or be a plain increment.
private fun String.mergeDelta(delta: String?): String {
    if (delta.isNullOrEmpty()) return this
    if (delta == this) return this
    // With current "Hel", delta "Hello" gives "Hello"; then "lo" gives "Hello" again because the
    // text already ends with it; then "!" gives "Hello!".
    return when {
        delta.startsWith(this) -> delta
        this.endsWith(delta) -> this
        else -> this + delta
    }
}

/**
 * Applies frames one at a time and keeps the outputs by id, in the order they first arrived.
 */
class AgentSteamFrameReducer(
    private val customAdapter: (
        frame: AgentSteamFrameUiModel,
        agentOutputs: Map<String, AgentOutput>
    ) -> Map<String, AgentOutput>,
    private val toolCallCompleteAdapter: (
        frame: AgentSteamFrameUiModel.ToolCallComplete,
        lastOutput: AgentOutput.ToolCall
    ) -> ToolCallCompleteAdaptResult,
) {
    /**
     * Replaced as a whole on each reduce and never mutated in place, so the change check compares
     * against the prior snapshot.
     */
    private var agentOutputs: Map<String, AgentOutput> = emptyMap()
    private val createTimes = mutableMapOf<String, Instant>()
    // Merged text, reasoning and tool-call arguments by output id.
    private val contents = mutableMapOf<String, String>()
    /**
     * Starts at 0, so text arriving before any ResponseStart is scoped to response 0.
     */
    private var currentResponseIndex = 0

    val outputs: List<AgentOutput>
        get() = agentOutputs.values.toList()

    /**
     * Applies [frame] and returns whether the outputs changed.
     */
    fun reduce(frame: AgentSteamFrameUiModel): Boolean {
        // Changes go into a copy, leaving the current snapshot intact until the adapters have run
        // and the comparison is made.
        val next = LinkedHashMap(agentOutputs)
        when (frame) {
            is AgentSteamFrameUiModel.ResponseStart -> currentResponseIndex++

            is AgentSteamFrameUiModel.TextDelta -> {
                val id = frame.assistantId(currentResponseIndex)
                val content = merge(id, frame.delta)
                next[id] = AgentOutput.AssistantText(id, content, createTimes.getOrCreate(id), completed = false)
            }

            is AgentSteamFrameUiModel.TextComplete -> {
                val id = frame.assistantId(currentResponseIndex)
                // An empty final text falls back to whatever the deltas accumulated. Storing it
                // keeps contents in step with the shown text.
                val content = if (frame.text.isNullOrEmpty()) contents.orEmpty(id) else frame.text
                contents[id] = content
                next[id] = AgentOutput.AssistantText(id, content, createTimes.getOrCreate(id), completed = true)
            }

            is AgentSteamFrameUiModel.ReasoningDelta -> {
                val content = merge(frame.id, frame.delta)
                next[frame.id] = AgentOutput.Reasoning(frame.id, content, createTimes.getOrCreate(frame.id))
            }

            is AgentSteamFrameUiModel.ToolCallStart -> {
                // Start may arrive after argument deltas. copy keeps any fields already present
                // and sets only the name.
                next[frame.id] = toolCall(next, frame.id).copy(name = frame.name)
            }

            is AgentSteamFrameUiModel.ToolCallArgumentsDelta -> {
                next[frame.id] = toolCall(next, frame.id).copy(arguments = merge(frame.id, frame.delta))
            }

            is AgentSteamFrameUiModel.ToolCallComplete -> {
                // If the entry at this id is missing or is not a tool call, a fresh Running
                // placeholder is handed to the adapter instead.
                val lastOutput = toolCall(next, frame.id)
                next[frame.id] = when (val result = toolCallCompleteAdapter(frame, lastOutput)) {
                    is ToolCallCompleteAdaptResult.UseDefault -> lastOutput.copy(
                        output = frame.output.orEmpty(),
                        status = if (frame.failed) ToolStatus.Failed else ToolStatus.Success,
                    )
                    is ToolCallCompleteAdaptResult.UseCustom -> result.output
                }
            }
        }
        // The custom adapter sees the frame and the proposed map, and whatever it returns becomes
        // the new state.
        val adapted = customAdapter(frame, next)
        // Change is detected by map equality, so an adapter that returns the old map suppresses
        // the emission.
        val updated = adapted != agentOutputs
        agentOutputs = adapted
        return updated
    }

    /**
     * Contents is shared by text, reasoning and tool arguments. An id reused across kinds would
     * merge into the same string.
     */
    private fun merge(id: String, delta: String?): String {
        val content = contents.orEmpty(id).mergeDelta(delta)
        contents[id] = content
        return content
    }

    private fun toolCall(outputs: Map<String, AgentOutput>, id: String): AgentOutput.ToolCall {
        // A placeholder with empty fields and Running status, stamped with the id's creation time.
        return outputs[id] as? AgentOutput.ToolCall
            ?: AgentOutput.ToolCall(id, "", "", "", ToolStatus.Running, createTimes.getOrCreate(id))
    }
}
