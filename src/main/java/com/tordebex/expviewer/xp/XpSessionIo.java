/*
 * Saves and loads the shared XpGainAnimationState history and session stats as pretty-printed JSON
 * in one fixed file under the platform config directory. Export writes createSnapshot's output,
 * and import passes the parsed object to applySnapshot. Both report the outcome as a boolean and
 * turn any exception into false.
 */
package com.tordebex.expviewer.xp;

import com.tordebex.expviewer.platform.PlatformServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_156;

public final class XpSessionIo {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path SESSION_FILE = PlatformServices.get().getConfigDir().resolve("expviewer-session.json");

    private XpSessionIo() {
    }

    public static boolean exportSession() {
        try {
            // Creates the config directory if needed so the writer can open the file.
            Files.createDirectories(SESSION_FILE.getParent());
            XpGainAnimationState.HistorySnapshot snapshot = XpGainAnimationState.getInstance().createSnapshot(class_156.method_658());
            try (Writer writer = Files.newBufferedWriter(SESSION_FILE)) {
                GSON.toJson(snapshot, writer);
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean importSession() {
        // A missing file returns false without changing any state.
        if (!Files.exists(SESSION_FILE)) return false;
        try (Reader reader = Files.newBufferedReader(SESSION_FILE)) {
            // Gson yields null for an empty file; applySnapshot ignores null, and the method still
            // returns true.
            XpGainAnimationState.HistorySnapshot snapshot = GSON.fromJson(reader, XpGainAnimationState.HistorySnapshot.class);
            XpGainAnimationState.getInstance().applySnapshot(snapshot);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static Path getSessionFile() {
        return SESSION_FILE;
    }
}
