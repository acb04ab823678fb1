package com.tordebex.expviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in client the way the README's start command does, types the commands on its
 * standard input and returns what it printed.
 */
final class StandInClient {
    private StandInClient() {
    }

    static List<String> run(Path gameDir, String... commands) throws IOException, InterruptedException {
        return run(gameDir, false, commands);
    }

    /**
     * The flag turns on the development environment, which the test commands need to answer (see
     * StartAndCommandsTest).
     */
    static List<String> run(Path gameDir, boolean development, String... commands) throws IOException, InterruptedException {
        // The extra entries come from target/classpath.txt, which must exist before the tests run;
        // trim drops its trailing newline, which would otherwise end up in the last classpath
        // entry.
        String classpath = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim();
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        if (development) {
            command.add("-Dfabric.development=true");
        }
        command.addAll(List.of("-cp", classpath, "net.fabricmc.loader.impl.Launcher", "--gameDir", gameDir.toString()));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the writer ends the client's input, so it stops after the last command instead
        // of waiting for more.
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            input.write(String.join("\n", commands) + "\n");
        }
        // All output is read before waitFor, so a client that prints a lot cannot block on a full
        // pipe while the test waits for it to exit.
        List<String> lines = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        // A non-zero exit fails the test with everything the client printed, and its error stream
        // already went to the test's own output.
        assertEquals(0, process.waitFor(), "the stand-in client failed:\n" + String.join("\n", lines));
        return lines;
    }

    static JsonObject readJson(Path gameDir, String configFile) throws IOException {
        // Throws if the file is missing or its top level is not a JSON object.
        return JsonParser.parseString(Files.readString(gameDir.resolve("config").resolve(configFile))).getAsJsonObject();
    }

    /** The exported session history as "KIND amount", in file order. */
    static List<String> exportedHistory(Path gameDir) throws IOException {
        return readJson(gameDir, "expviewer-session.json").getAsJsonArray("history").asList().stream()
                .map(entry -> entry.getAsJsonObject().get("kind").getAsString() + " " + entry.getAsJsonObject().get("amount").getAsInt())
                .toList();
    }

    static void writeConfig(Path gameDir, String json) throws IOException {
        // The temporary folder starts empty, so the config directory has to be made before the
        // first write.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/expviewer.json"), json);
    }
}
