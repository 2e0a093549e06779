/*
 * Shows the cosmetics this account owns, for the selected kind, in a three-column grid below a
 * preview of what is worn and two kind tabs. WardrobeScreen collects the view model's ui state and
 * filters the catalogue by kind and ownership. It hands the whole catalogue to WardrobePreview and
 * only the filtered list to the grid. Tab taps go back to the model through selectKind, which
 * changes ui.kind and so the filter on the next recomposition. NoneTile and WardrobeTile are tile
 * composables whose look depends on whether they are selected or equipped and on whether a click
 * handler is given.
 */
package com.alsarix.client.ui.cosmetics

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import com.alsarix.client.ui.components.FrameStyle
import com.alsarix.client.ui.components.SkinStyle
import com.alsarix.client.ui.components.parseHexColor
import com.alsarix.client.util.Formatters

/**
 * The wardrobe ("my collection") — the cosmetics this account owns, for the currently
 * selected [CosmeticsUiState.kind] (frames or skins), with what is equipped marked and one
 * tap to put an item on.
 *
 * It is exactly the items where [CosmeticItem.owned] is `true`. The preview at the top
 * renders whatever is currently equipped through [CosmeticFrame] / [CosmeticSkin].
 */
@Composable
fun WardrobeScreen(
    model: CosmeticsViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {
    // The `by` delegate makes every read of ui subscribe this composable, so each new state
    // recomposes the screen; collection pauses while the lifecycle is below STARTED.
    val ui by model.ui.collectAsStateWithLifecycle()

    // Read once so the filter, both tabs' selected flags and the grid all use the same kind within
    // one recomposition.
    val kind = ui.kind
    // Recomputed on every recomposition and keeps catalogue order; for example, with kind "FRAME"
    // and items [owned frame, owned skin, unowned frame], only the first item remains. If nothing
    // matches, the grid holds just the leading none entry.
    val owned = ui.catalogue.items.filter { it.kind == kind && it.owned }

    Column(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        Spacer(Modifier.height(10.dp))

        // Gets the full catalogue rather than owned, so the preview shows both the worn frame and
        // the worn skin whichever tab is selected.
        WardrobePreview(ui.catalogue.items)

        Spacer(Modifier.height(12.dp))

        // Frames and skins are worn together, so each kind is its own tab rather than one
        // mixed grid.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The counts ignore the selected kind, so both tabs always show their own totals;
            // weight(1f) on each tab splits the row evenly.
            KindTab(
                label = stringResource(R.string.wardrobe_frames, Formatters.count(
                    ui.catalogue.items.count { it.kind == "FRAME" && it.owned },
                )),
                selected = kind == "FRAME",
                modifier = Modifier.weight(1f),
                onClick = { model.selectKind("FRAME") },
            )
            KindTab(
                label = stringResource(R.string.wardrobe_skins, Formatters.count(
                    ui.catalogue.items.count { it.kind == "SKIN" && it.owned },
                )),
                selected = kind == "SKIN",
                modifier = Modifier.weight(1f),
                onClick = { model.selectKind("SKIN") },
            )
        }

        Spacer(Modifier.height(10.dp))

        // Fixed(3) gives every row three equal columns whatever the screen width; the none entry
        // takes the first cell, so owned items start at the second.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // "Nothing worn" sits first.
            item(key = "none") { WardrobeNoneItem(owned, model)(this) }
            // Keys must be unique within the grid, and Compose fails on duplicates. Item ids must
            // therefore not repeat and must not equal "none". A tap on the item already worn takes
            // it off.
            items(owned.size, key = ItemKeyLookup({ (it as CosmeticItem).id }, owned)) { WardrobeItemContent(owned, model)(this, it) }
        }
    }
}

