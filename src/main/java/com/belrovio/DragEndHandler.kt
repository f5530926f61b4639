/*
 * Ends a drag by clearing the shared dragging index, the same as a cancel.
 */
package com.belrovio

import androidx.compose.runtime.MutableState

class DragEndHandler(
    private val draggingIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null
    }
}
