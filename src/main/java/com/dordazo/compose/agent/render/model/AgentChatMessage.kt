/*
 * Models each chat entry as either a human's timestamped input or an agent reply built from an
 * ordered list of outputs.
 */
package com.dordazo.compose.agent.render.model

import kotlin.time.Instant

sealed interface AgentChatMessage {

    data class HumanInputMessage(
        val text: String,
        val createAt: Instant,
        val state: HumanInputMessageState,
    ) : AgentChatMessage

    data class AgentOutputMessage(
        val outputList: List<AgentOutput>,
        val state: AgentOutputMessageState,
    ) : AgentChatMessage
}
