package com.belrovio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A 270° dial from min to max, filled to the value in valueColor; values outside the range pin the
 * fill at its ends. The value with its unit sits inside the dial, the label below it.
 */
@Composable
fun Gauge(label: String, value: Float, max: Float, unit: String, valueColor: Color, min: Float = 0f) {
    val fraction = ((value - min) / (max - min)).coerceIn(0f, 1f)
    Column(modifier = Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier.size(140.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.size(140.dp)) {
                val stroke = Stroke(width = 12.dp.toPx(), cap = StrokeCap.Round)
                inset(stroke.width / 2) {
                    drawArc(Color.DarkGray, 135f, 270f, false, style = stroke)
                    drawArc(valueColor, 135f, 270f * fraction, false, style = stroke)
                }
            }
            Text("${"%.1f".format(value)} $unit", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Text(label, color = valueColor, fontSize = 16.sp)
    }
}
