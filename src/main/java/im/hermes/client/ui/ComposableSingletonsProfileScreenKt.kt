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
 * Each lambda is held once in this object, so every caller gets the same instance. None of them
 * capture outside state, which is what lets them be shared.
 */
internal object ComposableSingletonsProfileScreenKt {
    /**
     * tr runs inside the lambda, not when the object is set up, so the label is looked up on each
     * composition and follows the current language.
     */
    internal val `lambda$_1920899293`: @Composable () -> Unit = {
        Text(text = tr("profile.displayNameLabel"))
    }

    internal val `lambda$_1501795763`: @Composable () -> Unit = {
        Text(text = tr("profile.usernameHint"))
    }

    internal val `lambda$_1330475221`: @Composable () -> Unit = {
        Text(text = tr("profile.bioLabel"))
    }

    internal val `lambda$_863706341`: @Composable () -> Unit = {
        Text(text = tr("profile.muteStartLabel"))
    }

    internal val `lambda$_995344892`: @Composable () -> Unit = {
        Text(text = tr("profile.muteEndLabel"))
    }

    internal val `lambda$_1730899244`: @Composable () -> Unit = {
        Text(text = tr("profile.editProfileTitle"))
    }

    /**
     * contentDescription is the icon's spoken label; a null here would mark it decorative and hide
     * it from screen readers.
     */
    internal val `lambda$_70426126`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("common.back"))
    }

    /**
     * A RowScope receiver fits content slots that lay children in a row, such as button content.
     * It cannot be passed where a plain () -> Unit is expected.
     */
    internal val `lambda$_450884130`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.editButton"), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium)
    }

    /**
     * Same text as the entry at 64, but a separate instance; using either gives the same output.
     */
    internal val `lambda$454124859`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.save"))
    }

    internal val `lambda$872013561`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.cancel"))
    }

    internal val `lambda$_1229013647`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.cancel"))
    }

    internal val `lambda$906869555`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.save"))
    }

    /**
     * A LazyItemScope receiver fits only an item block inside a lazy list.
     */
    internal val `lambda$1028495775`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val `lambda$1289124438`: @Composable RowScope.() -> Unit = {
        Text(text = tr("e2ee.backupRestore"))
    }

    internal val `lambda$1337714316`: @Composable () -> Unit = {
        Text(text = tr("profile.muteScheduleTitle"))
    }

    internal val `lambda$1426161842`: @Composable RowScope.() -> Unit = {
        Text(text = tr("common.close"))
    }

    internal val `lambda$432074334`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.logoutCurrent"))
    }

    internal val `lambda$564731805`: @Composable () -> Unit = {
        Text(text = tr("profile.deleteConfirmPlaceholder"))
    }

    internal val `lambda$663742337`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.save"), fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$800951789`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.deleteAccount"))
    }

    internal val `lambda$818422029`: @Composable () -> Unit = {
        Text(text = tr("profile.deleteAccountTitle"), color = MaterialTheme.colorScheme.error)
    }

    internal val `lambda$845441100`: @Composable () -> Unit = {
        Text(text = tr("profile.usernameLabel"))
    }

    internal val `lambda$_881026317`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val `lambda$1857006603`: @Composable () -> Unit = {
        Text(text = tr("profile.notifSoundChoice"))
    }

    internal val `lambda$_1748305934`: @Composable RowScope.() -> Unit = {
        Text(text = tr("profile.cancel"))
    }

    internal val `lambda$_1882293101`: @Composable () -> Unit = {
        Text(text = tr("profile.securitySettings"))
    }

    internal val `lambda$_1827707834`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("common.back"))
    }
}
