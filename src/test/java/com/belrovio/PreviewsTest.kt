/*
 * Renders the sample gauge content and the preview composables together in one column, then checks
 * that their texts, logo and numbered samples appear.
 */
package com.belrovio

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewsTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun sampleScreensAndPreviewsRender() {
        // createComposeRule hosts the content itself, so no app activity is launched.
        composeRule.setContent {
            Column {
                LogDetailGaugeContent()
                PreviewLogDetailScreenContent()
                PreviewLogTimeline()
                PreviewLineGraph()
                PreviewLogDetailScreenContentLineGraph()
                PreviewMenuScreen()
                SplashScreenPreview()
            }
        }
        // Each of these texts must match exactly one node, since onNodeWithText fails on none or
        // several.
        composeRule.onNodeWithText("Toggle X-Axis").assertExists()
        composeRule.onNodeWithText("Dashboard").assertExists()
        composeRule.onNodeWithContentDescription("Logo").assertExists()
        // Both detail previews open on the first sample's gauges; they and the timeline preview
        // number their samples.
        assertEquals(2, composeRule.onAllNodesWithText("4000.0 rpm").fetchSemanticsNodes().size)
        assertEquals(3, composeRule.onAllNodesWithText("2").fetchSemanticsNodes().size)
    }
}
