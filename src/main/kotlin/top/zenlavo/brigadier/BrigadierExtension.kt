/*
 * Gradle creates this interface; its files are forwarded to generateCommands.
 */
package top.zenlavo.brigadier

import org.gradle.api.file.ConfigurableFileCollection

interface BrigadierExtension {
    val sourceFiles: ConfigurableFileCollection
}
