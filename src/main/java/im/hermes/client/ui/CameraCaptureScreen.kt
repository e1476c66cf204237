/*
 * Shows a full-screen camera flow in two phases: capturing over a live viewfinder, then previewing
 * the captured photo before sending. CameraCaptureScreen keeps all state in remembered Compose
 * variables and passes it down. CameraCaptureOverlay reports readiness, photos and errors back
 * through callbacks, CaptureControls turns those flags into enabled, dimmed or hidden buttons, and
 * PhotoPreview decodes and shows the bytes. A shutter press reaches the overlay as an increment of
 * captureCount, and a captured photo switches the phase to PREVIEW. A reported camera error
 * replaces the whole screen with an error box.
 */
package im.hermes.client.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FlashOff
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import im.hermes.client.i18n.I18n
import im.hermes.client.i18n.tr

// Camera capture + in-chat photo preview. Uses the platform camera surface
// (CameraCaptureOverlay) and the shared RecordPreviewButtons controls.

// Translucent "glass" controls over the viewfinder; they stay light regardless of theme.
private val CtrlScrim = Color.White.copy(alpha = 0.16f)
/**
 * The Off variants are chosen wherever a control's enabled flag or canCapture is false, so a
 * control that cannot act is shown dimmed rather than removed.
 */
private val CtrlScrimOff = Color.White.copy(alpha = 0.08f)
private val CtrlIcon = Color.White
private val CtrlIconOff = Color.White.copy(alpha = 0.45f)
private val CtrlLabel = Color.White.copy(alpha = 0.82f)

// Shutter button: a white ring + white fill, with dimmed variants while capture isn't possible yet.
private val ShutterFill = Color.White
/**
 * Used by the shutter in CaptureControls while canCapture is false, together with the spinner
 * drawn in the center of the screen.
 */
private val ShutterFillOff = Color.White.copy(alpha = 0.40f)
private val ShutterRing = Color.White.copy(alpha = 0.90f)
private val ShutterRingOff = Color.White.copy(alpha = 0.35f)

// Subtle top/bottom scrims so the controls stay legible over any scene.
private val ScrimTop = listOf(Color.Black.copy(alpha = 0.45f), Color.Transparent)
private val ScrimBottom = listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f))

/**
 * Shared by control labels and by the spacer that replaces the hidden flip button, so the bottom
 * row keeps equal side widths either way.
 */
private val LabelWidth = 72.dp

