package de.daldabex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import spotserver.SpotStubServer;

/**
 * Starts the stub backend for a test and waits for the answers that Retrofit and AsyncTask post
 * to the main looper from their own threads.
 */
public final class TestSupport {

    public static SpotStubServer startServer(String newsFile) throws IOException {
        SpotStubServer server = new SpotStubServer(0, newsFile);
        server.start();
        System.setProperty("spot.backend.url", server.getUrl());
        return server;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
