package com.garlanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the vendor's update and ad server: not that server, a plain file server on port 80
 * of a loopback address. A request for http://host/path is answered with the file
 * root/host/path, so the app's update lists, ad list and the files they point to are files the
 * caller writes. The app's host names reach it through the JVM hosts file.
 */
public class VendorServer {
	/** How long each answer takes, as across the internet. */
	public int mLatencyMillis = 0;
	private final File mRoot;
	private final HttpServer mServer;

	public VendorServer(String address, File root) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress(address, 80), 0);
		mServer.createContext("/", this::handle);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Thread.sleep(mLatencyMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		File file = new File(new File(mRoot, host), exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
		}
		exchange.close();
	}
}
