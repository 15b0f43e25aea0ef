/*
 * Holds a node's optional executes, requires and redirect settings and renders them as builder
 * calls appended after the node's constructor.
 */
package top.zenlavo.brigadier.compiler

data class NodeMeta(
    val executes: Method? = null,
    val requires: Requirement? = null,
    val redirect: RedirectInfo? = null
) {
    fun toJava(hoistedPaths: Set<String>, version: String?): String {
        // The order is fixed: requires, then executes, then the redirect's text. Absent parts add
        // nothing, so EMPTY yields an empty string.
        val builder = StringBuilder()
        if (requires != null) {
            builder.append(".requires(${requires.toJava(version)})")
        }
        if (executes != null) {
            builder.append(".executes(${executes.toJava()})")
        }
        if (redirect != null) {
            builder.append(redirect.toJava(hoistedPaths))
        }
        return builder.toString()
    }
    companion object {
        val EMPTY = NodeMeta()
        fun parse(attrs: Map<String, Any>, basePackage: String): NodeMeta {
            // A node with no attributes shares the single EMPTY instance.
            if (attrs.isEmpty()) return EMPTY
            return NodeMeta(
                executes = (attrs["/executes"] as? String)?.let { Method.parse(it, basePackage) },
                requires = (attrs["/requires"] as? String)?.let { Requirement.parse(it, basePackage) },
                redirect = RedirectInfo.parse(attrs)
            )
        }
    }
}
