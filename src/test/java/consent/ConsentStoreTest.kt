/*
 * Checks that empty preferences mean no consent, and that consent stored through one ConsentStore
 * is read back by a new one on the same preferences.
 */
package consent

import android.content.Context
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentStoreTest {
    @Test
    fun keepsWhatWasStored() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("consent", Context.MODE_PRIVATE)
        assertFalse(ConsentStore(prefs).hasConsent())
        // A new store is built for each step, which shows that the value lives in the preferences
        // and not in the object.
        ConsentStore(prefs).setConsent(true)
        assertTrue(ConsentStore(prefs).hasConsent())
    }
}
