/*
 * Declares the splash_icon drawable and registers it in a collector map under its short key.
 */
@file:OptIn(InternalResourceApi::class)

package brinetia.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Joined to each item's relative path, giving
 * composeResources/brinetia.composeapp.generated.resources/drawable/splash_icon.png for the splash
 * icon.
 */
private const val MD: String = "composeResources/brinetia.composeapp.generated.resources/"

/**
 * Created once on first use; its single item has an empty qualifier set.
 */
internal val Res.drawable.splash_icon: DrawableResource by lazy { DrawableResource("drawable:splash_icon", setOf(
    org.jetbrains.compose.resources.ResourceItem(setOf(), "${MD}drawable/splash_icon.png", -1, -1),
)) }

@InternalResourceApi internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("splash_icon", Res.drawable.splash_icon)
}
