/*
 * Stand-in for the sticker store's web server: serves the files of stubs/store (zips, thumbnails,
 * previews, banners) on http://127.0.0.1:8765/, the address assets/sticker_set.json and
 * designer.json name. The folder can be changed with -Dstore.dir=...
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StoreServer {
	public static final int PORT = 8765;

	private static HttpServer server;

	private StoreServer() {
	}

	/**
	 * Serves the store until the JVM ends. A port already taken is taken by the store started from
	 * another class loader of this JVM (each Robolectric sandbox has its own copy of this class).
	 */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		final File root = new File(System.getProperty("store.dir", "stubs/store"));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				boolean found = file.isFile()
						&& file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.getResponseHeaders().set("Content-Type",
						file.getName().endsWith(".png") ? "image/png" : "application/zip");
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("sticker store on http://127.0.0.1:" + PORT + "/");
	}
}
