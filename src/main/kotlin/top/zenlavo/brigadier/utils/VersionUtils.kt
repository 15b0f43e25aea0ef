package top.zenlavo.brigadier.utils

object VersionUtils {
    // A part counts by its leading number; missing or non-numeric parts count as 0
    fun compare(version1: String, version2: String): Int {
        val parts1 = version1.split(".")
        val parts2 = version2.split(".")

        val length = maxOf(parts1.size, parts2.size)

        for (i in 0 until length) {
            // A part like "5-pre1" counts as 5, so "1.21.5-pre1" equals "1.21.5".
            val num1 = parts1.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val num2 = parts2.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0

            if (num1 != num2) {
                // The sign alone carries meaning: "1.21" against "1.21.5" compares 0 with 5 and
                // returns -5.
                return num1 - num2
            }
        }

        return 0
    }
}
