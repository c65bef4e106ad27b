package payserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the payment server that the purchase check (AuthCanvas) posts its code to, on this
 * machine. It reads the posted body (one writeUTF string) and answers every code unpaid: a non-zero
 * int and a message, written as DataOutputStream writes them. Only a test's own call of answerPaid
 * makes it answer paid (0).
 * Run: java stubs/java/payserver/PayServer.java [port], 8172 by default.
 */
public class PayServer {

	private final HttpServer server;
	private volatile boolean paid;
	/** The last body posted, as the game wrote it. */
	public volatile String lastBody;

	public PayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/spi/auth/auth1.jsp", exchange -> {
			lastBody = new DataInputStream(exchange.getRequestBody()).readUTF();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(paid ? 0 : 1);
			out.writeUTF(paid ? "验证成功" : "验证失败，此码未购买");
			exchange.sendResponseHeaders(200, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
			exchange.close();
		});
		server.start();
	}

	public void answerPaid() {
		paid = true;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8172;
		new PayServer(port);
		System.out.println("stand-in payment server on 127.0.0.1:" + port + ", answering unpaid");
	}
}
