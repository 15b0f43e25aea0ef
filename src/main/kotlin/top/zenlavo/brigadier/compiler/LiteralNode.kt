/*
 * Builds a fixed-word command node as a Commands.literal call, and refuses at construction any
 * node that both redirects and has children.
 */
package top.zenlavo.brigadier.compiler

class LiteralNode(name: String, meta: NodeMeta, children: List<CmdNode>) :
        CmdNode(name, meta, children) {
    init {
        if (meta.redirect != null && children.isNotEmpty()) {
            error("Redirect nodes cannot have children (Node: $name)")
        }
    }
    override fun generate() = "Commands.literal(\"$name\")"
}
