package com.dordazo.compose.agent.render.model

/**
 * The send state of a human input message.
 */
sealed interface HumanInputMessageState {
    data object Sending : HumanInputMessageState

    /**
     * Shown as "Error: " followed by the throwable's message.
     */
    data class Error(val throwable: Throwable) : HumanInputMessageState

    /**
     * Sent shows no status line.
     */
    data object Sent : HumanInputMessageState
}
