/*
 * Requests user settings with the given auth context's token, and the result may hold null
 * settings.
 */
package im.hermes.client

internal class SettingsOwnedRequest : suspend (AppState.E2EEAuthContext) -> Result<im.hermes.client.model.UserSetting?> {
    override suspend fun invoke(context: AppState.E2EEAuthContext): Result<im.hermes.client.model.UserSetting?> {
        return context.api.getSettings(context.accessToken)
    }
}
