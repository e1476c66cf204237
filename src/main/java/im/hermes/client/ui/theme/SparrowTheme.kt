/*
 * The app's Material theme: the Sparrow palette in a light and a dark scheme, the Sparrow shapes,
 * and system-bar icons that contrast with the chosen scheme.
 */
package im.hermes.client.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors = lightColorScheme(
    primary = SparrowPalette.SkyBlue500,
    onPrimary = SparrowPalette.White,
    primaryContainer = SparrowPalette.SkyBlue100,
    onPrimaryContainer = SparrowPalette.SkyBlue900,
    background = SparrowPalette.ChatBgLight,
    onBackground = SparrowPalette.Gray900,
    surface = SparrowPalette.White,
    onSurface = SparrowPalette.Gray900,
    surfaceVariant = SparrowPalette.Gray100,
    onSurfaceVariant = SparrowPalette.Gray500,
    outline = SparrowPalette.Gray300,
    outlineVariant = SparrowPalette.Gray200,
    error = SparrowPalette.Error500,
    errorContainer = SparrowPalette.Error100,
)

private val DarkColors = darkColorScheme(
    primary = SparrowPalette.SkyBlueDark400,
    onPrimary = SparrowPalette.BrandInk,
    primaryContainer = SparrowPalette.SkyBlue600,
    onPrimaryContainer = SparrowPalette.White,
    background = SparrowPalette.DarkBg,
    onBackground = SparrowPalette.DarkText,
    surface = SparrowPalette.DarkSurface,
    onSurface = SparrowPalette.DarkText,
    surfaceVariant = SparrowPalette.DarkSurfaceVar,
    onSurfaceVariant = SparrowPalette.DarkTextSec,
    outline = SparrowPalette.DarkOutline,
    outlineVariant = SparrowPalette.DarkOutline,
    error = SparrowPalette.Error500,
)

@Composable
fun SparrowTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    ApplySystemBarsAppearance(darkIcons = !darkTheme)
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        shapes = SparrowShapes,
        content = content,
    )
}
