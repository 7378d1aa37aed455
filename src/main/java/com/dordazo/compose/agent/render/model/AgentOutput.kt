/*
 * Defines the nested items an agent reply can hold: assistant text flagged as complete or not,
 * reasoning text, and tool calls with their arguments, output and status.
 */
package com.dordazo.compose.agent.render.model

import kotlin.time.Instant

/**
 * The interface is not sealed, so other types may implement it, and a `when` over it needs an else
 * branch.
 */
interface AgentOutput {
    /**
     * 助手文本
     */
    data class AssistantText(
        val id: String,
        val content: String,
        val createAt: Instant,
        val completed: Boolean,
    ) : AgentOutput

    /**
     * 思考
     */
    data class Reasoning(
        val id: String,
        val content: String,
        val createAt: Instant,
    ) : AgentOutput

    /**
     * 工具调用
     */
    data class ToolCall(
        val id: String,
        val name: String,
        val arguments: String,
        val output: String,
        val status: ToolStatus,
        val createAt: Instant,
    ) : AgentOutput
}
