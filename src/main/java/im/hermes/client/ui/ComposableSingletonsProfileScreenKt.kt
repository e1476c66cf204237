/*
 * Holds ready-made composable lambdas for a profile screen, each stored once in a field so the
 * same function instance can be passed wherever a slot needs one. Most emit a Text with a string
 * from tr for a fixed key, two draw a back-arrow Icon, and two add a 16 dp Spacer. The lambdas
 * take no receiver, a RowScope receiver that fits Row-based button content slots, or a
 * LazyItemScope receiver that fits lazy list items. tr is called each time a lambda composes, not
 * when its field is created.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.tr

/**
 * As an object, its fields are initialized once per process, so each lambda keeps the same
 * identity across recompositions of its callers.
 */
internal object ComposableSingletonsProfileScreenKt {
    internal val displayNameLabel: @Composable () -> Unit = {
        Text(text = tr("profile.displayNameLabel"))
    }

    internal val usernameHint: @Composable () -> Unit = {
        Text(text = tr("profile.usernameHint"))
    }

    internal val bioLabel: @Composable () -> Unit = {
        Text(text = tr("profile.bioLabel"))
    }

    internal val muteStartLabel: @Composable () -> Unit = {
        Text(text = tr("profile.muteStartLabel"))
    }

    internal val muteEndLabel: @Composable () -> Unit = {
        Text(text = tr("profile.muteEndLabel"))
    }

    internal val editProfileTitle: @Composable () -> Unit = {
        Text(text = tr("profile.editProfileTitle"))
    }

    /**
     * contentDescription lets accessibility services announce the arrow, and the AutoMirrored
     * variant flips it in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("common.back"))
    }

    /**
     * Unlike the other button texts, this one sets the theme primary color and Medium weight
     * itself instead of taking the button's content color.
     */
    internal val editProfileButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.editButton"), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium)
    }

    internal val editProfileSaveButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.save"))
    }

    internal val editProfileCancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.cancel"))
    }

    /**
     * Uses the same key as editProfileCancelButtonText but is a separate field, so each caller
     * holds its own instance.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.cancel"))
    }

    internal val numberSettingSaveButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.save"))
    }

    /**
     * Adds only 16 dp of fixed height. bottomSpacer renders the same thing.
     */
    internal val topSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val backupRestoreButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("e2ee.backupRestore"))
    }

    internal val muteScheduleTitle: @Composable () -> Unit = {
        Text(text = tr("profile.muteScheduleTitle"))
    }

    internal val closeButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("common.close"))
    }

    internal val logoutButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.logoutCurrent"))
    }

    internal val deleteConfirmPlaceholder: @Composable () -> Unit = {
        Text(text = tr("profile.deleteConfirmPlaceholder"))
    }

    /**
     * SemiBold sets this save label apart from the other save texts, which use the same key with
     * no weight.
     */
    internal val muteScheduleSaveButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.save"), fontWeight = FontWeight.SemiBold)
    }

    internal val deleteAccountButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.deleteAccount"))
    }

    /**
     * The theme error color marks the account deletion title.
     */
    internal val deleteAccountTitle: @Composable () -> Unit = {
        Text(text = tr("profile.deleteAccountTitle"), color = MaterialTheme.colorScheme.error)
    }

    internal val usernameLabel: @Composable () -> Unit = {
        Text(text = tr("profile.usernameLabel"))
    }

    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val notificationSoundTitle: @Composable () -> Unit = {
        Text(text = tr("profile.notifSoundChoice"))
    }

    internal val muteScheduleCancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.cancel"))
    }

    internal val securitySettingsTitle: @Composable () -> Unit = {
        Text(text = tr("profile.securitySettings"))
    }

    /**
     * Same icon and description as backIcon, kept as its own field.
     */
    internal val securityBackIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("common.back"))
    }
}
