/*
 * Collects fixed composable lambdas for the appearance screen: confirm and cancel text for
 * clearing the cache, save, cancel and title text for setting the app-lock PIN, and the screen's
 * title and back icon. Each is built once at top level, so every recomposition reuses the same
 * instance instead of allocating a new lambda.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import im.hermes.client.i18n.tr

/**
 * Button labels take a RowScope receiver to fit Material3 button content slots, while the titles,
 * the body and the field label are plain no-receiver lambdas.
 */
internal val appearanceClearCacheConfirmContent: @Composable RowScope.() -> Unit = @Composable { Text(tr("common.clear")) }

internal val appearanceClearCacheDismissContent: @Composable RowScope.() -> Unit = @Composable { Text(tr("common.cancel")) }

internal val appearanceClearCacheTitleContent: @Composable () -> Unit = @Composable { Text(tr("appearance.clearCache.confirmTitle")) }

internal val appearanceClearCacheBodyContent: @Composable () -> Unit = @Composable { Text(tr("appearance.clearCache.confirmBody")) }

internal val appearanceAppLockSaveContent: @Composable RowScope.() -> Unit = @Composable { Text(tr("common.save")) }

internal val appearanceAppLockCancelContent: @Composable RowScope.() -> Unit = @Composable { Text(tr("common.cancel")) }

internal val appearanceAppLockTitleContent: @Composable () -> Unit = @Composable { Text(tr("appearance.appLock.set")) }

/**
 * This label is a fixed literal that does not go through tr, so it reads the same in every locale.
 */
internal val appearancePinLabelContent: @Composable () -> Unit = @Composable { Text("PIN (4-12)") }

internal val appearanceTitleContent: @Composable () -> Unit = @Composable { Text(tr("appearance.title"), fontWeight = FontWeight.SemiBold) }

internal val appearanceBackIconContent: @Composable () -> Unit = @Composable { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("common.back")) }
