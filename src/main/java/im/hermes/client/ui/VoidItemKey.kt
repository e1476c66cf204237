/*
 * Key function returning null for any item. INSTANCE is a static shared instance.
 */
package im.hermes.client.ui

import kotlin.jvm.functions.Function1

class VoidItemKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = VoidItemKey()
    }
}
