package com.lorremex.reggaeradio1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	@Test
	public void startsWithThreeTabsAndShowsTheSavedStation()
	{
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("Select a station to Play", home.stationName.getText().toString());
		TabHost tabs = home.getTabHost();
		String[] tags = { "Stations  ", "Favorites", "NowPlaying" };
		Class<?>[] activities = { StationsTab.class, FavoritesTab.class, NowPlayingTab.class };
		for (int i = 0; i < 3; i++)
		{
			tabs.setCurrentTab(i);
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertEquals(activities[i].getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}

		home.getSharedPreferences("myPrefs", 0).edit().putString("name", "Dub Station").commit();
		home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("Dub Station", home.stationName.getText().toString());
	}
}
