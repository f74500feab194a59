/*
 * Kotlin built-ins backed by a lock-based storage manager. By default the constructor creates the
 * built-ins module at once, and the companion holds one shared instance, created eagerly.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

class DefaultBuiltIns(createModule: Boolean = true) :
    KotlinBuiltIns(LockBasedStorageManager("DefaultBuiltIns")) {

    init {
        if (createModule) {
            createBuiltInsModule(false)
        }
    }

    companion object DefaultBuiltInsCompanion {
        private val Default: DefaultBuiltIns = DefaultBuiltIns()

        @JvmStatic
        val instance: DefaultBuiltIns
            get() = Default
    }
}
