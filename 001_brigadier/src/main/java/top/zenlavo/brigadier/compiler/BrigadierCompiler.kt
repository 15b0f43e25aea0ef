package top.zenlavo.brigadier.compiler

class BrigadierCompiler(rawData: Map<String, Any?>) {

    /**
     * A missing or non-string "$base" yields an empty base, so the default package becomes
     * plain "generated".
     */
    val basePkg: String = (rawData["\$base"] as? String) ?: ""
    /**
     * A present but non-string "$package" or "$class" value throws ClassCastException here.
     */
    val pkgName: String = rawData.getOrDefault("\$package", "$basePkg.generated".removePrefix(".")) as String
    val className: String = rawData.getOrDefault("\$class", "ModCommands") as String
    val modid: String? = rawData["\$modid"] as? String
    val side: String? = rawData["\$side"] as? String

    // Keys starting with "$" are compiler settings; everything else is a root command.
    private val roots: List<CmdNode> by lazy {
        rawData.filterKeys { !it.startsWith("$") }
               .map { (k, v) -> CmdNode.parse(k, v, basePkg) }
    }

    // Yields every node with its dotted path, parent before its children.
    internal fun flatten(nodes: List<CmdNode>, parent: String = ""): Sequence<Pair<String, CmdNode>> = sequence {
        for (node in nodes) {
            val path = node.fullPath(parent)
            yield(path to node)
            yieldAll(flatten(node.children, path))
        }
    }

    fun compile(): String {
        // Converting to a map keeps the parent-first order, so every variable is declared before
        // any addChild call uses it; a duplicate path keeps only the last node.
        val nodes = flatten(roots).toMap()
        // Only targets that name a node are passed to each define, so RedirectInfo refuses the
        // others; those targets are defined first, so a redirect may name a node listed after it.
        val redirectTargets = nodes.values.mapNotNull { it.meta.redirect?.targetPath }
            .filter { it in nodes }.toSet()

        val vars = nodes.entries.sortedByDescending { it.key in redirectTargets }
            .map { (p, n) -> n.define(p, redirectTargets) }.joinToString("\n")
        // The parent path is the variable name of the parent, so one addChild line is emitted per
        // child edge.
        val links = nodes.flatMap { (p, n) -> n.children.map { c -> c.connect(p) } }.joinToString("\n")
        // Only roots are attached to the dispatcher; everything else hangs off them through the
        // lines above.
        val regs = roots.joinToString("\n") { n -> "event.getDispatcher().getRoot().addChild(${n.segment.toVarName()});" }

        return emitJava(vars, links, regs)
    }

    private fun emitJava(defs: String, rels: String, regs: String) = """
            package $pkgName;
    
            import net.minecraft.commands.Commands;
            import com.mojang.brigadier.arguments.*;
            import net.neoforged.api.distmarker.Dist;
            import net.neoforged.neoforge.event.RegisterCommandsEvent;
            import net.neoforged.bus.api.SubscribeEvent;
            import net.neoforged.fml.common.EventBusSubscriber;
    
            @EventBusSubscriber(${if(modid != null || side != null) {
                val ann = mutableListOf<String>()
                if (modid != null) ann += "modid = \"$modid\""
                if (side != null) ann += "value = Dist.${side.uppercase()}"
                ann.joinToString(", ")
            } else ""})
            public class $className {
                @SubscribeEvent
                public static void onRegisterCommands(RegisterCommandsEvent event) {
                    ${defs.alignLines(20)}
                    ${rels.alignLines(20)}
                    ${regs.alignLines(20)}
                }
            }
        """.trimIndent()

    companion object {
        // For example "give.$player" becomes "node_give_arg_player", so argument segments cannot
        // collide with literals of the same name.
        fun String.toVarName() = "node_" + replace(".", "_").replace("$", "arg_")
        // Not named indent: the JDK's member String.indent(int) would win over this extension.
        // Continuation lines get n spaces so the generated block lines up under the first, which
        // already sits at that column in the template.
        private fun String.alignLines(n: Int) = lines().joinToString("\n" + " ".repeat(n)).let { if (!this.isBlank()) it else "" }
    }
}
