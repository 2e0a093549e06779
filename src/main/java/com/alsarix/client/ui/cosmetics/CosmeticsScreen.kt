/*
 * Shows the cosmetics shop: the points balance, a horizontal row of kind tabs, an optional error
 * line, and a two-column grid of the selected kind's items. After a purchase a dialog names the
 * bought item. All state comes from CosmeticsViewModel's ui flow. The screen filters the catalogue
 * by the current kind and passes the State holder itself, rather than its current value, to the
 * tab and grid item builders. CosmeticCard renders one item and decides from its fields and the
 * caller's flags whether it is tappable and which caption it shows.
 */
package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alsarix.client.R
import com.alsarix.client.data.model.CosmeticItem
import com.alsarix.client.ui.AppViewModelProvider
import com.alsarix.client.ui.components.CosmeticFrame
import com.alsarix.client.ui.components.CosmeticSkin
import com.alsarix.client.ui.components.EmptyState
import com.alsarix.client.ui.components.FrameStyle
import com.alsarix.client.ui.components.MemberAvatar
import com.alsarix.client.ui.components.SkinStyle
import com.alsarix.client.ui.components.parseHexColor
import com.alsarix.client.ui.components.rememberHaptics
import com.alsarix.client.ui.theme.danger
import com.alsarix.client.util.Formatters

/** The shop's kind tabs, each with its label. */
private val Kinds: List<Pair<String, Int>> = listOf(
    CosmeticItem.KIND_FRAME to R.string.cosmetic_kind_frame,
    CosmeticItem.KIND_SKIN to R.string.cosmetic_kind_skin,
    CosmeticItem.KIND_AVATAR to R.string.cosmetic_kind_avatar,
)

/**
 * The cosmetics shop: the points balance, one tab per kind and a grid of that kind's items. A tap
 * buys an item (which then goes on at once) or, once owned, wears it or takes it off.
 */
@Composable
fun CosmeticsScreen(vm: CosmeticsViewModel = viewModel(factory = AppViewModelProvider.Factory)) {
    // The State holder is kept apart from the delegated value because the tab and grid builders
    // below take the holder directly.
    val uiState = vm.ui.collectAsStateWithLifecycle()
    val ui by uiState
    val haptics = rememberHaptics()
    // The list for the selected kind drives both the empty check and the grid, so both always
    // agree.
    val items = ui.catalogue.ofKind(ui.kind)

    Column(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        Spacer(Modifier.height(10.dp))
        Text(stringResource(R.string.cosmetics_title), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            stringResource(R.string.cosmetics_subtitle),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            stringResource(R.string.cosmetics_balance, Formatters.count(ui.catalogue.balance)),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.height(10.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // There is one tab per Kinds entry, in the fixed order frame, skin, avatar. Each index
            // gets its content type through LazyContentTypeLambda over a default that yields null
            // for every item.
            items(
                Kinds.size,
                contentType = LazyContentTypeLambda(KindTabDefaultContentType.INSTANCE, Kinds),
            ) { CosmeticLazyItemContent(Kinds, vm, uiState)(this, it) }
        }
        // The error line is tappable, and a tap clears it through dismissError.
        ui.error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = danger, style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable(onClick = vm::dismissError))
        }
        Spacer(Modifier.height(10.dp))
        when {
            // The spinner replaces the grid only while nothing has loaded yet; a reload with items
            // already present keeps them showing. Checking loading first also stops the empty
            // state from flashing on the first load.
            ui.isLoading && ui.catalogue.items.isEmpty() ->
                Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // Also reached when the catalogue holds items but none of the selected kind.
            items.isEmpty() -> EmptyState(
                Icons.Filled.Palette,
                stringResource(R.string.cosmetics_empty_title),
                stringResource(R.string.cosmetics_empty),
            )
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The grid is keyed by item id, so ids must be unique within a kind; a duplicate
                // key would make the grid throw. Content types go through GridContentTypeLambda
                // with the null-yielding default.
                items(
                    items.size,
                    key = ItemKeyLookup({ (it as CosmeticItem).id }, items),
                    contentType = GridContentTypeLambda(CosmeticGridDefaultContentType.INSTANCE, items),
                ) { CosmeticGridItemContent(items, haptics, vm, uiState)(this, it) }
            }
        }
    }

    // justBought holds the bought item's title. The dialog stays up until dismissBought clears it,
    // from either the OK button or an outside tap.
    ui.justBought?.let { title ->
        AlertDialog(
            onDismissRequest = vm::dismissBought,
            confirmButton = { TextButton(onClick = vm::dismissBought) { Text(stringResource(R.string.common_ok)) } },
            title = { Text(title) },
            text = { Text(stringResource(R.string.cosmetic_bought)) },
        )
    }
}

