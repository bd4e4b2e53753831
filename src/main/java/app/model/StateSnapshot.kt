/*
 * An immutable record of a named item state with time, cached and secure flags.
 */
package app.model

import state.ItemState

class StateSnapshot(
    val timeMillis: Long,
    val name: String,
    val state: ItemState,
    val isCached: Boolean,
    val isSecure: Boolean
)
