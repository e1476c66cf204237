package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import im.hermes.client.i18n.tr

// twoFactor.disableButton — подпись OutlinedButton выключения 2FA
private val disableButtonOutlined: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.disableButton"), fontWeight = FontWeight.Medium) }

// twoFactor.enableButton — подпись кнопки включения 2FA
private val enableButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.enableButton"), fontWeight = FontWeight.SemiBold) }

// twoFactor.disableConfirm — кнопка подтверждения выключения 2FA
private val disableConfirmButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.disableConfirm"), fontWeight = FontWeight.SemiBold) }

// twoFactor.cancel — «Отмена» в TextButton
private val cancelTextButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.cancel")) }

// twoFactor.disableButton — заголовок диалога выключения 2FA
private val disableButtonTitle: (@Composable () -> Unit) = { Text(tr("twoFactor.disableButton"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

// twoFactor.confirmEnable — кнопка подтверждения включения 2FA
private val confirmEnableButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.confirmEnable"), fontWeight = FontWeight.SemiBold) }

// twoFactor.cancel — «Отмена» в OutlinedButton
private val cancelOutlinedButton: (@Composable RowScope.() -> Unit) = { Text(tr("twoFactor.cancel")) }
