package com.alsarix.client.ui.servers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.alsarix.client.data.model.ProfileConfig

internal class ServerListItemContent(
    private val items: List<ProfileConfig>,
    private val allCats: List<String>,
    private val vm: ServerListViewModel,
    private val selectedId: State<String?>,
    private val pings: State<Map<String, Int>>,
    private val configCategories: State<Map<String, String>>,
    private val editProfile: MutableState<ProfileConfig?>,
    private val qrProfile: MutableState<ProfileConfig?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Each argument carries two change bits, filled in here only when the caller left them
        // undetermined: 4/32 mean changed, 2/16 unchanged.
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (dirty and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (dirty and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only if neither scope nor index changed and the composer allows skipping; the
        // early return comes before traceEventStart, so no trace is left unclosed.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        // Index must be within items, the same list the key and content type read.
        val config = items[index]
        composer.startReplaceGroup(26723772)
        sourceInformation(composer, "C*389@18341L42,390@18428L25,391@18496L25,392@18566L23,393@18634L25,383@17936L753:ServerListScreen.kt#yfzqjk")
        // Only the row whose id equals the current selection is drawn selected.
        val zEqualsSelectedProfile = config.id == selectedId.value
        val cachedPing = pings.value.get(config.id)
        // A measured ping from the map overrides the profile's stored ping; missing entries fall
        // back to it.
        val ping = if (cachedPing != null) cachedPing as Int else config.ping
        val categories = configCategories.value
        // Categories are keyed by the raw link, falling back to the id when there is none
        val catKey = config.rawLink.ifBlank { config.id }
        // Null when the profile has no category assigned.
        val cat = categories.get(catKey)
        val cats = allCats
        composer.startReplaceGroup(2079084288)
        sourceInformation(composer, "CC(remember):ServerListScreen.kt#9igjgp")
        // The select handler is rebuilt only when the view model instance or the profile changes,
        // so rows keep stable callbacks across recompositions.
        val key1 = composer.changedInstance(vm) or composer.changed(config)
        var objRememberedValue = composer.rememberedValue()
        if (key1 || objRememberedValue == Composer.Companion.Empty) {
            val serverRowSelectAction = ServerRowSelectAction(vm, config)
            composer.updateRememberedValue(serverRowSelectAction)
            objRememberedValue = serverRowSelectAction
        }
        val function1 = objRememberedValue as Function1<Any?, Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(2079087055)
        sourceInformation(composer, "CC(remember):ServerListScreen.kt#9igjgp")
        val key2 = composer.changedInstance(vm) or composer.changed(config)
        var objRememberedValue2 = composer.rememberedValue()
        if (key2 || objRememberedValue2 == Composer.Companion.Empty) {
            val serverRowPingAction = ServerRowPingAction(vm, config)
            composer.updateRememberedValue(serverRowPingAction)
            objRememberedValue2 = serverRowPingAction
        }
        val function0 = objRememberedValue2 as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(2079089231)
        sourceInformation(composer, "CC(remember):ServerListScreen.kt#9igjgp")
        // Edit and QR handlers do not use the view model, so only the profile keys them.
        val key3 = composer.changed(config)
        var objRememberedValue3 = composer.rememberedValue()
        if (key3 || objRememberedValue3 == Composer.Companion.Empty) {
            val serverRowEditAction = ServerRowEditAction(config, editProfile)
            composer.updateRememberedValue(serverRowEditAction)
            objRememberedValue3 = serverRowEditAction
        }
        val function02 = objRememberedValue3 as Function0<Unit>
        composer.endReplaceGroup()
        // Remembered values are read by position, so these five blocks must keep their order and
        // their start/end pairing.
        composer.startReplaceGroup(2079091469)
        sourceInformation(composer, "CC(remember):ServerListScreen.kt#9igjgp")
        val key4 = composer.changed(config)
        var objRememberedValue4 = composer.rememberedValue()
        if (key4 || objRememberedValue4 == Composer.Companion.Empty) {
            val serverRowQrAction = ServerRowQrAction(config, qrProfile)
            composer.updateRememberedValue(serverRowQrAction)
            objRememberedValue4 = serverRowQrAction
        }
        val function03 = objRememberedValue4 as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(2079093647)
        sourceInformation(composer, "CC(remember):ServerListScreen.kt#9igjgp")
        val key5 = composer.changedInstance(vm) or composer.changed(config)
        var objRememberedValue5 = composer.rememberedValue()
        if (key5 || objRememberedValue5 == Composer.Companion.Empty) {
            val serverRowDeleteAction = ServerRowDeleteAction(vm, config)
            composer.updateRememberedValue(serverRowDeleteAction)
            objRememberedValue5 = serverRowDeleteAction
        }
        composer.endReplaceGroup()
        ServerRow(
            config = config,
            selected = zEqualsSelectedProfile,
            ping = ping,
            serverCategory = cat,
            allCategories = cats,
            onSelect = function1,
            onPing = function0,
            onEdit = function02,
            onShowQr = function03,
            onRequestDelete = objRememberedValue5 as Function0<Unit>,
            composer = composer,
            changed = 0
        )
        // Closes the group opened before reading the item; the inner groups must already be
        // closed.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
