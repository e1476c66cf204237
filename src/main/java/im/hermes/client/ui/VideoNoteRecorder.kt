package im.hermes.client.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import im.hermes.client.i18n.I18n

// Кнопка закрытия рекордера
private val closeButton: (@Composable RowScope.() -> Unit) = { Text(I18n.get("common.close"), fontWeight = FontWeight.SemiBold) }
