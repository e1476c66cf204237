/*
 * Returns null for any item. INSTANCE exposes one shared object as a static field.
 */
package im.hermes.client.ui

import kotlin.jvm.functions.Function1

class VoidItemContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = VoidItemContentType()
    }
}
