package com.obnora.gotips;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Runs the backend stand-in (stubs/backend) from its data file for one test, fresh each time. */
public class TestBackend extends ExternalResource {
    private Process process;

    @Override
    protected void before() throws IOException {
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/backend/Backend.java", "stubs/backend/data.tsv").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("Backend listening")) {
            process.destroy();
            throw new IllegalStateException("The backend stand-in did not start: " + line);
        }
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Idles the main looper, where Volley delivers its answers, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("No answer from the backend stand-in in time");
        }
    }
}
