/*
 * Orders multipart parts by ascending part number.
 */
package im.hermes.client.ui

import im.hermes.client.model.MultipartPart

internal fun partNumberComparator(): Comparator<MultipartPart> =
    compareBy { it.partNumber }
