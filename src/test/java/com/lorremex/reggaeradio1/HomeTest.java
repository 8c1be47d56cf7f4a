/*
 * Checks Home's start and key handling. The first test requires three tabs with fixed tags, each
 * started from an intent that names its activity. It also requires the saved station name, or the
 * prompt when none is saved. The second test requires Home and each tab to keep Back and pass
 * volume keys on.
 */
package com.lorremex.reggaeradio1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	@Test
	public void startsWithThreeTabsAndShowsTheSavedStation()
	{
		// The preferences are the app's own, so they open on platforms that refuse world-readable ones.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("Select a station to Play", home.stationName.getText().toString());
		TabHost tabs = home.getTabHost();
		// The first tag keeps its two trailing spaces, matching Home's tag exactly.
		String[] tags = { "Stations  ", "Favorites", "NowPlaying" };
		Class<?>[] activities = { StationsTab.class, FavoritesTab.class, NowPlayingTab.class };
		for (int i = 0; i < 3; i++)
		{
			tabs.setCurrentTab(i);
			assertEquals(tags[i], tabs.getCurrentTabTag());
			// Each tab's content is an intent, compared by the class name of its component.
			assertEquals(activities[i].getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}

		home.getSharedPreferences("myPrefs", 0).edit().putString("name", "Dub Station").commit();
		// A new Home is built so the saved name is read at setup and shown.
		home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("Dub Station", home.stationName.getText().toString());
	}

	/** Back stays on the screen; other keys, such as volume, go on to the system. */
	@Test
	public void onlyBackIsKeptFromTheSystem()
	{
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Each tab is built with Home as its parent, because its key handlers call the
		// UpdateScreen that Home sets.
		Activity[] screens = { home, Host.tab(StationsTab.class, home), Host.tab(FavoritesTab.class, home), Host.tab(NowPlayingTab.class, home) };
		for (Activity screen : screens)
		{
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			// False means the volume key goes on to default handling.
			assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		}
	}
}
