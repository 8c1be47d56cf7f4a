/*
 * Follows a station from its pick to its parts playing, against a local HTTP server serving 40000
 * seeded random bytes. Each test gets a fresh Home. play saves a station and calls updateStation,
 * then waits for the alarm Home schedules and creates MyRadioService from that alarm's intent, as
 * the system would. parts lists the radiopart files in the cache folder, so tests can check that
 * stopping leaves none. The last test drives RadioDumpStore, RadioReader and RadioPlayer by hand,
 * without the service.
 */
package com.lorremex.reggaeradio1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorremex.radio.radioapi.RadioController;
import com.lorremex.radio.radioapi.RadioDumpStore;
import com.lorremex.radio.radioapi.RadioPlayer;
import com.lorremex.radio.radioapi.RadioReader;
import com.lorremex.radio.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Random;

import stubs.RadioServer;

/**
 * A station from its pick to its parts playing, with the stand-in radio station.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	static byte[] audio = new byte[40000];
	static HttpServer radio;
	static String base;
	Home home;

	@BeforeClass
	public static void startRadio() throws Exception
	{
		// Seed 1 makes the audio bytes the same on every run.
		new Random(1).nextBytes(audio);
		radio = RadioServer.start(0, audio);
		base = "http://127.0.0.1:" + radio.getAddress().getPort();
	}

	@AfterClass
	public static void stopRadio()
	{
		radio.stop(0);
	}

	@Before
	public void setUp()
	{
		// Every data source reports a duration of 1000 ms, so each part plays through in about a
		// second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	/** Picks the station as a tab does, then fires the alarm that Home sets, as the system would. */
	ServiceController<MyRadioService> play(String url) throws Exception
	{
		home.getSharedPreferences("myPrefs", 0).edit().putString("name", "Stand-in").putString("url", url).commit();
		home.updateStation("Stand-in");
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		// Home may schedule the alarm only after other work, so the test runs posted work until an
		// alarm appears.
		Host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		// Creating the service runs onCreate, which starts streaming the address saved in the
		// preferences.
		return Robolectric.buildService(MyRadioService.class, intent).create().startCommand(0, 1);
	}

	File[] parts()
	{
		return Util.getCacheDir(home).listFiles((dir, name) -> name.startsWith("radiopart"));
	}

	@Test
	public void playsAPlaylistsStreamUntilStopped() throws Exception
	{
		ServiceController<MyRadioService> service = play(base + "/radio.pls");
		Host.waitFor(() -> home.status.getText().toString().equals("playing"));
		// The playlist has been expanded, and its stream address is saved under the key that
		// MyRadioService reads.
		assertEquals(base + "/stream", home.getSharedPreferences("myPrefs", 0).getString("", null));
		assertEquals("Stand-in", home.stationName.getText().toString());

		home.findViewById(R.id.stopme).performClick();
		// The stop button sets the status at once, on the main thread.
		assertEquals("stopped", home.status.getText().toString());
		service.destroy();
		assertFalse(Thread.currentThread().isInterrupted());
		// After stop, SteamingPlayer1.queue deletes parts instead of queuing them; the extra 500
		// ms checks that no late part appears.
		Host.waitFor(() -> parts().length == 0);
		Thread.sleep(500);
		assertEquals(0, parts().length);
	}

	@Test
	public void aStationThatDoesntAnswerShowsTheDialog() throws Exception
	{
		// Binding and closing a socket gives a port with nothing listening, so connecting to it
		// fails.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		ServiceController<MyRadioService> service = play("http://127.0.0.1:" + socket.getLocalPort() + "/live");
		// A stream that gives no data leads to errorForURL, then to removePlaylist on Home, which
		// shows the dialog.
		Host.waitFor(() -> home.myDialog.isShowing());
		assertEquals("Station not streaming,please try another", home.status.getText().toString());
		service.destroy();
	}

	@Test
	public void aPlaylistWithoutEntriesAsksToTryAgain() throws Exception
	{
		home.getSharedPreferences("myPrefs", 0).edit().putString("name", "Stand-in").putString("url", base + "/none.m3u").commit();
		home.updateStation("Stand-in");
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Channel currently not working,Try Again?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No alarm is scheduled, so the service is never started for an empty playlist.
		assertNull(shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	/** Its own stream, ended after four parts, so that the parts stay as they are. */
	@Test
	public void pausesForACallAndShiftsToAPart() throws Exception
	{
		// A separate server is used so that stopping it leaves the shared one running for other
		// tests.
		HttpServer station = RadioServer.start(0, audio);
		ServiceController<MyRadioService> service = play("http://127.0.0.1:" + station.getAddress().getPort() + "/stream");
		Host.Playing playing = new Host.Playing();
		// The recording interface replaces the service, so the number of each part that plays is
		// captured.
		service.get().radioController.setUpdateInterface(playing);
		Host.waitFor(() -> parts().length == 4);
		// Ending the stream here keeps the part count at four.
		station.stop(0);
		Host.waitFor(() -> playing.part == 1);
		// The pause gives part 1 time to get under way before the call.
		Thread.sleep(1000);

		TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds of looper time pass while the call rings, yet part 1 is still current, so
		// playback paused.
		assertEquals(1, playing.part);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After the call ends, 1.5 s is enough for the 1000 ms part to finish and part 2 to start.
		assertEquals(2, playing.part);

		// The shift jumps playback straight to part four.
		service.get().radioController.doTimeShift(4);
		Host.waitFor(() -> playing.part == 4);
		service.destroy();
	}

	/** Stop answers at once while a playlist that doesn't answer is loading. */
	@Test
	public void stopAnswersWhileAPlaylistLoads() throws Exception
	{
		// The socket accepts but never answers, so loading the playlist blocks.
		try (ServerSocket silent = new ServerSocket(0))
		{
			home.getSharedPreferences("myPrefs", 0).edit().putString("name", "Stand-in").putString("url", "http://127.0.0.1:" + silent.getLocalPort() + "/radio.pls").commit();
			home.updateStation("Stand-in");
			silent.setSoTimeout(20000);
			// accept returns once Home's loader has connected, so stop is pressed mid-load.
			Socket loading = silent.accept();
			long start = System.currentTimeMillis();
			home.findViewById(R.id.stopme).performClick();
			// Stop must return well before the load's timeouts would.
			assertTrue(System.currentTimeMillis() - start < 5000);
			assertEquals("stopped", home.status.getText().toString());
			// Closing the connection ends the load, which then fails and raises the retry dialog.
			loading.close();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
	}

	/**
	 * The queues of parts: a clear deletes every queued part, a stopped controller streams again,
	 * parts that can't be opened leave the queue for the next, and a part after a clear plays.
	 */
	@Test
	public void partQueuesRecoverFromClearsStopsAndBadParts() throws Exception
	{
		// The reader links the store to the player, so parts inserted into the store reach the
		// player.
		RadioPlayer player = new RadioPlayer();
		RadioDumpStore store = new RadioDumpStore();
		store.setRadioReader(new RadioReader(store, player));
		File[] queued = new File[4];
		for (int i = 0; i < queued.length; i++)
			store.insertMedia(queued[i] = File.createTempFile("radiopart", ".dat", Util.getCacheDir(home)));
		// clear deletes every queued part file, as the loop below checks.
		store.clear();
		for (File part : queued)
			assertFalse(part.exists());

		RadioController controller = new RadioController();
		controller.setContext(home);
		// Stopping a controller that never started is allowed, and it can still start and stop
		// afterwards.
		controller.stopStreaming();
		controller.startStreaming(base + "/stream");
		assertEquals(base + "/stream", controller.getPlayingURL());
		controller.stopStreaming();

		Host.Playing playing = new Host.Playing();
		player.setUpdateInterface(playing);
		// The three missing files cannot be opened and are skipped; the real file pushed fourth
		// plays as part 4, so numbering counts every push.
		for (int i = 1; i <= 3; i++)
			player.pushFiles(new File(Util.getCacheDir(home), "missing" + i));
		player.pushFiles(File.createTempFile("radiopart", ".dat", Util.getCacheDir(home)));
		Host.waitFor(() -> playing.part == 4);
		player.clearFiles();
		player.setUpdateInterface(playing);
		player.pushFiles(File.createTempFile("radiopart", ".dat", Util.getCacheDir(home)));
		// After clearFiles, numbering starts again, so the next part plays as part 1.
		Host.waitFor(() -> playing.part == 1);
		player.clearFiles();
	}
}
