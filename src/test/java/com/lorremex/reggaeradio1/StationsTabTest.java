/*
 * Robolectric tests that build the Home activity and drive its stations tab. They check that
 * picking a genre lists its stations and that back returns to the genre rows. They then check that
 * picking a station saves its details in shared preferences and switches to the NowPlaying tab. A
 * second test counts the callbacks Util.downloadStations makes for two sources that can't be read.
 */
package com.lorremex.reggaeradio1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.lorremex.radio.interfaces.RadioStationsFetch;
import com.lorremex.radio.model.Genre;
import com.lorremex.radio.model.RadioStation;
import com.lorremex.radio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StationsTabTest
{
	@Test
	public void browsesTheGenresAndPlaysAStation()
	{
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Host.Screen screen = new Host.Screen();
		// The screen is registered before the tab is fetched, and screen.station is read at the
		// end, after the station click.
		StationsTab.setUpdateScreenInteface(screen);
		StationsTab tab = Host.tab(StationsTab.class, home);
		assertEquals(Arrays.asList("Jazz Radio", "Reggae Radio", "Rock Radio"), Host.rows(tab.stationsList));

		// Position 1 is the second row, "Reggae Radio", which replaces the rows with its stations.
		tab.stationsList.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("Roots Reggae FM", "Dancehall Nice Again", "Dub Station"), Host.rows(tab.stationsList));
		tab.onBackPressed();
		assertEquals("Jazz Radio", Host.rows(tab.stationsList).get(0));
		// Enter Reggae Radio again so that position 2 below picks "Dub Station".
		tab.stationsList.performItemClick(null, 1, 1);

		tab.stationsList.performItemClick(null, 2, 2);
		SharedPreferences prefs = home.getSharedPreferences("myPrefs", 0);
		assertEquals("Dub Station", prefs.getString("name", null));
		assertEquals("http://www.radio-data.example/reggae/dub.pls", prefs.getString("url", null));
		assertEquals("England", prefs.getString("country", null));
		assertEquals("Dub", prefs.getString("category", null));
		assertEquals("64", prefs.getString("bitrate", null));
		assertEquals("PlayAgain", prefs.getString("Status", null));
		assertEquals("Dub Station", screen.station);
		assertEquals("NowPlaying", home.getTabHost().getCurrentTabTag());
	}

	@Test
	public void aGenreThatCantBeReadFails()
	{
		// Index 0 counts successes and index 1 counts failures, so the expected {0, 2} means both
		// downloads fail.
		final int[] calls = new int[2];
		RadioStationsFetch fetch = new RadioStationsFetch()
		{
			public void onSuccessFetch(RadioStation[] rs)
			{
				calls[0]++;
			}

			public void onFailureFetch()
			{
				calls[1]++;
			}
		};
		Util.downloadStations(RuntimeEnvironment.getApplication(), "fileslist/No Such Radio", fetch);
		// a genre without a list
		Util.downloadStations(RuntimeEnvironment.getApplication(), new Genre(0).getXmlUrl(), fetch);
		assertArrayEquals(new int[] { 0, 2 }, calls);
	}
}
