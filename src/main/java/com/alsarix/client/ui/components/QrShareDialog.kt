/*
 * Renders a text payload as a scannable QR code inside an alert dialog. QrShareDialog builds the
 * bitmap through qrBitmap, which encodes the text with ZXing at 512 pixels square and copies the
 * bit matrix into ARGB pixels. The dialog shows the code scaled to 240 dp on a white square, then
 * a hint and a selectable copy of the raw text. The close button and an outside tap both call
 * onDismiss, so the caller decides whether the dialog stays shown.
 */
package com.alsarix.client.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

import com.alsarix.client.R

/** Shows [content] (a subscription URL or config link) as a QR code another device can scan. */
@Composable
fun QrShareDialog(title: String, content: String, onDismiss: () -> Unit) {
    // Keyed on content, so the 512×512 encode reruns only when the text changes and not on every
    // recomposition; any exception from encode surfaces here.
    val qr = remember(content) { qrBitmap(content, 512) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } },
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The bitmap is scaled from 512 px into 240 dp. The white background plus 8 dp
                // padding give a light border around the code even under a dark theme.
                Image(
                    bitmap = qr.asImageBitmap(),
                    contentDescription = content,
                    modifier = Modifier.size(240.dp).background(Color.White).padding(8.dp),
                )
                Spacer(Modifier.height(8.dp))
                Text(stringResource(R.string.qr_hint), style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(4.dp))
                // Lets the raw text be copied by hand. Only three lines are shown and the rest is
                // cut with an ellipsis, but the QR code above still encodes the whole string.
                SelectionContainer {
                    Text(content, style = MaterialTheme.typography.labelSmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
        },
    )
}

/** Black-on-white QR code of [text], [size] pixels square. */
private fun qrBitmap(text: String, size: Int): Bitmap {
    // A margin hint of 1 keeps a one-module quiet zone inside the requested size rather than the
    // encoder's wider default border.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    // The index is row-major: x = i % size and y = i / size, which matches the stride createBitmap
    // expects. With size 512, i = 1030 reads column 6 of row 2.
    val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    // The width and stride equal size, so the pixel array must hold exactly size × size entries.
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
