/*
 * Runs an in-process JDK HttpServer and installs a JVM-wide ProxySelector that points every URI at
 * it. Proxy-aware HTTP from the code under test therefore lands here, whatever host and port it
 * names. Instances come from files() or a custom handler and are meant for try-with-resources.
 * Each constructor replaces the global selector, and close restores the one captured at class
 * load, so instances should not overlap.
 */
package com.calsato.nationalanthem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stubs/ host for tests: serves stubs/ on a free localhost port, and stands as the JVM's HTTP
 * proxy so that the app's own http://localhost:8000/ URLs reach it unchanged.
 */
public final class StubServer implements AutoCloseable {
    /**
     * This is read at class initialisation, before any constructor replaces the default, so close
     * always restores the selector that was in place first.
     */
    static final ProxySelector DIRECT = ProxySelector.getDefault();
    final HttpServer server;
    final ExecutorService handlers = Executors.newCachedThreadPool();

    StubServer(HttpHandler handler) throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", handler);
        // The app opens two connections to each download URL at once.
        server.setExecutor(handlers);
        server.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes through this server as an HTTP proxy. The proxied request line
                // carries the absolute URL, but getRequestURI().getPath() still yields only the
                // path.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Answers each path with the file under stubs/, or 404. */
    public static StubServer files() throws IOException {
        return new StubServer(exchange -> {
            // The path is resolved under a stubs folder relative to the working directory.
            File file = new File("stubs", exchange.getRequestURI().getPath());
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        // For HttpServer, -1 means no body and 0 would mean chunked, so an empty body is sent as
        // -1 and any other as its exact length.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        ProxySelector.setDefault(DIRECT);
        // stop(0) closes at once without waiting for open exchanges; shutdownNow then interrupts
        // any handler threads still running.
        server.stop(0);
        handlers.shutdownNow();
    }
}
