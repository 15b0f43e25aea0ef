/*
 * Reads a node's redirect, fork or forward attribute into one target path plus an optional
 * modifier and fork flag, then renders the matching Brigadier builder call, first checking that
 * the target was already hoisted to a variable.
 */
package top.zenlavo.brigadier.compiler

data class RedirectInfo(
    val targetPath: String,
    val modifier: String? = null,
    val isFork: Boolean = false
) {
    companion object {
        fun parse(attrs: Map<String, Any>): RedirectInfo? {
            return when {
                // Checked in order, so /redirect wins over /fork, and /fork over /forward; only
                // /forward lets its map choose fork, through a literal true.
                attrs.containsKey("/redirect") ->
                    RedirectInfo(attrs["/redirect"] as String)

                attrs["/fork"] is Map<*, *> -> {
                    val map = attrs["/fork"] as Map<*, *>
                    RedirectInfo(
                        targetPath = map["target"] as String,
                        modifier = map["modifier"] as? String,
                        isFork = true
                    )
                }

                attrs["/forward"] is Map<*, *> -> {
                    val map = attrs["/forward"] as Map<*, *>
                    RedirectInfo(
                        targetPath = map["target"] as String,
                        modifier = map["modifier"] as? String,
                        isFork = map["fork"] == true
                    )
                }

                else -> null
            }
        }
    }

    fun toJava(hoistedPaths: Set<String>): String {
        if (!hoistedPaths.contains(targetPath)) error("Unresolved reference: $targetPath")
        val targetVar = BrigadierCompiler.run { targetPath.toVarName() }

        return if (isFork) {
            // A fork with no modifier passes the Java literal null.
            val modifierArg = modifier ?: "null"
            ".fork($targetVar, $modifierArg)"
        } else {
            // A non-fork with a modifier becomes forward with fork false; with neither, a plain
            // redirect.
            if (modifier != null)
                ".forward($targetVar, $modifier, false)"
            else
                ".redirect($targetVar)"
        }
    }
}
