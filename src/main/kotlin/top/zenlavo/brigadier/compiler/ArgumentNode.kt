/*
 * A tree node that renders a Brigadier argument with its quoted name and its type's Java form.
 */
package top.zenlavo.brigadier.compiler

class ArgumentNode(
    name: String,
    val type: ResolvedType,
    meta: NodeMeta,
    children: List<CmdNode>
) : CmdNode(name, meta, children) {

    override fun generate(): String {
        return "Commands.argument(\"$name\", ${type.toJava()})"
    }
}
