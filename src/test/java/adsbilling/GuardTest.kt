package adsbilling

import kd.TamperCheck
import oe.IntegrityChecker
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import verify.PackageChecker

@RunWith(RobolectricTestRunner::class)
class GuardTest {
    @Test
    fun guardsReadNoSignatureSoEveryCheckTakesItsFailPath() {
        // Only the readers are called: the checks' fail paths end the process.
        val context = RuntimeEnvironment.getApplication()
        val read = listOf(
            app.security.SignatureGuard.getSignature(context),
            guard.SignatureGuard.getSignature(context),
            PackageChecker.readSource(context),
            IntegrityChecker.readSignature(context),
            TamperCheck.getSignature(context),
        )
        // The shortest slice a check compares ends at 80 (substring(49, 80)); a shorter reading always fails.
        read.forEach { assertTrue(it.length < 80) }
    }
}
