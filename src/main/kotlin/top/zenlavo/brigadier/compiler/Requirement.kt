/*
 * Turns a raw requirement string into either a permission-level check or a method call, and
 * renders each as Java source text. parse picks the kind, and toJava emits the matching
 * expression, with the permission form depending on the target version.
 */
package top.zenlavo.brigadier.compiler

import top.zenlavo.brigadier.utils.VersionUtils

sealed interface Requirement {
    companion object {
        private val PERMISSION_LEVELS = setOf(
            "LEVEL_ALL",
            "LEVEL_MODERATORS",
            "LEVEL_GAMEMASTERS",
            "LEVEL_ADMINS",
            "LEVEL_OWNERS"
        )

        fun parse(raw: String, basePackage: String): Requirement {
            return if (raw in PERMISSION_LEVELS) Permission(raw)
            else {
                // A leading dot makes the name relative to basePackage, so "pkg" and ".Foo#bar"
                // give "pkg.Foo#bar".
                val processed = if (raw.startsWith(".")) basePackage + raw else raw
                if ('#' in processed) {
                    Call(Method.parse(processed, basePackage)
                        ?: error("Invalid method format in requirement: $raw"))
                }
                else error("Unknown requirement format: $raw")
            }
        }
    }

    fun toJava(version: String?): String

    data class Permission(val node: String) : Requirement {
        /**
         * Versions up to 1.21.5 get a lambda, while later versions and a null version get the
         * Commands.hasPermission form; "1.21.5-pre1" compares equal to "1.21.5" and takes the
         * lambda.
         */
        override fun toJava(version: String?): String = if (version == null) "Commands.hasPermission(Commands.$node)" else 
            if(VersionUtils.compare(version, "1.21.5") <= 0) "s -> s.hasPermission(Commands.$node)"
            else "Commands.hasPermission(Commands.$node)"
    }

    data class Call(val method: Method) : Requirement {
        override fun toJava(version: String?) = method.toJava()
    }
}
