/*
 * Network quality levels for a call, from Excellent to Poor, plus Unknown.
 */
package im.hermes.client.call

enum class NetworkQuality { Unknown, Excellent, Good, Fair, Poor }
