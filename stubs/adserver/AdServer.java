package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the ad server at api.adserver.example, which can't be had here: a small server on
 * the JDK's HTTP server, on the loopback address. The game reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the host name stays in the game's code.
 * From its folder it serves GET /showad2.jsp with showad2.txt and GET /adicons/NAME with the file
 * adicons/NAME (404 for an unknown one), and it adds each GET /adclick.jsp, with its parameters,
 * as a line to clicks.log.
 */
public final class AdServer {

	/** Arguments: the port (8080) and the folder (stubs/adserver). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/adserver");
		start(port, dir);
		System.out.println("Ad server stand-in on 127.0.0.1:" + port + ", serving " + dir.getAbsolutePath());
	}

	public static HttpServer start(int port, final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/showad2.jsp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, new File(dir, "showad2.txt"));
			}
		});
		server.createContext("/adicons/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = new File(exchange.getRequestURI().getPath()).getName();
				send(exchange, new File(new File(dir, "adicons"), name));
			}
		});
		server.createContext("/adclick.jsp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				FileWriter log = new FileWriter(new File(dir, "clicks.log"), true);
				try {
					log.write(exchange.getRequestURI().getRawQuery() + "\n");
				} finally {
					log.close();
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, File file) throws IOException {
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
