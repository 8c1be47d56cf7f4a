/*
 * Checks the four playlist parsers and Util.parseURL against one local HTTP server, started once
 * for the class. Each parser must turn its own format into the single /stream address. Each
 * successful parse must call removeProgressDialog once, which the counting UpdateScreen records.
 * getFilteredLink must trim an M3U entry down to one address.
 */
package com.lorremex.radio.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorremex.radio.interfaces.UpdateScreen;
import com.lorremex.radio.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import stubs.RadioServer;

/**
 * The playlist parsers and Util.parseURL against the stand-in radio station.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest
{
	static HttpServer radio;
	static String base;
	static String[] stream;
	final int[] progressRemoved = new int[1];
	/**
	 * Only removeProgressDialog is recorded; the other callbacks do nothing.
	 */
	final UpdateScreen screen = new UpdateScreen()
	{
		public void removePlaylist() {}
		public void updateStation(String text) {}
		public void removeProgressDialog()
		{
			progressRemoved[0]++;
		}
	};

	@BeforeClass
	public static void startRadio() throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back to build the base address.
		radio = RadioServer.start(0, new byte[1000]);
		base = "http://127.0.0.1:" + radio.getAddress().getPort();
		stream = new String[] { base + "/stream" };
	}

	@AfterClass
	public static void stopRadio()
	{
		radio.stop(0);
	}

	@Test
	public void eachParserReadsItsPlaylist() throws Exception
	{
		File file = File.createTempFile("playlist", ".dat");
		file.deleteOnExit();
		// All four parsers download into the same temporary file in turn.
		assertArrayEquals(stream, new M3UParser().downloadStationsList(file, base + "/radio.m3u", screen));
		assertArrayEquals(stream, new PLSParser().downloadStationsList(file, base + "/radio.pls", screen));
		assertArrayEquals(stream, new ASXParser().downloadStationsList(file, base + "/radio.asx", screen));
		assertArrayEquals(stream, new XSPFParser().downloadStationsList(file, base + "/radio.xspf", screen));
		// Four successful parses, each closing the progress dialog once, give 4.
		assertEquals(4, progressRemoved[0]);
		// The none playlist yields null rather than an empty array.
		assertNull(new PLSParser().downloadStationsList(file, base + "/none.pls", screen));
	}

	@Test
	public void m3uFilteredLink()
	{
		M3UParser parser = new M3UParser();
		assertEquals("http://radio.one/live", parser.getFilteredLink("http://radio.one/live#EXTINF:-1,One"));
		assertEquals("http://stream.example.com:8000/live", parser.getFilteredLink("http://stream.example.com:8000/livehttp://backup.example.com/"));
		assertEquals("http://radio.one/live", parser.getFilteredLink("http://radio.one/live"));
	}

	@Test
	public void parseUrlExpandsAPlaylistAndKeepsAPlainAddress()
	{
		assertEquals(Arrays.asList(stream), Util.parseURL(RuntimeEnvironment.getApplication(), base + "/radio.pls", screen));
		// An address that is not a playlist comes back as itself in a one-element list.
		assertEquals(Collections.singletonList(base + "/live"), Util.parseURL(RuntimeEnvironment.getApplication(), base + "/live", screen));
	}
}
