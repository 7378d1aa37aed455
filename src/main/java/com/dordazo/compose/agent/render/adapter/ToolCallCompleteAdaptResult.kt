package com.dordazo.compose.agent.render.adapter

import com.dordazo.compose.agent.render.model.AgentOutput

/**
 * What a toolCallCompleteAdapter decides for a completed tool call.
 */
sealed interface ToolCallCompleteAdaptResult {
    /**
     * Store the tool's output with a success or failed status.
     */
    data object UseDefault : ToolCallCompleteAdaptResult

    /**
     * Store the caller's own output in the tool call's place.
     */
    data class UseCustom(val output: AgentOutput) : ToolCallCompleteAdaptResult
}
