/*
 * Shows a full-screen centered logo, then a main-looper callback opens MainActivity and finishes
 * the splash so Back does not return to it. The pending callback lives in the shared handler,
 * which onDestroy clears.
 */
package com.belrovio

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.belrovio.ui.theme.BelroVioTheme

class SplashActivity : ComponentActivity() {
    /**
     * Bound to the main looper so the delayed navigation runs on the UI thread, where starting
     * activities is allowed.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SplashScreen()
        }
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing right after startActivity removes the splash from the back stack.
            finish()
        }, 3000) // 3 secondi
    }

    // A splash left early (back, rotation) drops its pending start; a recreated one posts its own.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}

@Composable
fun SplashScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Image(painter = painterResource(id = R.drawable.logo_1), contentDescription = "Logo")
    }
}
@Preview
@Composable
fun SplashScreenPreview() {
    // Only the preview wraps SplashScreen in BelroVioTheme; onCreate's setContent renders it
    // without the theme.
    BelroVioTheme {
        SplashScreen()
    }
}
