package example

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rulesserver.RulesServer
import java.io.File
import java.time.Duration

/**
 * Runs the README example: the activity starts the SDK against the rules stand-in and shows a
 * sticky banner; what happened is printed.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val server = RulesServer(File("src/test/resources/example/rules.json")).start()
        try {
            val intent = Intent().putExtra(ExampleActivity.EXTRA_RULES_URL, server.url)
            Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
            repeat(200) {
                if (ExampleActivity.events.none { it.contains("impression") } || ExampleActivity.events.none { it.contains("reward ") }) {
                    Thread.sleep(20)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                }
            }
            assertTrue(ExampleActivity.events.toString(), ExampleActivity.events.any { it.contains("impression ADCOLONY") })
            assertTrue(ExampleActivity.events.toString(), ExampleActivity.events.contains("rewarded: reward coins 1"))
        } finally {
            server.stop()
        }
    }
}
