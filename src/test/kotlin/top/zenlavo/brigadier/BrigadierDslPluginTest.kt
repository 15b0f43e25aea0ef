/*
 * Tests the Gradle plugin without running a full build. Each test creates a project in a JUnit
 * temporary folder, applies the plugin by id, writes files under commands/ and adds that folder to
 * the extension's sourceFiles. It then calls the generateCommands task's actions directly. The
 * first test checks the output folder, the generated Java, and how that output is wired into the
 * main source set and compileJava. The second checks that non-YAML input yields no files.
 */
package top.zenlavo.brigadier

import java.io.File
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BrigadierDslPluginTest {

    @TempDir
    lateinit var dir: File

    // Applies the plugin by its id, as a mod build does, with the given files as sources.
    private fun project(vararg files: Pair<String, String>): Project {
        val project = ProjectBuilder.builder().withProjectDir(dir).build()
        project.pluginManager.apply("top.zenlavo.brigadier")
        files.forEach { (name, text) -> dir.resolve("commands/$name").apply { parentFile.mkdirs() }.writeText(text) }
        project.extensions.getByType(BrigadierExtension::class.java).sourceFiles.from("commands")
        return project
    }

    private fun Project.generate(): File {
        val task = tasks.getByName("generateCommands") as GenerateCommandsTask
        // Runs the task's actions in order on the task itself, so Gradle's dependency ordering and
        // up-to-date checks play no part here.
        task.actions.forEach { it.execute(task) }
        return task.outputDir.get().asFile
    }

    @Test
    fun `generates java into the main source set before compileJava`() {
        val project = project("cmds.yml" to "\$package: a.b\n\$class: Cmds\nping: {}\n")
        val out = project.generate()

        assertEquals(dir.resolve("build/generated/sources/brigadier"), out)
        assertTrue(out.resolve("a/b/Cmds.java").readText().contains("Commands.literal(\"ping\")"))
        val main = project.extensions.getByType(JavaPluginExtension::class.java).sourceSets.getByName("main")
        assertTrue(out in main.java.srcDirs)
        val compileJava = project.tasks.getByName("compileJava")
        // Asserts that compileJava depends on generateCommands, so the generated sources are in
        // place before compilation.
        assertTrue(project.tasks.getByName("generateCommands") in compileJava.taskDependencies.getDependencies(compileJava))
    }

    @Test
    fun `inputs without yaml write nothing`() {
        val out = project("notes.txt" to "ping: {}\n").generate()

        // The output folder may exist, but it must contain no regular files; walk also yields
        // directories, so only isFile entries count.
        assertFalse(out.walk().any { it.isFile })
    }
}
