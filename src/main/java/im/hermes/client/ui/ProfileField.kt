/*
 * Lists the three profile fields: display name, username and bio.
 */
package im.hermes.client.ui

internal enum class ProfileField { DISPLAY_NAME, USERNAME, BIO }
