/*
 * Collects a Boolean flow and closes the dropdown each time true arrives; false values are
 * ignored.
 */
package im.hermes.client.ui

import kotlinx.coroutines.flow.FlowCollector

private class DismissOnSelectedCollector(
    private val onDropdownDismiss: () -> Unit,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            onDropdownDismiss()
        }
    }
}
