/*
 * Builds shareable invite URLs from a token, and recovers the token from a full https URL, a
 * custom-scheme URL or a bare pasted token.
 */
package im.hermes.client

/**
 * 邀请链接 —— 跨端共识的分享链接格式。
 *
 * 链接为 `https://invite.example/join/<token>`。[extractToken] 额外兼容自定义 scheme
 * `hermes://join/<token>`，以便两种形态的 url 都能解出 token。
 */
object InviteLinks {
    /** 链接域名。 */
    const val HOST = "https://invite.example"
    const val JOIN_PATH = "/join/"

    /** 由 token 拼出可分享的 https 链接。 */
    fun url(token: String): String = "$HOST$JOIN_PATH${token.trim()}"

    /**
     * 从任意形态的入参抽出 token：
     * - `https://invite.example/join/xxxx`
     * - `hermes://join/xxxx`
     * - 用户直接粘贴的裸 token `xxxx`
     * 仅做轻量字符串处理。
     */
    fun extractToken(input: String): String {
        val s = input.trim()
        val marker = "/join/"
        val afterJoin = s.lastIndexOf(marker).let { if (it >= 0) s.substring(it + marker.length) else s }
        // 丢弃可能的 query / fragment，再裁掉首尾空白。
        return afterJoin.substringBefore('?').substringBefore('#').trim()
    }
}
