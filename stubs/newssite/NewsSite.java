/*
 * Stand-in for the news site that the app reads (http://news.example): a small file server on the
 * JDK's com.sun.net.httpserver. It serves the files of a folder by the request's path; the app
 * reaches it through Java's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<its port>),
 * so a request arrives with an absolute URI, of which only the path is used.
 * Run: java stubs/newssite/NewsSite.java stubs/site 8080
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class NewsSite {

    private final HttpServer mServer;
    private final File mRoot;

    public NewsSite(File root, int port) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(mRoot, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/xml; charset=utf-8";
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        // A known length makes the server send Content-Length.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsSite site = new NewsSite(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("News site stand-in serving " + args[0] + " on 127.0.0.1:" + site.getPort());
    }
}
