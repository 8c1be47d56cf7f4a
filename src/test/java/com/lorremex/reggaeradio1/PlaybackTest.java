package com.lorremex.reggaeradio1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorremex.radio.interfaces.UpdateInterface;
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
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	/** Picks the station as a tab does, then fires the alarm that Home sets, as the system would. */
	ServiceController<MyRadioService> play(String url) throws Exception
	{
		home.getSharedPreferences("myPrefs", 0).edit().putString("name", "Stand-in").putString("url", url).commit();
		home.updateStation("Stand-in");
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		Host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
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
		assertEquals(base + "/stream", home.getSharedPreferences("myPrefs", 0).getString("", null));
		assertEquals("Stand-in", home.stationName.getText().toString());

		home.findViewById(R.id.stopme).performClick();
		assertEquals("stopped", home.status.getText().toString());
		service.destroy();
		Host.waitFor(() -> parts().length == 0);
		Host.sleep(500);
		assertEquals(0, parts().length);
	}

	@Test
	public void aStationThatDoesntAnswerShowsTheDialog() throws Exception
	{
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		ServiceController<MyRadioService> service = play("http://127.0.0.1:" + socket.getLocalPort() + "/live");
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
		assertNull(shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	/** Its own stream, ended after four parts, so that the parts stay as they are. */
	@Test
	public void pausesForACallAndShiftsToAPart() throws Exception
	{
		HttpServer station = RadioServer.start(0, audio);
		ServiceController<MyRadioService> service = play("http://127.0.0.1:" + station.getAddress().getPort() + "/stream");
		final int[] playing = new int[1];
		service.get().radioController.setUpdateInterface(new UpdateInterface()
		{
			public void setText(String text) {}
			public void error() {}
			public void stopIndicator() {}
			public void errorForURL(String url) {}
			public void currentDownloadCount(int count, int totalSize) {}
			public void currentlyPlaying(int pos)
			{
				playing[0] = pos;
			}
		});
		Host.waitFor(() -> parts().length == 4);
		station.stop(0);
		Host.waitFor(() -> playing[0] == 1);
		Host.sleep(1000);

		TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, playing[0]);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(2, playing[0]);

		service.get().radioController.doTimeShift(4);
		Host.waitFor(() -> playing[0] == 4);
		service.destroy();
	}
}
