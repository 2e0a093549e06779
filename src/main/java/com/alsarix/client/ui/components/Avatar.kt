/*
 * Builds a fixed gallery of 24 avatars, each drawn from a vector icon and a two-colour gradient,
 * indexes them by key, and renders a circular member avatar. Keys come from each entry's index, so
 * a stored string such as "a07" is enough to redraw the same art later. MemberAvatar picks its
 * content in three tiers: a non-blank image URL loaded with Coil, else the gallery entry for the
 * key, else a theme-coloured gradient with a person icon. Both render paths share the same size,
 * circular clip, optional ring border and optional click handling.
 */
package com.alsarix.client.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Anchor
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Brightness2
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flare
import androidx.compose.material.icons.filled.Forest
import androidx.compose.material.icons.filled.Grass
import androidx.compose.material.icons.filled.Hexagon
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Rocket
import androidx.compose.material.icons.filled.Sailing
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.Locale

/** Curated predefined avatars — no image assets; drawn as gradient + icon. */
val AvatarGallery: List<AvatarArt> = listOf(
    art(1, Icons.Filled.Bolt, 0xFF7C5CFC, 0xFF4F8DF7),
    art(2, Icons.Filled.Rocket, 0xFFF43F5E, 0xFFFB7185),
    art(3, Icons.Filled.Shield, 0xFF0EA5E9, 0xFF22D3EE),
    art(4, Icons.Filled.Pets, 0xFFF59E0B, 0xFFFBBF24),
    art(5, Icons.Filled.Star, 0xFF8B5CF6, 0xFFC084FC),
    art(6, Icons.Filled.Favorite, 0xFFEC4899, 0xFFF472B6),
    art(7, Icons.Filled.Waves, 0xFF0891B2, 0xFF06B6D4),
    art(8, Icons.Filled.Terrain, 0xFF16A34A, 0xFF4ADE80),
    art(9, Icons.Filled.MusicNote, 0xFF6366F1, 0xFF818CF8),
    art(10, Icons.Filled.SportsEsports, 0xFFDC2626, 0xFFF87171),
    art(11, Icons.Filled.Public, 0xFF0284C7, 0xFF38BDF8),
    art(12, Icons.Filled.Spa, 0xFF059669, 0xFF34D399),
    art(13, Icons.Filled.LocalFireDepartment, 0xFFEA580C, 0xFFFB923C),
    art(14, Icons.Filled.Diamond, 0xFF2563EB, 0xFF60A5FA),
    art(15, Icons.Filled.Cloud, 0xFF64748B, 0xFF94A3B8),
    art(16, Icons.Filled.Anchor, 0xFF1D4ED8, 0xFF3B82F6),
    art(17, Icons.Filled.Forest, 0xFF15803D, 0xFF22C55E),
    art(18, Icons.Filled.Flare, 0xFFCA8A04, 0xFFFACC15),
    art(19, Icons.Filled.Hexagon, 0xFF7E22CE, 0xFFA855F7),
    art(20, Icons.Filled.Explore, 0xFF0F766E, 0xFF14B8A6),
    art(21, Icons.Filled.Landscape, 0xFF9333EA, 0xFFD946EF),
    art(22, Icons.Filled.Sailing, 0xFF0369A1, 0xFF0EA5E9),
    art(23, Icons.Filled.Grass, 0xFF65A30D, 0xFFA3E635),
    art(24, Icons.Filled.Brightness2, 0xFF4338CA, 0xFF6366F1),
)

/**
 * Top-level properties initialise in declaration order, so this must stay below AvatarGallery. If
 * two entries ever produced the same key, associateBy would keep the later one.
 */
private val byKey = AvatarGallery.associateBy { it.key }

/**
 * Zero-pads the index to two digits, so 1 becomes "a01" and 24 becomes "a24". Locale.ROOT keeps
 * the digits ASCII whatever the device locale, which keeps keys stable. An index of 100 or more
 * would give three digits. Color reads each Long as a packed ARGB value.
 */
private fun art(index: Int, icon: ImageVector, from: Long, to: Long) =
    AvatarArt(key = "a%02d".format(Locale.ROOT, index), icon = icon, from = Color(from), to = Color(to))

/**
 * Returns null both for a null key and for any key not in the gallery, such as "a25" or "A01".
 * Callers then get the fallback look rather than an error.
 */
fun avatarArt(key: String?): AvatarArt? = if (key != null) byKey[key] else null

/**
 * The round avatar shown for a member: a predefined gradient + icon, the
 * [imageUrl] when present, or a generic person glyph.
 *
 * An [imageUrl] always wins over [key].
 */
@Composable
fun MemberAvatar(
    key: String?,
    diameter: Dp = 44.dp,
    modifier: Modifier = Modifier,
    ring: Color? = null,
    onClick: (() -> Unit)? = null,
    imageUrl: String? = null,
) {
    // A blank URL is treated like a null one and falls through to the key-based path.
    if (!imageUrl.isNullOrBlank()) {
        // Crop fills the whole square before the circle clip, so non-square images are not
        // letterboxed. The clip comes before the border and clickable, so the ring and the touch
        // ripple follow the circle.
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier
                .size(diameter)
                .clip(CircleShape)
                .then(if (ring != null) Modifier.border(2.dp, ring, CircleShape) else Modifier)
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        )
        // The early return stops the gradient box from also being drawn under or after the image.
        return
    }
    val art = avatarArt(key)
    val brush = if (art != null) {
        Brush.linearGradient(listOf(art.from, art.to))
    } else {
        // Unknown or missing keys use the theme's primary-to-secondary gradient, so the fallback
        // follows the current colour scheme.
        Brush.linearGradient(listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.secondary))
    }
    // Background comes after clip, so the gradient fills only the circle and not the square
    // bounds.
    Box(
        modifier = modifier
            .size(diameter)
            .clip(CircleShape)
            .then(if (ring != null) Modifier.border(2.dp, ring, CircleShape) else Modifier)
            .background(brush)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph is half the diameter, for example 22dp at the default 44dp, and is tinted
        // white. A null art falls back to the person icon. The null contentDescription leaves it
        // unannounced to accessibility services.
        Icon(
            art?.icon ?: Icons.Filled.Person,
            contentDescription = null,
            modifier = Modifier.size(diameter * 0.5f),
            tint = Color.White,
        )
    }
}
