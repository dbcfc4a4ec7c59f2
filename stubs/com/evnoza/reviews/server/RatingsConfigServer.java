package com.evnoza.reviews.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ratings config server that ReviewsManager asks for its dialog settings, which
 * can't be had here: a small working replacement on this machine's loopback address. It answers
 * ratings.php?func=getconfig&context=PACKAGE with the file PACKAGE.json of its folder, which holds
 * the six-element settings array; 404 for a context with no file, 400 for any other func.
 *
 * Usage: RatingsConfigServer FOLDER [PORT], port 80 when none is given.
 */
public final class RatingsConfigServer
{
	public static void main(String[] args) throws IOException
	{
		start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	public static HttpServer start(Path folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ratings.php", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path folder) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}

		int status = 400;
		byte[] body = "unknown func".getBytes(StandardCharsets.UTF_8);
		if ("getconfig".equals(query.get("func")))
		{
			Path file = folder.resolve(query.getOrDefault("context", "") + ".json");
			status = 404;
			body = "no settings for this context".getBytes(StandardCharsets.UTF_8);
			if (folder.equals(file.getParent()) && Files.isRegularFile(file))
			{
				status = 200;
				body = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
