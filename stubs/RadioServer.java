/*
 * Stand-in for the internet radio stations that the app plays, which can't be reached here: a
 * small HTTP server on this machine's loopback address.
 *   /stream      an endless stream of an audio file's bytes, repeated and paced
 *   /radio.m3u, /radio.pls, /radio.asx, /radio.xspf
 *                playlists of those formats whose one entry is http://<the address asked>/stream
 * Run: java stubs/RadioServer.java PORT AUDIOFILE   (the tests start it with start(0, bytes))
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class RadioServer
{
	/** 16 KiB every 100 ms, 160 KiB a second. */
	static final int CHUNK = 16 * 1024;
	static final int PAUSE_MS = 100;

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), Files.readAllBytes(Path.of(args[1])));
		System.out.println("Radio stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/radio.pls");
	}

	/**
	 * Port 0 takes a free one: server.getAddress().getPort() tells which.
	 */
	public static HttpServer start(int port, byte[] audio) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, audio));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void serve(HttpExchange exchange, byte[] audio) throws IOException
	{
		InetSocketAddress asked = exchange.getLocalAddress();
		String stream = "http://" + asked.getAddress().getHostAddress() + ":" + asked.getPort() + "/stream";
		String playlist = switch (exchange.getRequestURI().getPath())
		{
			case "/radio.m3u" -> "#EXTM3U\n#EXTINF:-1,Stand-in radio\n" + stream + "\n";
			case "/radio.pls" -> "[playlist]\nNumberOfEntries=1\nFile1=" + stream + "\nTitle1=Stand-in radio\nLength1=-1\nVersion=2\n";
			case "/radio.asx" -> "<asx version=\"3.0\">\n<entry>\n<title>Stand-in radio</title>\n<ref href=\"" + stream + "\" />\n</entry>\n</asx>\n";
			case "/radio.xspf" -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<playlist version=\"1\">\n<trackList>\n<track><location>" + stream + "</location></track>\n</trackList>\n</playlist>\n";
			default -> null;
		};
		try (OutputStream out = exchange.getResponseBody())
		{
			if (playlist != null)
			{
				byte[] body = playlist.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				out.write(body);
			}
			else if (exchange.getRequestURI().getPath().equals("/stream"))
			{
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				exchange.sendResponseHeaders(200, 0);
				for (int pos = 0; ; )
				{
					int n = Math.min(CHUNK, audio.length - pos);
					out.write(audio, pos, n);
					out.flush();
					pos = (pos + n) % audio.length;
					Thread.sleep(PAUSE_MS);
				}
			}
			else
				exchange.sendResponseHeaders(404, -1);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
