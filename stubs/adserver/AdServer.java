package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad server at api.adserver.example, which can't be had here: a small HTTPS
 * server on the JDK's HTTP server, on the loopback address, behind a tunnelling proxy on the given
 * port. The game reaches it as its HTTPS proxy (-Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=PORT), so the host name stays in the game's code: each CONNECT is tunnelled to
 * the HTTPS server, whatever host it names, and any other request is refused. Its certificate, for
 * api.adserver.example, is made with the JDK's keytool on the first start and kept in the folder
 * as adserver.p12 (password PASSWORD), which the game takes as its trust store.
 * From its folder it serves GET /showad2.jsp with showad2.txt and GET /adicons/NAME with the file
 * adicons/NAME (404 for an unknown one), and it adds each GET /adclick.jsp, with its parameters,
 * as a line to clicks.log.
 */
public final class AdServer {

	public static final String PASSWORD = "adserver";

	/** Arguments: the port (8080) and the folder (stubs/adserver). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/adserver");
		start(port, dir);
		System.out.println("Ad server stand-in on 127.0.0.1:" + port + ", serving " + dir.getAbsolutePath());
	}

	/** Starts the server and its proxy; closing the returned proxy socket stops both. */
	public static ServerSocket start(int port, final File dir) throws Exception {
		final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore(dir))));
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
		final ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						tunnel(proxy.accept(), server.getAddress());
					}
				} catch (IOException e) {
					server.stop(0);
				}
			}
		}).start();
		return proxy;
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

	/** The key and certificate in the folder's adserver.p12, made by keytool when it is missing. */
	public static KeyStore keyStore(File dir) throws Exception {
		File store = new File(dir, "adserver.p12");
		if (!store.isFile()) {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
					"-alias", "adserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=api.adserver.example", "-ext", "SAN=dns:api.adserver.example").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + store);
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		try {
			keys.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		return keys;
	}

	private static SSLContext sslContext(KeyStore keys) throws Exception {
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	/** Answers a CONNECT and then copies bytes both ways between the client and the server. */
	private static void tunnel(final Socket client, final InetSocketAddress server) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = client.getInputStream();
					OutputStream out = client.getOutputStream();
					if (!readHead(in).startsWith("CONNECT ")) {
						out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
						client.close();
						return;
					}
					final Socket upstream = new Socket(server.getAddress(), server.getPort());
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
					out.flush();
					new Thread(new Runnable() {
						@Override
						public void run() {
							copy(upstream, client);
						}
					}).start();
					copy(client, upstream);
				} catch (IOException e) {
					try {
						client.close();
					} catch (IOException ignored) {
					}
				}
			}
		}).start();
	}

	/** The request line and headers, up to the empty line. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int tail = 0;
		int b;
		while (tail != 0x0d0a0d0a && (b = in.read()) != -1) {
			head.write(b);
			tail = (tail << 8) | b;
		}
		return head.toString("US-ASCII");
	}

	/** Copies from one socket to the other until the input ends, then closes both. */
	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException ignored) {
			}
		}
	}
}
