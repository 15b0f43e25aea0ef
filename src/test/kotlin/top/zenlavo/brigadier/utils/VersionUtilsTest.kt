/*
 * Checks that VersionUtils.compare orders dotted versions numerically part by part, so 10 beats 5,
 * and that 1.21 compares equal to 1.21.0.
 */
package top.zenlavo.brigadier.utils

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VersionUtilsTest {

    @Test
    fun `compares parts by number`() {
        assertTrue(VersionUtils.compare("1.21.4", "1.21.5") < 0)
        assertTrue(VersionUtils.compare("1.21.10", "1.21.5") > 0)
        assertEquals(0, VersionUtils.compare("1.21", "1.21.0"))
        // A pre-release counts by its leading number.
        assertTrue(VersionUtils.compare("1.21.6-pre1", "1.21.5") > 0)
    }
}
