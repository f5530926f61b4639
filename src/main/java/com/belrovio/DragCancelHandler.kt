/*
 * Clears the shared dragging index so no item stays marked as dragged.
 */
package com.belrovio

import androidx.compose.runtime.MutableState

class DragCancelHandler(
    private val draggingIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null
    }
}
