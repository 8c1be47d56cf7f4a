/*
 * Checks favorites twice: once through the tabs inside Home, and once on FavoriteDao directly. In
 * the first test, NowPlayingTab refuses to add when no url is saved, adds a saved station once,
 * and reports the second add as a duplicate. FavoritesTab then lists the favorite. Clicking it
 * writes the station back into "myPrefs", passes its name to updateStation and switches Home to
 * NowPlaying. Its delete button empties both the list and the table. The second test covers the
 * empty, duplicate, ordering and delete results of the DAO.
 */
package com.lorremex.reggaeradio1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.lorremex.radio.model.RadioStation;
import com.lorremex.radio.model.sqlite.FavoriteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
	@Test
	public void addsListsPlaysAndDeletesAFavorite()
	{
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		SharedPreferences prefs = home.getSharedPreferences("myPrefs", 0);
		// Host.tab builds the tab with Home as its parent, as a TabHost would.
		NowPlayingTab now = Host.tab(NowPlayingTab.class, home);
		now.addFavorite.performClick();
		assertEquals("Select a station to Play", ShadowToast.getTextOfLatestToast());

		prefs.edit().putString("name", "Dub Station").putString("url", "http://www.radio-data.example/reggae/dub.pls")
				.putString("country", "England").putString("category", "Dub").putString("bitrate", "64").commit();
		// A new tab is built so that its onResume reads the station just committed.
		now = Host.tab(NowPlayingTab.class, home);
		assertEquals("Dub Station", now.name.getText().toString());
		now.addFavorite.performClick();
		assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
		now.addFavorite.performClick();
		assertEquals("Already in Favorites", ShadowToast.getTextOfLatestToast());

		// The preferences are cleared, so the checks after the click pass only if playing the
		// favorite wrote them back.
		prefs.edit().clear().commit();
		Host.Screen screen = new Host.Screen();
		// The recording Screen takes Home's place, so the pick stores the station name without
		// starting any network work.
		FavoritesTab.setUpdateScreenInteface(screen);
		FavoritesTab favorites = Host.tab(FavoritesTab.class, home);
		assertEquals(1, favorites.favoritesList.getAdapter().getCount());
		favorites.favoritesList.performItemClick(null, 0, 0);
		assertEquals("Dub Station", prefs.getString("name", null));
		assertEquals("http://www.radio-data.example/reggae/dub.pls", prefs.getString("url", null));
		assertEquals("64", prefs.getString("bitrate", null));
		assertEquals("Dub Station", screen.station);
		assertEquals("NowPlaying", home.getTabHost().getCurrentTabTag());

		// The delete button lives in each row view, so a row view is built for position 0 and its
		// button is clicked.
		favorites.adapter.getView(0, null, favorites.favoritesList).findViewById(R.id.delete).performClick();
		assertEquals(0, favorites.favoritesList.getAdapter().getCount());
		FavoriteDao dao = new FavoriteDao(home).open();
		// An empty table gives null, not an empty array.
		assertNull(dao.getAllStations());
		dao.close();
	}

	@Test
	public void favoriteDaoRules()
	{
		FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication()).open();
		assertNull(dao.getAllStations());
		// Deleting from an empty table reports false.
		assertFalse(dao.deleteAllStations());
		assertTrue(dao.insertStation("Rock", "http://b.example/", "USA", "Rock", "128") > 0);
		assertTrue(dao.insertStation("Jazz", "http://a.example/", "France", "Jazz", "64") > 0);
		// Duplicates are found by URL: a new name with the same URL still gives -1.
		assertEquals(-1, dao.insertStation("Jazz again", "http://a.example/", "France", "Jazz", "64"));
		RadioStation[] all = dao.getAllStations();
		// Jazz, inserted second, is listed first.
		assertArrayEquals(new String[] { "Jazz", "Rock" }, new String[] { all[0].getName(), all[1].getName() });
		// The bitrate is stored as the string "64" and comes back as the int 64.
		assertEquals(64, all[0].getBitrate());
		assertTrue(dao.deleteStation("http://a.example/"));
		// A second delete of the same URL finds no row and reports false.
		assertFalse(dao.deleteStation("http://a.example/"));
		assertTrue(dao.deleteAllStations());
		// Unlike getAllStations, the Vector form gives an empty list when the table is empty.
		assertEquals(Collections.emptyList(), dao.getAllStationsVector());
		dao.close();
	}
}