@Composable
fun CameraCaptureScreen(
    onDismiss: () -> Unit,
    onSendPhoto: (ByteArray) -> Unit,
    onPickFromGallery: () -> Unit,
    sending: Boolean = false,
    previewError: String? = null,
    onRetake: () -> Unit = {},
) {
    // Starts in CAPTURE; only onPhotoCaptured moves it to PREVIEW, and only the preview's retake
    // action moves it back.
    var phase by remember { mutableStateOf(CamPhase.CAPTURE) }
    var flashOn by remember { mutableStateOf(false) }
    var frontCamera by remember { mutableStateOf(false) }
    // Passed to the overlay as captureCount; the shutter increments it, so each press gives the
    // overlay a value it has not been given before.
    var captureCount by remember { mutableStateOf(0) }
    // The three readiness flags are written together from onCaptureState: canCapture gates the
    // shutter and flash, while cameraReady and streamReady together decide whether the flip button
    // appears.
    var canCapture by remember { mutableStateOf(false) }
    var cameraReady by remember { mutableStateOf(false) }
    var streamReady by remember { mutableStateOf(false) }
    // Becomes non-null once the overlay reports an error; nothing in this function sets it back to
    // null.
    var cameraError by remember { mutableStateOf<String?>(null) }
    // Holds the last captured photo; cleared on retake so the next preview starts from the new
    // capture.
    var photoBytes by remember { mutableStateOf<ByteArray?>(null) }

    // Returning here leaves the overlay and the controls out of composition, so the camera surface
    // is no longer composed while the error box is shown.
    cameraError?.let { msg ->
        CameraSetupErrorBox(message = msg, onDismiss = onDismiss)
        return
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Composed in both phases and drawn first, so the controls or the opaque black preview sit
        // on top of it; in PREVIEW it stays in composition underneath. The photo callback ignores
        // its last two arguments and only stores the bytes before switching phase.
        CameraCaptureOverlay(
            flashOn = flashOn,
            frontCamera = frontCamera,
            captureCount = captureCount,
            onCaptureState = { ready, lensReady, videoReady ->
                canCapture = ready
                cameraReady = lensReady
                streamReady = videoReady
            },
            onPhotoCaptured = { bytes, _, _ ->
                photoBytes = bytes
                phase = CamPhase.PREVIEW
            },
            onCameraError = { cameraError = it },
        )

        when (phase) {
            // onShutter rechecks canCapture at press time, in addition to the disabled clickable,
            // so captureCount is not bumped while the overlay reports it is not ready.
            CamPhase.CAPTURE -> CaptureControls(
                canCapture = canCapture,
                flashOn = flashOn,
                // Only offer the flip once both readiness flags are set.
                canFlip = cameraReady && streamReady,
                onToggleFlash = { flashOn = !flashOn },
                onFlip = { frontCamera = !frontCamera },
                onDismiss = onDismiss,
                onPickFromGallery = onPickFromGallery,
                onShutter = { if (canCapture) captureCount++ },
            )
            // Retake calls the caller's onRetake first, then drops the bytes and returns to
            // CAPTURE. Send hands the current bytes to onSendPhoto and does nothing if they are
            // null; sending and previewError come only from the caller, so this screen never
            // changes them itself.
            CamPhase.PREVIEW -> PhotoPreview(
                bytes = photoBytes,
                sending = sending,
                errorMessage = previewError,
                onRetake = {
                    onRetake()
                    photoBytes = null
                    phase = CamPhase.CAPTURE
                },
                onDismiss = onDismiss,
                onSend = { photoBytes?.let(onSendPhoto) },
            )
        }
    }
}

/** A translucent circle button with an icon and a small label underneath. */
@Composable
private fun CameraControlButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    active: Boolean = false,
) {
    // The column is as wide as its widest child, the 72dp label rather than the 52dp circle, so
    // every control button takes 72dp horizontally.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(if (enabled) CtrlScrim else CtrlScrimOff)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                tint = when {
                    // Disabled takes priority over active: with flash on but canCapture false, the
                    // icon is dimmed instead of tinted with the theme's primary color.
                    !enabled -> CtrlIconOff
                    active -> MaterialTheme.colorScheme.primary
                    else -> CtrlIcon
                },
                modifier = Modifier.size(24.dp),
            )
        }
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = if (enabled) CtrlLabel else CtrlIconOff,
            textAlign = TextAlign.Center,
            maxLines = 2,
            modifier = Modifier.width(LabelWidth),
        )
    }
}

/**
 * Capture-mode chrome: translucent close + flash buttons at the top, a prominent ring shutter
 * with album and a lens flip at the bottom. Controls are overlaid on the live viewfinder like a
 * phone camera.
 */