/** A large preview of what is currently worn, rendered with the shared cosmetic primitives. */
@Composable
private fun WardrobePreview(items: List<CosmeticItem>) {
    // firstOrNull means that if several frames are flagged equipped, the first in catalogue order
    // is shown; if none is, frame is null and the theme fallbacks below apply.
    val frame = items.firstOrNull { it.kind == "FRAME" && it.equipped }
    val skin = items.firstOrNull { it.kind == "SKIN" && it.equipped }
    val cs = MaterialTheme.colorScheme

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(168.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(cs.surface.copy(alpha = 0.5f)),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first inside the Box so the frame column that follows is laid over it; with no
        // worn skin only the translucent surface background shows.
        skin?.let {
            CosmeticSkin(
                style = SkinStyle.from(it.style),
                primary = parseHexColor(it.colorFrom, cs.primary),
                secondary = parseHexColor(it.colorTo, cs.tertiary),
                modifier = Modifier.fillMaxSize(),
            )
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // frame may be null here, in which case the style and both colours are passed as null,
            // with cs.primary and cs.tertiary given as colour fallbacks; the empty trailing lambda
            // leaves the frame with nothing inside.
            CosmeticFrame(
                style = FrameStyle.from(frame?.style),
                colorA = parseHexColor(frame?.colorFrom, cs.primary),
                colorB = parseHexColor(frame?.colorTo, cs.tertiary),
                frameSize = 96.dp,
            ) { }
            Spacer(Modifier.height(8.dp))
            // Each missing piece falls back to the shared none string, so wearing only a frame
            // fills the second argument with that string.
            Text(
                text = stringResource(
                    R.string.wardrobe_wearing,
                    frame?.title ?: stringResource(R.string.wardrobe_none),
                    skin?.title ?: stringResource(R.string.wardrobe_none),
                ),
                style = MaterialTheme.typography.labelSmall,
                color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The border is drawn in both states, transparent when unselected, so selecting a tab changes
 * colour but not size; the tab stays clickable when selected, so a repeat tap calls selectKind
 * again with the same kind.
 */
@Composable
private fun KindTab(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(13.dp))
            .background(if (selected) cs.primary.copy(alpha = 0.16f) else cs.surface.copy(alpha = 0.4f))
            .border(
                1.dp,
                if (selected) cs.primary.copy(alpha = 0.5f) else Color.Transparent,
                RoundedCornerShape(13.dp),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            color = if (selected) cs.onSurface else cs.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Clip comes before background, border and clickable so all three follow the rounded shape, and
 * padding comes after clickable so the whole padded tile reacts to taps.
 */
@Composable
internal fun NoneTile(selected: Boolean, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (selected) cs.primary.copy(alpha = 0.15f) else cs.surface.copy(alpha = 0.4f),
            )
            .border(
                1.dp,
                if (selected) cs.primary.copy(alpha = 0.5f) else cs.outline.copy(alpha = 0.16f),
                RoundedCornerShape(16.dp),
            )
            // Already showing nothing — nothing to do, so not clickable.
            .clickable(enabled = !selected, onClick = onClick)
            .padding(horizontal = 5.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 27dp corner radius is half the 54dp size, which makes the outline a circle.
        Box(
            Modifier.size(54.dp).clip(RoundedCornerShape(27.dp))
                .border(1.dp, cs.outline.copy(alpha = 0.35f), RoundedCornerShape(27.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // An em dash stands in place of the cosmetic picture that WardrobeTile draws in its
            // box of the same size.
            Text("\u2014", color = cs.onSurfaceVariant, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.wardrobe_none),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.wardrobe_take_off),
            style = MaterialTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * One owned item. [onClick] is null for a locked preview, which is shown dimmed with the
 * level it unlocks at and cannot be worn.
 */
@Composable
internal fun WardrobeTile(item: CosmeticItem, onClick: (() -> Unit)?) {
    val cs = MaterialTheme.colorScheme
    // The clickable modifier is added only when onClick is non-null, so a locked tile gets no
    // ripple and ignores taps; padding after it keeps the whole padded area tappable.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (item.equipped) cs.primary.copy(alpha = 0.16f) else cs.surface.copy(alpha = 0.4f),
            )
            .border(
                1.dp,
                if (item.equipped) cs.primary.copy(alpha = 0.55f) else Color.Transparent,
                RoundedCornerShape(16.dp),
            )
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 5.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The alpha dims only the picture, to 0.42 for locked tiles; the texts below are dimmed
        // separately through their colours.
        Box(
            Modifier.size(54.dp).alpha(if (onClick == null) 0.42f else 1f),
            contentAlignment = Alignment.Center,
        ) {
            // Both kinds are drawn at 48dp inside the 54dp box; any other kind leaves the box
            // empty but keeps its size, so tiles in a row still line up.
            when (item.kind) {
                "FRAME" -> CosmeticFrame(
                    style = FrameStyle.from(item.style),
                    colorA = parseHexColor(item.colorFrom, cs.primary),
                    colorB = parseHexColor(item.colorTo, cs.tertiary),
                    frameSize = 48.dp,
                ) { }
                "SKIN" -> CosmeticSkin(
                    style = SkinStyle.from(item.style),
                    primary = parseHexColor(item.colorFrom, cs.primary),
                    secondary = parseHexColor(item.colorTo, cs.tertiary),
                    modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)),
                )
                else -> Unit
            }
        }
        Spacer(Modifier.height(6.dp))
        // Limited to two lines so long titles do not make one tile much taller than its
        // neighbours.
        Text(
            text = item.title,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            textAlign = TextAlign.Center,
            color = if (onClick == null) cs.onSurfaceVariant else cs.onSurface,
        )
        // The branch order decides the label: locked first, then worn, then earned by level, then
        // expiry. An equipped item with an expiry date therefore reads as worn, not as days left.
        Text(
            text = when {
                // A locked item with no unlockLevel shows level 0.
                onClick == null -> stringResource(
                    R.string.wardrobe_at_level, Formatters.count(item.unlockLevel ?: 0),
                )
                item.equipped -> stringResource(R.string.wardrobe_worn)
                // Earned by level rather than bought.
                item.fromLevel -> stringResource(R.string.wardrobe_from_level)
                // If daysUntil gives null for the date, the label falls back to the same bought
                // string as an item without an expiry.
                item.expiresAt != null -> Formatters.daysUntil(item.expiresAt)
                    ?.let { stringResource(R.string.wardrobe_days_left, Formatters.count(it)) }
                    ?: stringResource(R.string.wardrobe_bought)
                else -> stringResource(R.string.wardrobe_bought)
            },
            style = MaterialTheme.typography.labelSmall,
            color = when {
                // Equipped wins over everything. An earned-by-level item gets a fixed colour that
                // does not come from the theme only when it can be tapped, so a locked one stays
                // in onSurfaceVariant.
                item.equipped -> cs.primary
                item.fromLevel && onClick != null -> androidx.compose.ui.graphics
                    .Color(0xFF67E8F9)
                else -> cs.onSurfaceVariant
            },
            textAlign = TextAlign.Center,
        )
    }
}
