package com.alsarix.client.ui.components

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The animated avatar frames [CosmeticFrame] draws. The server names one by its constant name in
 * a cosmetic's "style"; the LVL_ frames are the level-ladder rewards of their [level].
 */
enum class FrameStyle(val level: Int? = null) {
    FLAT, BOLT, VORTEX, ORBIT, SIGNAL, FIRERING, NEONBLOOM, DUALSMOKE, BLUEFLAME, NEBULA, PLASMA, MOLTEN, FROST,
    LVL_SPARK(10), LVL_COMET(20), LVL_TWIN(30), LVL_EMBER(40), LVL_CROWN(50),
    LVL_ORBIT(60), LVL_PLASMA(70), LVL_NEBULA(80), LVL_SUPERNOVA(90), LVL_LEGEND(100),
    VIP_REGALIA;

    companion object {
        /** FLAT for a null or unknown style. */
        fun from(style: String?): FrameStyle = entries.firstOrNull { it.name.equals(style?.trim(), ignoreCase = true) } ?: FLAT

        /** The ladder frame earned at exactly [level] (10, 20, ... 100); null for any other level. */
        fun forLevel(level: Int): FrameStyle? = entries.firstOrNull { it.level == level }
    }
}

/** The animated chat-bubble skins [CosmeticSkin] draws, named like [FrameStyle]. */
enum class SkinStyle {
    FLAT, AURORA, WAVES, STARS, RAYS, BUBBLES, NEBULA, EMBERS, NEONFOG, GRID, SILK, LIQUIDGOLD, OBSIDIAN,
    SMOKEDGLASS, VELVET;

    companion object {
        /** FLAT for a null or unknown style. */
        fun from(style: String?): SkinStyle = entries.firstOrNull { it.name.equals(style?.trim(), ignoreCase = true) } ?: FLAT
    }
}

/** A frame's unit-radius blob brushes, from darkest to white, and the matching plain colours. */
internal class FramePaint(
    val deep: Brush,
    val body: Brush,
    val hot: Brush,
    val core: Brush,
    val white: Brush,
    val deepColor: Color,
    val bodyColor: Color,
    val hotColor: Color,
    val coreColor: Color,
)

/** A skin's unit-radius blob brushes and its two bokeh orbs. */
internal class SkinPaint(
    val body: Brush,
    val hot: Brush,
    val white: Brush,
    val orbHot: Brush,
    val orbWhite: Brush,
)
