/*
 * Turns a YAML-derived tree of command keys into literal and argument nodes and prints each as
 * Java source. parse recurses through maps, splitting "/" attributes from child commands, and
 * create picks ArgumentNode for "$" keys, LiteralNode otherwise. define and connect both name
 * variables from the same dotted path, so their names match.
 */
package top.zenlavo.brigadier.compiler

import top.zenlavo.brigadier.compiler.BrigadierCompiler.Companion.toVarName

sealed class CmdNode(val name: String, val meta: NodeMeta, val children: List<CmdNode>) {
    
    /**
     * Arguments keep a "$" that toVarName turns into "arg_", so an argument "x" and a literal "x"
     * get different variables.
     */
    val segment: String get() = if (this is ArgumentNode) "$$name" else name
    
    abstract fun generate(): String

    fun fullPath(parent: String): String = if (parent.isEmpty()) segment else "$parent.$segment"

    fun define(path: String, redirects: Set<String>): String {
        // Example: path "tp.$target" becomes the variable node_tp_arg_target.
        return "var ${path.toVarName()} = ${generate()}${meta.toJava(redirects)}.build();"
    }

    fun connect(parent: String): String {
        return "${parent.toVarName()}.addChild(${fullPath(parent).toVarName()});"
    }

    companion object {
        fun parse(key: String, value: Any?, basePkg: String): CmdNode = when {
            value is String -> create(key, NodeMeta.EMPTY, emptyList(), value, basePkg)
            value is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                val map = value as Map<String, Any>
                // Keys starting with "/" are attributes of this node; the rest are child commands.
                val (attrs, cmds) = map.entries.partition { it.key.startsWith("/") }
                val attrMap = attrs.associate { it.key to it.value }
                val children = cmds.map { parse(it.key, it.value, basePkg) }
                // Without "/type" the type is "string"; create ignores it for literal nodes.
                val type = (attrMap["/type"] as? String) ?: "string"
                create(key, NodeMeta.parse(attrMap, basePkg), children, type, basePkg)
            }
            else -> error("Unsupported YAML structure at: $key")
        }

        private fun create(key: String, meta: NodeMeta, children: List<CmdNode>, rawType: String, basePkg: String): CmdNode {
            if (key.startsWith("$")) {
                // "$name type" declares an argument; the inline type overrides rawType.
                val parts = key.removePrefix("$").split("\\s+".toRegex(), limit = 2)
                // Example: key "$count int" yields an argument named "count" of type "int".
                val type = if (parts.size > 1) parts[1] else rawType
                return ArgumentNode(parts[0], ResolvedType.parse(type, basePkg), meta, children)
            }
            return LiteralNode(key, meta, children)
        }
    }
}
