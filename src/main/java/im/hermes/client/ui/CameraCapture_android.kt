/*
 * Captures one photo through the Android image picker host after asking for camera permission, and
 * wraps the bytes as a JPEG PickedImage.
 */
package im.hermes.client.ui

import im.hermes.client.AndroidPermissionsHost

fun isCameraCaptureSupported(): Boolean =
    AndroidImagePickerHost.isCameraSupported()

suspend fun capturePhotoBytes(): PickedImage? {
    // A denied permission returns null before any capture starts.
    AndroidPermissionsHost.requestCameraOnly() || return null
    val data = AndroidImagePickerHost.capturePhoto() ?: return null
    return PickedImage(bytes = data, fileName = "photo.jpg", contentType = "image/jpeg")
}
