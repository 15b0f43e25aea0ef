/*
 * Tests how BrigadierCompiler turns a YAML command tree into Java source that registers Brigadier
 * nodes. Each case parses the YAML into a map with SnakeYAML and compiles it. It then checks for
 * fragments of the Java text, or for the exact IllegalStateException message. Top-level keys
 * starting with $ are settings. Nested $ keys are arguments with an optional type, keys starting
 * with / set node properties, and the remaining keys are literals.
 */
package top.zenlavo.brigadier.compiler

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.yaml.snakeyaml.Yaml

class BrigadierCompilerTest {

    // Parses the YAML as GenerateCommandsTask does.
    private fun compiler(yaml: String) = BrigadierCompiler(Yaml().load<Map<String, Any>>(yaml))

    private fun compile(yaml: String) = compiler(yaml).compile()

    /**
     * Only checks for a substring, so a test can pin a whole block of lines without asserting on
     * the rest of the file; on failure the message prints the full Java.
     */
    private fun assertContains(expected: String, java: String) =
        assertTrue(expected in java, "expected <$expected> in:\n$java")

    /**
     * Compares the complete message text, so any change to the compiler's wording breaks these
     * cases.
     */
    private fun assertFails(message: String, yaml: String) =
        assertEquals(message, assertThrows<IllegalStateException> { compile(yaml) }.message)

    @Test
    fun `settings give package, class and subscriber`() {
        val java = compile("\$package: a.b\n\$class: Cmds\n\$modid: mymod\n\$side: client\nping: {}")
        assertContains("package a.b;", java)
        assertContains("public class Cmds {", java)
        assertContains("@EventBusSubscriber(modid = \"mymod\", value = Dist.CLIENT)", java)

        // With no settings, the package is generated and the class is ModCommands, and the
        // subscriber annotation has no arguments; $base prefixes the package, so a.b gives
        // a.b.generated.
        val defaults = compiler("ping: {}")
        assertEquals("generated" to "ModCommands", defaults.pkgName to defaults.className)
        assertContains("@EventBusSubscriber()", defaults.compile())
        assertEquals("a.b.generated", compiler("\$base: a.b\nping: {}").pkgName)
    }

    @Test
    fun `literals and arguments become nodes linked to the root`() {
        val java = compile(
            """
            ${'$'}base: a.b
            give:
              ${'$'}player EntityArgument#player:
                ${'$'}count int[1, 64]: {}
              ${'$'}name: {}
              ${'$'}mode .args.ModeArgument: {}
              ${'$'}item .args.Items#item[context]: {}
              ${'$'}text: string.greedy
            """.trimIndent()
        )
        // All node declarations come first, in depth-first YAML order, then the addChild links
        // parent by parent, and the link to the root comes last. A type with # calls a static
        // method; short names get the net.minecraft.commands.arguments prefix, and a leading dot
        // resolves against $base. [context] passes event.getBuildContext(), a type without # is
        // built with new, no type means StringArgumentType.string(), and int[1, 64] sets the
        // bounds.
        assertContains(
            """
            |    public static void onRegisterCommands(RegisterCommandsEvent event) {
            |        var node_give = Commands.literal("give").build();
            |        var node_give_arg_player = Commands.argument("player", net.minecraft.commands.arguments.EntityArgument.player()).build();
            |        var node_give_arg_player_arg_count = Commands.argument("count", IntegerArgumentType.integer(1, 64)).build();
            |        var node_give_arg_name = Commands.argument("name", StringArgumentType.string()).build();
            |        var node_give_arg_mode = Commands.argument("mode", new a.b.args.ModeArgument()).build();
            |        var node_give_arg_item = Commands.argument("item", a.b.args.Items.item(event.getBuildContext())).build();
            |        var node_give_arg_text = Commands.argument("text", StringArgumentType.greedyString()).build();
            |        node_give.addChild(node_give_arg_player);
            |        node_give.addChild(node_give_arg_name);
            |        node_give.addChild(node_give_arg_mode);
            |        node_give.addChild(node_give_arg_item);
            |        node_give.addChild(node_give_arg_text);
            |        node_give_arg_player.addChild(node_give_arg_player_arg_count);
            |        event.getDispatcher().getRoot().addChild(node_give);
            |    }
            """.trimMargin(),
            java
        )
    }

    @Test
    fun `executes and requires follow base and version`() {
        val yaml = "\$base: a.b\nop:\n  /requires: LEVEL_ADMINS\n  /executes: .Op#run\nme:\n  /requires: .Perms#canMe\n"
        val java = compile(yaml)
        // A bare name such as LEVEL_ADMINS becomes a Commands permission constant, while a value
        // starting with a dot becomes a method reference under $base.
        assertContains(".requires(Commands.hasPermission(Commands.LEVEL_ADMINS)).executes(a.b.Op::run)", java)
        assertContains(".requires(a.b.Perms::canMe)", java)

        // Before 1.21.6 the check is a lambda on the source; from 1.21.6 on, including its
        // pre-releases, and with no $version at all, Commands.hasPermission is used.
        assertContains(".requires(s -> s.hasPermission(Commands.LEVEL_ADMINS))", compile("\$version: 1.21.5\n$yaml"))
        assertContains(".requires(Commands.hasPermission(Commands.LEVEL_ADMINS))", compile("\$version: 1.21.6-pre1\n$yaml"))
    }

    @Test
    fun `redirect, fork and forward name their hoisted target`() {
        val java = compile(
            """
            tp:
              /redirect: home.${'$'}target
            as:
              /fork: {target: home, modifier: M::all}
            run:
              /forward: {target: home, modifier: M::one}
            back:
              /forward: {target: home}
            home:
              ${'$'}target: {}
            """.trimIndent()
        )
        // Targets are declared before the nodes that reference them, because redirect, fork and
        // forward take the built target variable; home.$target names the target argument under
        // home.
        assertTrue(java.indexOf("var node_home_arg_target =") < java.indexOf("var node_tp ="))
        assertTrue(java.indexOf("var node_home =") < java.indexOf("var node_as ="))
        assertContains("Commands.literal(\"tp\").redirect(node_home_arg_target)", java)
        assertContains("Commands.literal(\"as\").fork(node_home, M::all)", java)
        // A forward with a modifier gets a false third argument, while a forward with only a
        // target becomes a plain redirect, as the next check shows.
        assertContains("Commands.literal(\"run\").forward(node_home, M::one, false)", java)
        assertContains("Commands.literal(\"back\").redirect(node_home)", java)
    }

    @Test
    fun `invalid yaml is refused`() {
        // Covers an unknown target, a scalar where a map is expected, children under a redirect,
        // an unrecognised requirement and a malformed argument type.
        assertFails("Unresolved reference: nowhere", "tp:\n  /redirect: nowhere\n")
        assertFails("Unsupported YAML structure at: ping", "ping: 3\n")
        assertFails("Redirect nodes cannot have children (Node: tp)", "tp:\n  /redirect: home\n  sub: {}\nhome: {}\n")
        assertFails("Unknown requirement format: SOMETHING", "op:\n  /requires: SOMETHING\n")
        assertFails("Invalid type format: int[1] x", "cmd:\n  \$n int[1] x: {}\n")
    }
}
