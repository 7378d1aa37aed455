package com.dordazo.compose.agent.render.model

/**
 * The state of a whole agent turn.
 */
sealed interface AgentOutputMessageState {
    data object InProgress : AgentOutputMessageState

    /**
     * Set once the frame stream ends; the example then passes completed = true.
     */
    data object Completed : AgentOutputMessageState

    data class Error(val throwable: Throwable) : AgentOutputMessageState
}
