/*
 * Shows the favorite stations read from FavoriteDao in a list and starts playback of a tapped one
 * through Home. A tap goes to playStation, which writes the station into the myPrefs preferences,
 * asks the static UpdateScreen to start it and switches the parent tab host to the NowPlaying tab.
 * deleteItem removes an entry from the adapter and from the database by URL.
 * setUpdateScreenInteface must be called before any tap or key press, since those paths call the
 * static listener directly.
 */
package com.lorremex.reggaeradio1;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorremex.radio.adapter.FavoritesAdapter;
import com.lorremex.radio.interfaces.DeleteListener;
import com.lorremex.radio.interfaces.UpdateScreen;
import com.lorremex.radio.model.RadioStation;
import com.lorremex.radio.model.sqlite.FavoriteDao;

import java.util.Vector;

public class FavoritesTab extends Activity implements  AdapterView.OnItemClickListener,DeleteListener
{
	FavoritesAdapter adapter;
	ListView favoritesList;
	Context context;
	Vector<RadioStation> radioStations;
	/**
	 * Shared by every instance; Home sets it while building the tabs.
	 */
	static UpdateScreen updateScreenInterface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		context = this;
		favoritesList=(ListView)findViewById(R.id.favoriteslist);
		favoritesList.setFocusable(true);
		favoritesList.setFocusableInTouchMode(true);
		favoritesList.setOnItemClickListener(this);
		favoritesList.setItemsCanFocus(true);
		// ARGB values: a fully transparent green, then opaque red twice, drawn right to left, so
		// the 2-pixel divider runs from clear at the right to red at the left.
		int[] colors = {0x0000FF00, 0xFFFF0000,   0xFFFF0000 };
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		favoritesList.setDivider(grad);
		favoritesList.setDividerHeight(2);
		populateFavorites();
	}

	/**
	 * Loads all stations into radioStations, and the adapter is attached only when at least one
	 * exists, so an empty table leaves the list with no adapter. close runs in finally even when
	 * open or the query throws.
	 */
	private void populateFavorites() 
	{
		FavoriteDao dao = new FavoriteDao(this);
		try
		{
			dao.open();
			radioStations =  dao.getAllStationsVector();
			if(radioStations != null && radioStations.size() >0)
			{
				adapter=new FavoritesAdapter(FavoritesTab.this,radioStations,this);
				favoritesList.setAdapter(adapter);
				favoritesList.invalidate();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			dao.close();
		}
		
	}
	public static void setUpdateScreenInteface(UpdateScreen us)
	{
		updateScreenInterface = us;
	}

	public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
	{
			synchronized(this)
			{		
				// position indexes radioStations directly, so it relies on the list rows following
				// that vector's order.
				playStation(this, updateScreenInterface, radioStations.get(position));
			}
	}
	/**
	 * Also used by StationsTab, with its own UpdateScreen.
	 */
	static void playStation(Activity activity, UpdateScreen updateScreenInterface, RadioStation station)
	{
				SharedPreferences myPrefs;
				myPrefs = activity.getSharedPreferences("myPrefs", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putString("name", station.getName());
				prefsEditor.putString("url", station.getURL());
				prefsEditor.putString("country", station.getCountry());
				prefsEditor.putString("category", station.getCategory());
				// Bitrate is stored in its string form, so 128 becomes "128".
				prefsEditor.putString("bitrate",station.getBitrate()+"");
				prefsEditor.putString("Status", "PlayAgain");
				// commit writes synchronously, so the worker that updateStation starts reads this
				// station's name and url from myPrefs, not the previous ones. Home clears the
				// PlayAgain status to null at startup.
				prefsEditor.commit();
				updateScreenInterface.updateStation(station.getName());
				// Requires the activity to be hosted inside a TabActivity.
				TabActivity ta =(TabActivity)activity.getParent();
				ta.getTabHost().setCurrentTabByTag("NowPlaying");
	}
	public void deleteItem(int position, RadioStation radioStation)
	{
		// The list on screen is updated first, then the database row keyed by the station URL is
		// deleted.
		adapter.remove(radioStation);
		favoritesList.invalidateViews();
		adapter.notifyDataSetChanged();
		
		FavoriteDao dao = new FavoriteDao(context);
		try
		{
			dao.open();
			dao.deleteStation( radioStation.getURL());
		
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			dao.close();
		}
		
	}
	/**
	 * Every key closes the progress dialog; Back is consumed, so it never reaches default handling,
	 * and other keys, such as volume, go on to it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		updateScreenInterface.removeProgressDialog();
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * Doesn't call super, so Back never finishes this tab; it only closes the progress dialog.
	 */
	public void onBackPressed() {
		updateScreenInterface.removeProgressDialog();
	}
	
}
