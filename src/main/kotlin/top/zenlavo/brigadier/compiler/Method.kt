/*
 * Parses a Class#method string into a Java method reference, splitting at the first '#' only, so
 * a#b#c keeps b#c as the method name.
 */
package top.zenlavo.brigadier.compiler

data class Method(val className: String, val methodName: String) {

    fun toJava(): String = "$className::$methodName"

    companion object {
        fun parse(raw: String?, basePackage: String): Method? {
            if (raw == null) return null
            val split = raw.split('#', limit = 2)
            if (split.size != 2) return null
            val rawClass = split[0]
            val method = split[1]
            // A leading dot marks a class relative to basePackage.
            val finalClass = if (rawClass.startsWith(".")) "$basePackage$rawClass" else rawClass

            return Method(
                className = finalClass,
                method
            )
        }
    }
}
