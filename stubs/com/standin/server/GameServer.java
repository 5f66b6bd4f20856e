// Stand-in for the game's server, which is not part of this project. It serves the files of one
// folder (the Wedo1 config and its ad pictures) and takes the event POSTs of GameEventTrace,
// printing each request and keeping the event bodies. It listens on 127.0.0.1 only.
// Run: java -cp target/classes com.standin.server.GameServer [folder] [port]
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameServer {
	public static final int PORT = 8765;
	/** The bodies of the event POSTs taken so far, oldest first. */
	public static final List<String> events = new CopyOnWriteArrayList<>();

	private GameServer() {
	}

	public static HttpServer start(Path folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/event", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("GameServer event: " + body);
			events.add(body);
			send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = file.startsWith(folder) && Files.isRegularFile(file);
			System.out.println("GameServer " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ (found ? "" : " (not found)"));
			if (found) {
				send(exchange, 200, Files.readAllBytes(file));
			} else {
				send(exchange, 404, new byte[0]);
			}
		});
		server.start();
		System.out.println("GameServer serving " + folder + " on 127.0.0.1:" + port);
		return server;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/www").toAbsolutePath().normalize();
		start(folder, args.length > 1 ? Integer.parseInt(args[1]) : PORT);
	}
}
