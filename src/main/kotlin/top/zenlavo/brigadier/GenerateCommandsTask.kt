/*
 * Compiles each YAML command file into one Java source file. Each file is parsed into a map,
 * BrigadierCompiler turns it into Java text, and the compiler's package and class name decide
 * where that text is written under outputDir.
 */
package top.zenlavo.brigadier

import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.SkipWhenEmpty
import org.gradle.api.tasks.TaskAction
import org.yaml.snakeyaml.Yaml

import top.zenlavo.brigadier.compiler.BrigadierCompiler

abstract class GenerateCommandsTask : DefaultTask() {

    /**
     * With SkipWhenEmpty, Gradle skips the task entirely when the collection holds no files.
     */
    @get:InputFiles
    @get:SkipWhenEmpty
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val sourceFiles: ConfigurableFileCollection

    @get:OutputDirectory
    abstract val outputDir: DirectoryProperty

    @TaskAction
    fun generate() {
        val yamlParser = Yaml()

        val filesToProcess = sourceFiles.asFileTree.matching {
            it.include("**/*.yml", "**/*.yaml")
        }

        // Files may exist that are not .yml or .yaml, so this filtered set can be empty even when
        // the task runs.
        if (filesToProcess.isEmpty) {
            logger.warn("No Brigadier YAML files found in the configured sources.")
            return
        }

        for (file in filesToProcess) {
            logger.lifecycle("Compiling command DSL: ${file.name}")

            val rawData = file.inputStream().use { yamlParser.load<Map<String, Any>>(it) }
            val compiler = BrigadierCompiler(rawData)

            val javaCode = compiler.compile()

            // For example, pkgName "a.b.cmd" and className "Cmds" give a/b/cmd/Cmds.java; two
            // inputs naming the same class write the same file, and the later one wins.
            val packagePath = compiler.pkgName.replace(".", "/")
            val outputFile = outputDir.get().file("$packagePath/${compiler.className}.java").asFile

            // Creates the package directories, which writeText would not create.
            outputFile.parentFile.mkdirs()
            outputFile.writeText(javaCode)
        }
    }
}
