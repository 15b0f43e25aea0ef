/*
 * Sets up a Gradle build that turns YAML command definitions into Java sources. It creates the
 * brigadier extension, registers generateCommands to read that extension's files, and adds the
 * task's output directory to the main Java source set so compilation picks up the generated code.
 */
package top.zenlavo.brigadier

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.SourceSet

class BrigadierDslPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        // Applied first so JavaPluginExtension and the main source set exist by the time they are
        // configured below.
        project.plugins.apply("java")

        val extension = project.extensions.create(
            "brigadier",
            BrigadierExtension::class.java
        )

        val generateTask = project.tasks.register(
            "generateCommands",
            GenerateCommandsTask::class.java
        ) {
            it.sourceFiles.from(extension.sourceFiles)
            // A convention only supplies a default, so a build script can still set outputDir
            // itself.
            it.outputDir.convention(project.layout.buildDirectory.dir("generated/sources/brigadier"))
        }

        project.extensions.configure(JavaPluginExtension::class.java) {
            // Mapping from the task provider keeps its link to generateCommands, so Gradle runs
            // the task before compiling these sources.
            it.sourceSets.getByName(SourceSet.MAIN_SOURCE_SET_NAME).java.srcDir(
                generateTask.map { task -> task.outputDir })
        }
    }
}
