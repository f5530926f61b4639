/*
 * Styles a dragged item's graphics layer. While dragging, it moves the layer by the shared offset,
 * enlarges it by 5%, raises its shadow and makes it slightly transparent. Otherwise it leaves the
 * layer untouched.
 */
package com.belrovio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

class DraggedGaugeGraphicsLayer(
    private val isDragging: Boolean,
    private val dragOffset: MutableState<Offset>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        if (isDragging) {
            graphicsLayer.translationX = dragOffset.value.x
            graphicsLayer.translationY = dragOffset.value.y
            graphicsLayer.scaleX = 1.05f
            graphicsLayer.scaleY = 1.05f
            graphicsLayer.shadowElevation = 16f
            graphicsLayer.alpha = 0.9f
        }
    }
}
