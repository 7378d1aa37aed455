/*
 * The three states a tool call's card can show.
 */
package com.dordazo.compose.agent.render.model

enum class ToolStatus {
    Running,
    Success,
    Failed,
}
