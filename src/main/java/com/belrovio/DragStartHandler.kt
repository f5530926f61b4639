/*
 * Marks the item at its fixed index as dragged and resets the shared drag offset to zero. The
 * start position it receives is ignored.
 */
package com.belrovio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class DragStartHandler(
    private val index: Int,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffset: MutableState<Offset>
) : (Offset) -> Unit {
    override fun invoke(startPosition: Offset) {
        draggingIndex.value = index
        dragOffset.value = Offset.Zero
    }
}
