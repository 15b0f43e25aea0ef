package top.zenlavo.brigadier.compiler

class BrigadierCompiler(rawData: Map<String, Any>) {

    val basePkg = rawData["\$base"] as? String ?: ""
    // Without "$base" the default package is plain "generated".
    val pkgName = rawData.getOrDefault("\$package", "$basePkg.generated".removePrefix(".")) as String
    val className = rawData.getOrDefault("\$class", "ModCommands") as String
    val modid = rawData["\$modid"] as? String
    val side = rawData["\$side"] as? String
    val version = rawData["\$version"] as? String

    // Keys starting with "$" are compiler options; everything else is a root command
    private val roots by lazy {
        rawData.filterKeys { !it.startsWith("$") }.map { (key, value) ->
            CmdNode.parse(key, value, basePkg)
        }
    }
    private fun flatten(nodes: List<CmdNode>, parent: String = ""): Sequence<Pair<String, CmdNode>> =
        sequence {
            nodes.forEach { node ->
                val path = node.fullPath(parent)
                yield(path to node)
                yieldAll(flatten(node.children, path))
            }
        }

    fun compile(): String {
        // Later paths overwrite earlier ones, so two nodes that resolve to the same dotted path
        // keep only the last, and only one definition is emitted for that variable.
        val symbols = flatten(roots).toMap()
        // Only targets that name a node are hoisted, so RedirectInfo refuses the others.
        val redirectTargets = symbols.values.mapNotNull { it.meta.redirect?.targetPath }
            .filter { it in symbols }.toSet()

        // Redirect targets are defined first, so a redirect may name a node listed after it.
        val definitions = symbols.entries.sortedByDescending { it.key in redirectTargets }.map { (path, node) ->
            node.define(path, redirectTargets, version)
        }.joinToString("\n")

        // Edges are emitted after all definitions so every variable referenced by addChild already
        // exists in the generated method.
        val relations = symbols.flatMap { (path, node) ->
            node.children.map { it.connect(path) }
        }.joinToString("\n")

        // Only roots attach to the dispatcher; deeper nodes are reachable through the relations
        // above.
        val registrations = roots.joinToString("\n") {
            "event.getDispatcher().getRoot().addChild(${it.segment.toVarName()});"
        }

        return emitJava(definitions, relations, registrations)
    }

    private fun emitJava(defs: String, rels: String, regs: String): String {
        val eventBusAnnotationParams = mutableListOf<String>()
        modid?.let { eventBusAnnotationParams.add("modid = \"$it\"") }
        side?.let { eventBusAnnotationParams.add("value = Dist.${it.uppercase()}") }
        return """
            package $pkgName;
    
            import net.minecraft.commands.Commands;
            import com.mojang.brigadier.arguments.*;
            import net.neoforged.api.distmarker.Dist;
            import net.neoforged.neoforge.event.RegisterCommandsEvent;
            import net.neoforged.bus.api.SubscribeEvent;
            import net.neoforged.fml.common.EventBusSubscriber;
    
            @EventBusSubscriber(${eventBusAnnotationParams.joinToString(", ")})
            public class $className {
                @SubscribeEvent
                public static void onRegisterCommands(RegisterCommandsEvent event) {
                    ${defs.alignLines(20)}
                    ${rels.alignLines(20)}
                    ${regs.alignLines(20)}
                }
            }
        """.trimIndent()
    }

    companion object {
        /**
         * Dots become underscores and "$" becomes "arg_", so path "give.$target" yields
         * "node_give_arg_target".
         */
        fun String.toVarName(): String = "node_" + replace(".", "_").replace("$", "arg_")
        // Not named indent: the JDK's member String.indent(int) would win over this extension.
        // Continuation lines get n spaces so they line up under the first.
        private fun String.alignLines(n: Int) =
            if (isBlank()) "" else lines().joinToString("\n" + " ".repeat(n))
    }
}
