/*
 * Shows the VPN connection state on a home-screen widget and lets a tap toggle the connection.
 * Each render reads the current state, picks a status text and colour, and attaches a tap intent
 * that broadcasts the toggle action back to this provider. On that broadcast, onReceive toggles on
 * a shared background scope, waits, redraws every widget instance, then finishes the async result.
 * refresh redraws all instances from anywhere.
 */
package com.alsarix.client.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.alsarix.client.R
import com.alsarix.client.data.model.VpnState
import com.alsarix.client.service.QuickConnect
import com.alsarix.client.service.VpnManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VpnWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { render(context, mgr, it) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == ACTION_TOGGLE) {
            val appCtx = context.applicationContext
            // goAsync lets the broadcast outlive onReceive's return; the finally block calls
            // finish even when toggle throws.
            val pending = goAsync()
            scope.launch {
                try {
                    QuickConnect.toggle(appCtx)
                    // Short pause before the widget is refreshed.
                    delay(1500)
                } catch (_: Exception) {
                } finally {
                    refresh(appCtx)
                    pending.finish()
                }
            }
        }
    }

    companion object {
        const val ACTION_TOGGLE = "com.alsarix.client.widget.TOGGLE"

        /**
         * The scope lives in the companion so it outlasts each receiver instance, and
         * SupervisorJob keeps one failed launch from cancelling later toggles.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        fun refresh(context: Context) {
            // getInstance can return null where widgets are unsupported, in which case nothing is
            // drawn.
            val mgr = AppWidgetManager.getInstance(context) ?: return
            val widget = ComponentName(context, VpnWidgetProvider::class.java)
            for (id in mgr.getAppWidgetIds(widget)) render(context, mgr, id)
        }

        private fun render(context: Context, mgr: AppWidgetManager, id: Int) {
            // This reads a snapshot of the state, so the widget changes only when render runs
            // again.
            val state = VpnManager.state.value
            val rv = RemoteViews(context.packageName, R.layout.widget_vpn)

            // CONNECTING and STOPPING share the working colour, so only the text tells them apart.
            val (textRes, color) = when (state) {
                VpnState.CONNECTED -> R.string.status_connected to COLOR_CONNECTED
                VpnState.CONNECTING -> R.string.status_connecting to COLOR_WORKING
                VpnState.STOPPING -> R.string.status_stopping to COLOR_WORKING
                VpnState.ERROR -> R.string.status_error to COLOR_ERROR
                VpnState.DISCONNECTED -> R.string.status_disconnected to COLOR_OFF
            }
            rv.setTextViewText(R.id.widget_status, context.getString(textRes))
            rv.setTextColor(R.id.widget_status, color)
            // Tints the power icon with the same colour as the status text.
            rv.setInt(R.id.widget_power, "setColorFilter", color)

            val intent = Intent(context, VpnWidgetProvider::class.java).setAction(ACTION_TOGGLE)
            // Every widget id uses request code 0 and an equal intent, so all instances share one
            // PendingIntent, which FLAG_UPDATE_CURRENT reuses.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            rv.setOnClickPendingIntent(
                R.id.widget_root,
                PendingIntent.getBroadcast(context, 0, intent, flags),
            )

            // Replaces the widget's whole view with rv.
            mgr.updateAppWidget(id, rv)
        }

        private const val COLOR_CONNECTED = 0xFF22C55E.toInt()
        private const val COLOR_OFF = 0xFF9A92B3.toInt()
        private const val COLOR_WORKING = 0xFFF59E0B.toInt()
        private const val COLOR_ERROR = 0xFFF43F5E.toInt()
    }
}
