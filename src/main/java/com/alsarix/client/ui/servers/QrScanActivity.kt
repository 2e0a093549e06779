/*
 * Hosts a camera scanner and a cancel button. The scanner and its frame are sized to a centered
 * square 74% of the screen width. onCreate hands the scanner view to a CaptureManager, configures
 * it from the launching intent and any saved state, and starts decoding. Each lifecycle callback
 * then calls super and forwards to that manager, so capture must be built in onCreate before any
 * other callback runs.
 */
package com.alsarix.client.ui.servers

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.alsarix.client.R
import com.alsarix.client.util.LocaleManager
import kotlin.math.roundToInt

/**
 * ZXing-based QR scanner screen; decoding and result delivery are handled by [CaptureManager].
 */
class QrScanActivity : ComponentActivity() {

    private lateinit var capture: CaptureManager
    private lateinit var barcodeView: DecoratedBarcodeView

    /**
     * Swaps in the context that LocaleManager.wrap returns, before the activity reads any
     * resources.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)

        barcodeView = findViewById(R.id.zxing_barcode_scanner)!!
        // Muted status text — avoids default ZXing “scan a barcode” chrome.
        barcodeView.setStatusText("")
        // Must run after setContentView, because it looks up views from that layout.
        sizeToSquare()
        findViewById<Button>(R.id.scan_cancel)!!.setOnClickListener { finish() }

        capture = CaptureManager(this, barcodeView)
        // Reads scan options from the launching intent and restores state saved by
        // onSaveInstanceState.
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
    }

    private fun sizeToSquare() {
        // A 1080 px wide screen gives 1080 × 0.74 = 799.2, which rounds to 799 px per side.
        val side = (resources.displayMetrics.widthPixels * SQUARE_FRACTION).roundToInt()

        // Scanner and frame become centered squares sized to a fraction of the screen width.
        for (id in listOf(R.id.zxing_barcode_scanner, R.id.scan_frame)) {
            // The layout params are replaced rather than edited, so any margins or gravity set in
            // the layout file are dropped.
            findViewById<View>(id)!!.layoutParams = FrameLayout.LayoutParams(side, side, Gravity.CENTER)
        }
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    private companion object {
        const val SQUARE_FRACTION = 0.74
    }
}