@Composable
private fun CaptureControls(
    canCapture: Boolean,
    flashOn: Boolean,
    canFlip: Boolean,
    onToggleFlash: () -> Unit,
    onFlip: () -> Unit,
    onDismiss: () -> Unit,
    onPickFromGallery: () -> Unit,
    onShutter: () -> Unit,
) {
    // Children stack in order, so the gradient scrims declared first lie beneath the control rows
    // drawn after them.
    Box(modifier = Modifier.fillMaxSize()) {
        // Top and bottom scrims behind the control rows.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(140.dp)
                .background(Brush.verticalGradient(ScrimTop)),
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(220.dp)
                .background(Brush.verticalGradient(ScrimBottom)),
        )

        // Close (left) / flash (right) row under the status bar.
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The close button has no label and no enabled flag, so it can be pressed even before
            // the camera is ready.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(CtrlScrim)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = I18n.get("common.close"),
                    tint = CtrlIcon,
                    modifier = Modifier.size(22.dp),
                )
            }
            // The weighted spacer takes all remaining width and pushes the flash button to the
            // right edge.
            Spacer(Modifier.weight(1f))
            // Flash can be toggled only once capture is possible; the icon follows flashOn and is
            // highlighted while flash is on.
            CameraControlButton(
                icon = if (flashOn) Icons.Filled.FlashOn else Icons.Filled.FlashOff,
                label = I18n.get("camera.flash"),
                onClick = onToggleFlash,
                enabled = canCapture,
                active = flashOn,
            )
        }

        // Album (left) / shutter (center, prominent) / flip (right) row, above the navigation bar.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 28.dp, end = 28.dp, bottom = 28.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The album button gets no enabled argument, so it stays usable whatever the camera
            // readiness.
            CameraControlButton(
                icon = Icons.Filled.PhotoLibrary,
                label = I18n.get("camera.album"),
                onClick = onPickFromGallery,
            )

            // Ring shutter: a hollow ring around a solid disc.
            Box(
                modifier = Modifier
                    .size(78.dp)
                    .clip(CircleShape)
                    .border(3.dp, if (canCapture) ShutterRing else ShutterRingOff, CircleShape)
                    .clickable(enabled = canCapture) { onShutter() },
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(62.dp)
                        .clip(CircleShape)
                        .background(if (canCapture) ShutterFill else ShutterFillOff),
                )
            }

            // Example: the album button is 72dp on the left and either the flip button or the 72dp
            // spacer is on the right; with equal widths on both sides, SpaceBetween leaves equal
            // gaps and the 78dp shutter lands in the horizontal center.
            if (canFlip) {
                CameraControlButton(
                    icon = Icons.Filled.Cameraswitch,
                    label = I18n.get("camera.flip"),
                    onClick = onFlip,
                    enabled = canCapture,
                )
            } else {
                // Keep the shutter centered while the flip is hidden.
                Spacer(Modifier.width(LabelWidth).height(52.dp))
            }
        }

        // The centered spinner appears exactly while canCapture is false, alongside the dimmed
        // shutter and the disabled flash.
        if (!canCapture) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center).size(36.dp),
                color = CtrlIcon,
                strokeWidth = 2.5.dp,
            )
        }
    }
}

/**
 * Shows the captured photo fitted into a rounded area that takes all spare height, then an
 * optional error box and sending spinner, then the shared preview buttons at the bottom.
 */
@Composable
private fun PhotoPreview(
    bytes: ByteArray?,
    sending: Boolean,
    errorMessage: String?,
    onRetake: () -> Unit,
    onDismiss: () -> Unit,
    onSend: () -> Unit,
) {
    // Because this column covers the whole screen, the status bar and navigation bar padding keep
    // the photo and buttons clear of the system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .clip(RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Decoding is keyed on the array reference, so it runs once per captured photo rather
            // than on every recomposition, and the new array after a retake is decoded afresh.
            val image = remember(bytes) {
                bytes?.let { decodeImageBytes(it) }
            }
            when {
                // Three cases: a decoded image is shown fitted; bytes that did not decode show the
                // failure text; no bytes yet show a spinner.
                image != null -> Image(
                    bitmap = image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                bytes != null -> Text(
                    text = tr("camera.previewFailed"),
                    color = CtrlLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                else -> CircularProgressIndicator(color = CtrlIcon, strokeWidth = 2.5.dp)
            }
        }

        // errorMessage and sending are checked independently, so the error box and the sending
        // spinner can appear together.
        errorMessage?.let { msg ->
            Spacer(Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.error.copy(alpha = 0.16f))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            ) {
                ErrorText(msg, align = TextAlign.Center)
            }
        }
        if (sending) {
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp,
            )
        }

        Spacer(Modifier.height(14.dp))
        // Arguments are passed by position, so their order must match the parameter list of
        // RecordPreviewButtons; sending and the three callbacks are forwarded unchanged.
        RecordPreviewButtons(
            sending,
            onRetake,
            onDismiss,
            onSend,
            true,
            tr("camera.retake"),
        )
    }
}
