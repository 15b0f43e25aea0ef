/*
 * Parses a node's slash-prefixed attributes into optional requires, executes and redirect parts
 * and renders them as chained Java builder calls, always requires first, then executes, then
 * redirect.
 */
package top.zenlavo.brigadier.compiler

data class NodeMeta(
    val executes: Method? = null,
    val requires: Requirement? = null,
    val redirect: RedirectInfo? = null
) {
    companion object {
        val EMPTY = NodeMeta()

        fun parse(attrs: Map<String, Any>, basePackage: String): NodeMeta {
            if (attrs.isEmpty()) return EMPTY

            // A non-string value, or one Method.parse rejects for lacking '#', leaves executes
            // null without error.
            val executes = (attrs["/executes"] as? String)?.let { Method.parse(it, basePackage) }
            val requires = (attrs["/requires"] as? String)?.let { Requirement.parse(it, basePackage) }
            val redirect = RedirectInfo.parse(attrs)

            return NodeMeta(executes, requires, redirect)
        }
    }

    fun toJava(hoistedPaths: Set<String>): String = buildString {
        requires?.let { append(".requires(${it.toJava()})") }
        executes?.let { append(".executes(${it.toJava()})") }
        redirect?.let { append(it.toJava(hoistedPaths)) }
    }
}
