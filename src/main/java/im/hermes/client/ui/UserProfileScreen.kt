package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import im.hermes.client.i18n.tr

// userProfile.back — стрелка назад: contentDescription
private val backIcon: (@Composable () -> Unit) = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("userProfile.back")) }

// userProfile.aliasSave — подпись кнопки «Сохранить» в диалоге псевдонима
private val aliasSaveButton: (@Composable RowScope.() -> Unit) = { Text(tr("userProfile.aliasSave")) }

// userProfile.aliasClear — подпись деструктивной кнопки «Очистить» (цветом ошибки) в диалоге псевдонима
private val aliasClearButton: (@Composable RowScope.() -> Unit) = { Text(tr("userProfile.aliasClear"), color = MaterialTheme.colorScheme.error) }

// userProfile.aliasCancel — подпись «Отмена» в диалоге псевдонима
private val aliasCancelButton: (@Composable RowScope.() -> Unit) = { Text(tr("userProfile.aliasCancel")) }

// userProfile.aliasDialogTitle — заголовок диалога псевдонима
private val aliasDialogTitle: (@Composable () -> Unit) = { Text(tr("userProfile.aliasDialogTitle")) }

// userProfile.aliasPlaceholder — placeholder текстового поля псевдонима
private val aliasPlaceholder: (@Composable () -> Unit) = { Text(tr("userProfile.aliasPlaceholder")) }

// userProfile.addedYouChip — подпись чипа «Добавил вас»
private val addedYouChip: (@Composable () -> Unit) = { Text(tr("userProfile.addedYouChip")) }
