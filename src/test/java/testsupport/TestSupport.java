package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import unnamed.AppConstants;

/** Shared by the tests: the content server of stubs/ on this machine, and waiting for background work. */
public final class TestSupport {

    /** The server's handle, kept where every Robolectric sandbox of this JVM sees it. */
    private static final String SERVER = "testsupport.server";

    private static boolean started;

    private TestSupport() {}

    /** Serves stubs/content on the port of the app's base URL, once per JVM. */
    public static synchronized void startServer() throws Exception {
        if (started) return;
        synchronized (System.getProperties()) {
            if (System.getProperties().get(SERVER) == null) {
                System.getProperties().put(SERVER, ContentServer.start(new URL(AppConstants.BASE_URL).getPort(), new File("stubs/content")));
            }
        }
        started = true;
    }

    /** Answers path (e.g. "/config.json") with status and body instead of the served file; a null body ends that. */
    public static void serve(String path, int status, String body) throws Exception {
        startServer();
        HttpServer server = (HttpServer) System.getProperties().get(SERVER);
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException none) {
            // Nothing was served there.
        }
        if (body == null) return;
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Runs the main looper until the condition holds, for up to 10 s of background work. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
