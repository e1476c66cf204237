package im.hermes.client.ui

/** True when the bytes start with the GIF signature "GIF8". */
fun isGifBytes(bytes: ByteArray) = bytes.size >= 4 && bytes[0] == 'G'.code.toByte() && bytes[1] == 'I'.code.toByte() && bytes[2] == 'F'.code.toByte() && bytes[3] == '8'.code.toByte()
