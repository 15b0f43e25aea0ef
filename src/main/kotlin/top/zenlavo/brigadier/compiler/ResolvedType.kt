/*
 * Turns a textual argument spec such as "int[0, 10]" into a Java expression that builds a
 * Brigadier argument type. Call parse first, then toJava on the result. String, number and boolean
 * names map to the standard Brigadier factories. Any other name becomes a factory call if it
 * contains '#', or a constructor call otherwise.
 */
package top.zenlavo.brigadier.compiler

data class ResolvedType(
    val type: String,
    val args: List<String>,
    val basePkg: String,
) {
    fun toJava(): String {
        // "context" becomes event.getBuildContext(), and a leading dot prefixes basePkg, so ".Foo"
        // with basePkg "a.b" gives "a.b.Foo".
        val resolved = args.map {
            when {
                it == "context" -> "event.getBuildContext()"
                it.startsWith(".") -> "$basePkg$it"
                else -> it
            }
        }
        return when (type) {
            "string", "string.quoted" -> "StringArgumentType.string()"
            "string.word" -> "StringArgumentType.word()"
            "string.greedy" -> "StringArgumentType.greedyString()"
            "int" -> resolved.formatFactory("IntegerArgumentType.integer")
            "long" -> resolved.formatFactory("LongArgumentType.longArg")
            "float" -> resolved.formatFactory("FloatArgumentType.floatArg")
            "double" -> resolved.formatFactory("DoubleArgumentType.doubleArg")
            "bool" -> "BoolArgumentType.bool()"
            else -> minecraftArgument(type, resolved)
        }
    }

    /**
     * Without '#', the type is emitted as a constructor call, a leading dot making it relative to
     * basePkg.
     */
    private fun minecraftArgument(type: String, args: List<String>): String = if ("#" in type) {
        val (factoryClass, factoryMethod) = type.split("#")
        // For "Foo#bar" without a leading dot, the class is resolved under
        // net.minecraft.commands.arguments, giving
        // "net.minecraft.commands.arguments.Foo.bar(...)".
        val clazz = if (factoryClass.startsWith(".")) "$basePkg$factoryClass"
        else "net.minecraft.commands.arguments.$factoryClass"
        args.formatFactory("$clazz.$factoryMethod")
    } else "new ${if (type.startsWith(".")) "$basePkg$type" else type}(${args.joinToString(", ")})"

    /**
     * For example, ["0", "10"] with "IntegerArgumentType.integer" gives
     * "IntegerArgumentType.integer(0, 10)".
     */
    private fun List<String>.formatFactory(method: String) = when {
        isEmpty() -> "$method()"
        else -> "$method(${joinToString(", ")})"
    }

    companion object {
        // A type name followed by an optional bracketed argument list, e.g. "int[0, 10]"
        private val TYPE_PATTERN = Regex("""^([^\s\[]+)(?:\[(.*)])?$""")

        fun parse(raw: String, basePkg: String): ResolvedType {
            val match = TYPE_PATTERN.find(raw)
            // A type name containing whitespace, or text after the closing bracket, fails the
            // match and raises IllegalStateException.
            val (type, argsStr) = match?.destructured ?: error("Invalid type format: $raw")
            // Empty fields are dropped, so "int[0,,10]" yields ["0", "10"] and "int[]" yields no
            // arguments.
            val args = if (argsStr.isBlank()) emptyList()
            else argsStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }
            return ResolvedType(type, args, basePkg)
        }
    }
}
