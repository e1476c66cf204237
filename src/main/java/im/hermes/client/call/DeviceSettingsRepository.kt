/*
 * Stores the user's chosen audio input, audio output and video input ids in a Preferences
 * DataStore file in the app's files directory, or in memory when HermesApp has no app context. The
 * store is built lazily on the first load or save, so the context must exist by then for values to
 * reach disk. Once a null store is cached, the repository stays in memory-only mode. Both
 * operations swallow failures: load falls back to DeviceSettings.DEFAULT and save drops the write.
 * Blank ids count as absent on both read and write.
 */
package im.hermes.client.call

import androidx.datastore.core.DataStore
import androidx.datastore.core.okio.OkioStorage
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import im.hermes.client.HermesApp
import kotlinx.coroutines.flow.first
import okio.FileSystem
import okio.Path.Companion.toPath

/**
 * Frontend-local persistence for the user's preferred call-device selection.
 *
 * Backed by DataStore Preferences in the app's files dir. When no app
 * context is available, an in-memory value is used instead.
 */
class DeviceSettingsRepository {
    // Created on first use; null when there is no app context.
    private val store: DataStore<Preferences>? by lazy { createStore() }
    /**
     * Volatile so that a value saved on one thread is seen by a later load on another; only read
     * or written when there is no store.
     */
    @Volatile
    private var memoryFallback: DeviceSettings = DeviceSettings.DEFAULT

    suspend fun load(): DeviceSettings {
        val s = store
        // Without a store this returns the last value saved in memory, or DEFAULT if nothing was
        // saved.
        if (s == null) return memoryFallback
        return runCatching {
            // first() reads one snapshot of the current preferences instead of observing later
            // changes.
            val prefs = s.data.first()
            DeviceSettings(
                audioInputId  = prefs[KEY_AUDIO_IN].orNullIfBlank(),
                audioOutputId = prefs[KEY_AUDIO_OUT].orNullIfBlank(),
                videoInputId  = prefs[KEY_VIDEO_IN].orNullIfBlank(),
            )
        }.getOrDefault(DeviceSettings.DEFAULT)
    }

    suspend fun save(settings: DeviceSettings) {
        val s = store
        // With no store, the settings are kept only in memory and are lost when the process ends.
        if (s == null) { memoryFallback = settings; return }
        runCatching {
            // All three keys are updated in a single edit transaction, so a partial write is not
            // persisted.
            s.edit { prefs ->
                settings.audioInputId.writeOrRemove(prefs, KEY_AUDIO_IN)
                settings.audioOutputId.writeOrRemove(prefs, KEY_AUDIO_OUT)
                settings.videoInputId.writeOrRemove(prefs, KEY_VIDEO_IN)
            }
        }
    }

    private fun createStore(): DataStore<Preferences>? {
        val ctx = HermesApp.appContext ?: return null
        // The file is named device-settings.preferences_pb and sits directly in filesDir.
        val path = ctx.filesDir.absolutePath.toPath().resolve("device-settings.preferences_pb")
        return PreferenceDataStoreFactory.create(
            storage = OkioStorage(
                fileSystem = FileSystem.SYSTEM,
                serializer = PreferencesSerializer,
                producePath = { path },
            ),
        )
    }

    /**
     * For example, "  " becomes null, while "mic-1" is returned unchanged.
     */
    private fun String?.orNullIfBlank(): String? = this?.takeIf { it.isNotBlank() }

    private fun String?.writeOrRemove(prefs: MutablePreferences, key: Preferences.Key<String>) {
        if (isNullOrBlank()) prefs.remove(key) else prefs[key] = this
    }

    companion object {
        private val KEY_AUDIO_IN  = stringPreferencesKey("audio_input_id")
        private val KEY_AUDIO_OUT = stringPreferencesKey("audio_output_id")
        private val KEY_VIDEO_IN  = stringPreferencesKey("video_input_id")
    }
}
