package com.dordazo.compose.agent.render.model

/**
 * One frame of an agent's stream. Not sealed, so a caller's own frame types reach the custom
 * adapter of reduceToAgentOutput.
 */
interface AgentSteamFrameUiModel {
    /**
     * A new model response starts; text indexes count afresh under it.
     */
    data object ResponseStart : AgentSteamFrameUiModel

    /**
     * Text frames with a null index and index 0 build one text: Hel then Hello give Hello.
     */
    data class TextDelta(
        val index: Int?,
        val delta: String?,
    ) : AgentSteamFrameUiModel

    /**
     * A null text keeps the streamed text, and a given text replaces it: draft becomes final.
     */
    data class TextComplete(
        val index: Int?,
        val text: String?,
    ) : AgentSteamFrameUiModel

    data class ReasoningDelta(
        val id: String,
        val delta: String?,
    ) : AgentSteamFrameUiModel

    data class ToolCallStart(
        val id: String,
        val name: String,
    ) : AgentSteamFrameUiModel

    data class ToolCallArgumentsDelta(
        val id: String,
        val delta: String?,
    ) : AgentSteamFrameUiModel

    /**
     * failed = true gives ToolStatus.Failed, and the output is kept either way.
     */
    data class ToolCallComplete(
        val id: String,
        val output: String?,
        val failed: Boolean,
    ) : AgentSteamFrameUiModel
}
