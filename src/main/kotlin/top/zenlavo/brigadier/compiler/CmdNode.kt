/*
 * Builds a tree of literal and argument nodes from nested maps and prints each node as Java
 * statements. parse recurses through map values, and create chooses the node kind from a leading
 * "$". define and connect both name variables from the same dotted path, so every define line must
 * come before the connect lines that use it.
 */
package top.zenlavo.brigadier.compiler

sealed class CmdNode(
    val name: String,
    val meta: NodeMeta,
    val children: List<CmdNode>
) {
    abstract fun generate(): String
    /**
     * Argument segments carry a "$" so their variable differs from a literal of the same name:
     * path "give.$player" becomes "node_give_arg_player".
     */
    val segment: String get() = if (this is ArgumentNode) "$$name" else name
    fun fullPath(parent: String): String =
        if (parent.isEmpty()) segment else "$parent.$segment"

    fun define(path: String, redirectTargets: Set<String>, version: String?): String {
        val varName = BrigadierCompiler.run { path.toVarName() }
        val base = generate()
        val metaFragment = meta.toJava(redirectTargets, version)
        return "var $varName = $base$metaFragment.build();"
    }

    fun connect(parent: String): String {
        val parentVar = BrigadierCompiler.run { parent.toVarName() }
        val childVar = BrigadierCompiler.run { fullPath(parent).toVarName() }
        return "$parentVar.addChild($childVar);"
    }

    companion object {
        fun parse(key: String, value: Any?, basePkg: String): CmdNode {
            // A plain string value is a leaf, and that string is its argument type.
            return when (value) {
                is String -> create(key, NodeMeta.EMPTY, emptyList(), value, basePkg)
                is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    val map = value as Map<String, Any>

                    // Keys starting with "/" are node attributes; the rest are child commands
                    val (attrs, cmds) = map.entries.partition { it.key.startsWith("/") }
                    val attrMap = attrs.associate { it.key to it.value }
                    val childNodes = cmds.map { parse(it.key, it.value, basePkg) }

                    val type = attrMap["/type"] as? String ?: "string"
                    create(key, NodeMeta.parse(attrMap, basePkg), childNodes, type, basePkg)
                }

                else -> throw IllegalStateException("Unsupported YAML structure at: $key")
            }
        }
        private fun create(key: String, meta: NodeMeta, children: List<CmdNode>, rawType: String, basePkg: String): CmdNode {
            return if (key.startsWith("$")) {
                // A limit of 2 keeps the type text whole: "$count int" gives name "count" and type
                // "int". With no second word, the "/type" attribute applies, or "string" if there
                // is none.
                val parts = key.removePrefix("$").split(Regex("\\s+"), 2)
                val name = parts[0]
                val typeStr = if (parts.size > 1) parts[1] else rawType
                ArgumentNode(name, ResolvedType.parse(typeStr, basePkg), meta, children)
            } else {
                LiteralNode(key, meta, children)
            }
        }
    }
}
