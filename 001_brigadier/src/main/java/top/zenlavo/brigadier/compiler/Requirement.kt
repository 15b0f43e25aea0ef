/*
 * Models a node's access check as either a named permission level or a method reference, both
 * rendered as a Java predicate expression.
 */
package top.zenlavo.brigadier.compiler

sealed interface Requirement {
    fun toJava(): String

    data class Permission(val node: String) : Requirement {
        override fun toJava() = "Commands.hasPermission(Commands.$node)"
    }

    data class Call(val method: Method) : Requirement {
        override fun toJava() = method.toJava()
    }

    companion object {
        private val PERMISSION_LEVELS = setOf(
            "LEVEL_ALL",
            "LEVEL_MODERATORS",
            "LEVEL_GAMEMASTERS",
            "LEVEL_ADMINS",
            "LEVEL_OWNERS"
        )

        fun parse(raw: String, basePackage: String): Requirement {
            if (raw in PERMISSION_LEVELS) return Permission(raw)
            // Other strings must be method references: with basePackage top.x, .Perms#isOp becomes
            // top.x.Perms::isOp, and a string lacking '#' throws.
            val target = raw.takeIf { !it.startsWith(".") } ?: "$basePackage$raw"

            if ('#' !in target) error("Unknown requirement format: $raw")
            return Call(Method.parse(target, basePackage) ?: error("Invalid method format in requirement: $raw"))
        }
    }
}
