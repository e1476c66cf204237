package im.hermes.client

/**
 * 群 Sender Key 路由地址（以 **发送方 user_id/device_id** 为轴），
 * 连同接收方、会话、密钥轮次与 distributionId 一起标识一份 Sender Key。
 */
data class GroupSenderKeyRoute(
    val conversationId: Long,
    val senderUserId: Long,
    val senderDeviceId: Long,
    val recipientUserId: Long,
    val recipientDeviceId: Long,
    val keyEpoch: Long,
    val distributionId: String,
)
