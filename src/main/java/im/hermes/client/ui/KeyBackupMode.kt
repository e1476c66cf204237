/*
 * Backup and restore modes for key handling.
 */
package im.hermes.client.ui

enum class KeyBackupMode { BACKUP, RESTORE }
