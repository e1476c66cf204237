/*
 * Defines the avatar palette and the own-bubble color; avatarColorFor maps a user id onto one of
 * the eight palette entries.
 */
package im.hermes.client.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Avatar palette (picked deterministically by userId).
 */
val AvatarColors: List<Color> = listOf(
    Color(0xFFE17076),
    Color(0xFFEFA055),
    Color(0xFFECC149),
    Color(0xFF7BC862),
    Color(0xFF6EC9CB),
    Color(0xFF65AADD),
    Color(0xFFA695E7),
    Color(0xFFEE7AAE),
)

/** Own-message bubble uses SkyBlue500. */
val OwnBubbleColor: Color
    get() = SparrowPalette.SkyBlue500

fun avatarColorFor(userId: Long): Color {
    // Unsigned modulo keeps negative ids in range: -1 becomes 2^64-1, and (2^64-1) % 8 = 7.
    val idx = (userId.toULong() % AvatarColors.size.toULong()).toInt()
    return AvatarColors[idx]
}
