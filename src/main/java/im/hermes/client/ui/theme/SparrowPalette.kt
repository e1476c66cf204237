/*
 * Holds the fixed ARGB colors of the Sparrow theme in one object: sky-blue brand shades, light and
 * dark surfaces, grays, and status colors. Other theme code reads these constants directly, as
 * OwnBubbleColor does with SkyBlue500.
 */
package im.hermes.client.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Sparrow sky blue brand palette.
 */
object SparrowPalette {
    // Brand — SkyBlue
    val SkyBlue500 = Color(0xFF33B5E8)
    val SkyBlue400 = Color(0xFF55A7F2)
    val SkyBlue600 = Color(0xFF2A7AC4)
    val SkyBlue100 = Color(0xFFE3F0FE)
    val SkyBlue900 = Color(0xFF003065)
    val SkyBlueDark400 = Color(0xFF4FC3F0)

    val BrandInk = Color(0xFF06222E)

    // Surfaces
    val ChatBgLight = Color(0xFFEDF1F5)
    val ChatBgDark = Color(0xFF0E1621)
    val White = Color(0xFFFFFFFF)
    val Gray50 = Color(0xFFFAFBFC)
    val Gray100 = Color(0xFFF1F3F5)
    val Gray200 = Color(0xFFE4E7EB)
    val Gray300 = Color(0xFFDBDEE3)
    val Gray500 = Color(0xFF8B9097)
    val Gray700 = Color(0xFF4A4F54)
    val Gray900 = Color(0xFF1B1F23)

    // Dark surfaces
    val DarkBg = Color(0xFF0F1419)
    /**
     * Dark surfaces step upward in lightness from DarkBg through DarkSurface and DarkSurfaceVar to
     * DarkOutline.
     */
    val DarkSurface = Color(0xFF181C22)
    val DarkSurfaceVar = Color(0xFF232830)
    val DarkOutline = Color(0xFF2E3239)
    val DarkText = Color(0xFFE4E6E8)
    val DarkTextSec = Color(0xFFB5BAC1)

    val Error500 = Color(0xFFDC2626)
    val Error100 = Color(0xFFFEE2E2)
    val Success500 = Color(0xFF16A34A)
    val Warning500 = Color(0xFFF59E0B)
}
