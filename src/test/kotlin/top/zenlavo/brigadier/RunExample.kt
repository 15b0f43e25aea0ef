package top.zenlavo.brigadier

import java.io.File
import kotlin.system.exitProcess
import org.gradle.testfixtures.ProjectBuilder

/**
 * Does the part of `gradle generateCommands` that the plugin owns: Gradle evaluates the build in
 * the given folder (example/ by default), the task runs, and each generated file is printed.
 */
fun main(args: Array<String>) {
    val status = try {
        val project = ProjectBuilder.builder().withProjectDir(File(args.firstOrNull() ?: "example")).build()
        // The script must apply the plugin and set its sources itself; the task is looked up by
        // name afterwards.
        project.apply(mapOf("from" to "build.gradle"))
        val task = project.tasks.getByName("generateCommands") as GenerateCommandsTask
        task.actions.forEach { it.execute(task) }
        // Lists the whole output folder, so files left from earlier runs are printed too.
        task.outputDir.get().asFileTree.forEach { println("// ${it.path}\n${it.readText()}\n") }
        0
    } catch (e: Exception) {
        System.err.println("generateCommands failed: ${e.message}")
        1
    }
    // Gradle leaves non-daemon threads running, so the process ends here.
    exitProcess(status)
}
