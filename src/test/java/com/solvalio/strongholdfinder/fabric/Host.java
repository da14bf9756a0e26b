/*
 * Runs the stub game host in a child JVM and feeds it a scripted session. The script is written to
 * the child's standard input, which is then closed. Only after that is the child's whole output
 * read and returned.
 */
package com.solvalio.strongholdfinder.fabric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

/** Starts the host (stubs/) in its own JVM, on the mod's classpath, and plays a player's input. */
final class Host {
    private Host() {
    }

    /** What the host prints for the given input lines, the game folder kept between calls. */
    static String play(Path gameDir, String... input) throws Exception {
        // Entries ending in test-classes are removed, which keeps the test classes off the child's
        // classpath.
        String classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes"))
                .collect(Collectors.joining(File.pathSeparator));
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "net.minecraft.client.main.Main", "--gameDir", gameDir.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing standard input marks the end of the script, so the host can finish its run.
        try (var in = host.getOutputStream()) {
            in.write(String.join("\n", input).getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(host.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Waiting for the process ensures it has exited before the next call reuses the same
        // gameDir.
        host.waitFor();
        return out;
    }
}
