package im.hermes.client.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import im.hermes.client.AppState

internal class MediaGridLoadUrlAction(
  private val appState: AppState,
  private val key: String,
  private val urlDelegate: MutableState<String?>,
) {
  suspend operator fun invoke() {
    // Only success writes the state. On failure it keeps its previous value.
    appState.api.getPresignedURL(key).onSuccess { url -> urlDelegate.value = url.url }
  }
}

/** The presigned URL of [key] (through [MediaGridLoadUrlAction]), or [fallback] when it can't be had. */
internal suspend fun probeMediaUrl(appState: AppState, key: String, fallback: String?): String? =
    mutableStateOf(fallback).also { MediaGridLoadUrlAction(appState, key, it)() }.value
