/*
 * Stub server: stands in, on this machine, for the HTTPS hosts the app fetches from (its backend
 * dcemoji.example, the emoji.gg catalogue, Discord's guild widget and the image hosts). It serves
 * the files of a data folder by host and path, data/<host>/<path>, a folder by its index.json,
 * and answers 404 for anything else. Each request is printed as host and path. Files are read on
 * every request, so a reply is changed by changing its file. JDK only; run with `java stubs/server/StubServer.java DATA PORT KEYSTORE`.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args[0]).toAbsolutePath().normalize();
		int port = Integer.parseInt(args[1]);
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[2])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> serve(data, exchange));
		server.start();
		System.out.println("stub server ready on port " + port);
	}

	private static void serve(Path data, HttpExchange exchange) throws java.io.IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		Path root = data.resolve(host).normalize();
		Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
		System.out.println(host + exchange.getRequestURI().getPath());
		if (Files.isDirectory(file)) {
			file = file.resolve("index.json");
		}
		int status = 200;
		byte[] body;
		if (!file.startsWith(root) || !root.startsWith(data) || !Files.isRegularFile(file)) {
			status = 404;
			body = "Not found".getBytes();
		} else {
			body = Files.readAllBytes(file);
			String name = file.getFileName().toString();
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "application/json");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
