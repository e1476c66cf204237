/*
 * Holds the fixed Compose content for the media screen as ready-made lambdas: titles, icons, field
 * labels and placeholders, button contents, and a card listing the media API endpoints. Text that
 * users read goes through tr with a media.* key, while technical field names and sample values are
 * written as literals. Each lambda's receiver type (none, RowScope, ColumnScope or LazyItemScope)
 * decides which content slot it can be passed to.
 */
package im.hermes.client.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import im.hermes.client.i18n.tr

/**
 * Each property is a lambda created once, when the object first loads. Callers that pass these get
 * the same instance on every recomposition instead of building a new lambda each time.
 */
internal object MediaScreenComposableSingletons {
  internal val mediaTitle: @Composable () -> Unit = { 
    Text(text = tr("media.title"))
  }
  internal val backIcon: @Composable () -> Unit = { 
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = tr("media.back"))
  }
  internal val keyLabel: @Composable () -> Unit = { 
    Text(text = tr("media.keyLabel"))
  }
  /**
   * Placeholders are literal example values, not tr lookups, so they read the same in every
   * locale.
   */
  internal val keyPlaceholder: @Composable () -> Unit = { 
    Text(text = "images/1/123_orig")
  }
  /**
   * The RowScope receiver means this lambda can be passed only to slots that take RowScope
   * content, such as Material3 button content.
   */
  internal val getPresignButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = tr("media.getPresignButton"))
  }
  internal val fileNameLabel: @Composable () -> Unit = { 
    Text(text = "fileName")
  }
  internal val fileNamePlaceholder: @Composable () -> Unit = { 
    Text(text = "test-video.mp4")
  }
  internal val contentTypeLabel: @Composable () -> Unit = { 
    Text(text = "contentType")
  }
  internal val contentTypePlaceholder: @Composable () -> Unit = { 
    Text(text = "video/mp4")
  }
  internal val initButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = tr("media.initButton"))
  }
  internal val step2Description: @Composable () -> Unit = { 
    Text(
      text = tr("media.step2Description"),
      style = MaterialTheme.typography.bodySmall,
      modifier = Modifier.padding(10.dp))
  }
  internal val partNumberLabel: @Composable () -> Unit = { 
    Text(text = "partNumber")
  }
  internal val etagLabel: @Composable () -> Unit = { 
    Text(text = "ETag")
  }
  internal val etagPlaceholder: @Composable () -> Unit = { 
    Text(text = "\u0022abc123\u0022")
  }
  /**
   * The icon has a null contentDescription because the text beside it already labels the button,
   * and the Spacer puts a 4dp gap between them.
   */
  internal val addPartButtonContent: @Composable RowScope.() -> Unit = { 
    Icon(imageVector = Icons.Default.Add, contentDescription = null)
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = tr("media.addPartButton"))
  }
  internal val completeButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = tr("media.completeButton"))
  }
  internal val abortButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = tr("media.abortTitle"))
  }
  /**
   * The ColumnScope receiver matches Card's content parameter. The inner Column adds the 16dp
   * padding and the 6dp spacing between rows.
   */
  internal val endpointsCardContent: @Composable ColumnScope.() -> Unit = { 
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(16.dp)) {
      Text(text = tr("media.section3Title"), style = MaterialTheme.typography.titleMedium)
      HorizontalDivider()
      // Each row takes an HTTP method, a path and a translated description. The rows appear in the
      // order they are written here.
      MediaApiEndpointRow("POST", "/api/v1/media/images", tr("media.endpointUploadImage"))
      MediaApiEndpointRow("POST", "/api/v1/media/files", tr("media.endpointUploadFile"))
      MediaApiEndpointRow("POST", "/api/v1/media/audio", tr("media.endpointUploadAudio"))
      MediaApiEndpointRow("GET", "/api/v1/media/presign", tr("media.endpointPresign"))
      MediaApiEndpointRow("POST", "/api/v1/media/upload/init", tr("media.endpointInit"))
      MediaApiEndpointRow("POST", "/api/v1/media/upload/part", tr("media.endpointPart"))
      MediaApiEndpointRow("POST", "/api/v1/media/upload/complete", tr("media.endpointComplete"))
      MediaApiEndpointRow("DELETE", "/api/v1/media/upload/abort", tr("media.endpointAbort"))
    }
  }
  /**
   * This reads endpointsCardContent during object initialization. Properties initialize in text
   * order, so that value must stay declared above this one or the Card gets null content.
   */
  internal val endpointsCardItem: @Composable LazyItemScope.() -> Unit = { 
    Card(modifier = Modifier.fillMaxWidth(), content = endpointsCardContent)
  }
}