/**
 * One shop item: its preview, title and what a tap does (price, wear, worn, or the level it
 * unlocks at). Not clickable while busy, while level-locked, or when unowned and unaffordable.
 */
@Composable
internal fun CosmeticCard(item: CosmeticItem, busy: Boolean, canAfford: Boolean, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // A card is tappable only when nothing is in progress and the item is not level-locked, and
    // then only if it is owned or affordable. An owned item stays tappable even with zero points,
    // so it can still be worn or taken off.
    val enabled = !busy && !item.locked && (item.owned || canAfford)
    // Equipped items get a primary tint and border. Clip comes before clickable so the ripple
    // stays inside the rounded shape, and padding comes after it so the whole card responds to
    // taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(if (item.equipped) cs.primary.copy(alpha = 0.16f) else cs.surface.copy(alpha = 0.5f))
            .border(1.dp, if (item.equipped) cs.primary.copy(alpha = 0.55f) else Color.Transparent, RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Locked items draw their preview at 42% opacity inside the same 64 dp box, so locked and
        // unlocked cards line up.
        Box(Modifier.size(64.dp).alpha(if (item.locked) 0.42f else 1f), contentAlignment = Alignment.Center) {
            val from = parseHexColor(item.colorFrom, cs.primary)
            val to = parseHexColor(item.colorTo, cs.tertiary)
            // Frames and skins are previewed from their style and colour pair; any other kind,
            // avatars included, is drawn as MemberAvatar with the item's key and image.
            when (item.kind) {
                // The empty content lambda draws the frame with nothing inside it.
                CosmeticItem.KIND_FRAME -> CosmeticFrame(FrameStyle.from(item.style), from, to, 56.dp) { }
                CosmeticItem.KIND_SKIN -> CosmeticSkin(
                    SkinStyle.from(item.style), from, to, Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)),
                )
                else -> MemberAvatar(item.key, 54.dp, imageUrl = item.imageUrl)
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(item.title, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2)
        // The caption branches are checked in order: busy first, then locked, then worn. An owned
        // item with an expiry shows its days left, or the wear label when daysUntil gives null. An
        // unowned item shows its price, plus the duration when it is timed; for example, 300
        // points for 7 days fills the price-for-days string with 300 and 7.
        Text(
            when {
                busy -> "…"
                // A locked item with no unlock level shows level 0.
                item.locked -> stringResource(R.string.wardrobe_at_level, Formatters.count(item.unlockLevel ?: 0))
                item.equipped -> stringResource(R.string.cosmetic_worn)
                item.owned && item.expiresAt != null -> Formatters.daysUntil(item.expiresAt)
                    ?.let { stringResource(R.string.cosmetic_days_left, Formatters.count(it)) }
                    ?: stringResource(R.string.cosmetic_wear)
                item.owned -> stringResource(R.string.cosmetic_wear)
                item.durationDays != null -> stringResource(
                    R.string.cosmetic_price_days, Formatters.count(item.pricePoints), Formatters.count(item.durationDays),
                )
                else -> stringResource(R.string.cosmetic_price, Formatters.count(item.pricePoints))
            },
            style = MaterialTheme.typography.labelSmall,
            color = when {
                item.equipped -> cs.primary
                // Red marks only unowned items the balance cannot cover; owned items never turn
                // red.
                !item.owned && !canAfford -> danger
                else -> cs.onSurfaceVariant
            },
            textAlign = TextAlign.Center,
        )
    }
}
