package com.lorremex.reggaeradio1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorremex.radio.interfaces.UpdateScreen;
import com.lorremex.radio.model.sqlite.FavoriteDao;

/**
 * Shows the current station from "myPrefs", as the tabs saved it, and adds it to the favorites.
 */
public class NowPlayingTab extends Activity implements View.OnClickListener
{
	TextView name;
	TextView country;
	TextView category;
	TextView bitrate;
	Button addFavorite;
	/**
	 * Set by Home before the tab opens.
	 */
	static UpdateScreen updateScreenInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nowplaying);
		name=(TextView)findViewById(R.id.nowname);
		country=(TextView)findViewById(R.id.nowcountry);
		category=(TextView)findViewById(R.id.nowcategory);
		bitrate=(TextView)findViewById(R.id.nowbitrate);
		addFavorite=(Button)findViewById(R.id.addfavorite);
		addFavorite.setOnClickListener(this);
	}

	/**
	 * Runs each time the tab shows, so a station picked on another tab is shown.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		if(myPrefs.getString("url", null)==null)
		{
			name.setText("Select a station to Play");
			return;
		}
		name.setText(myPrefs.getString("name", ""));
		country.setText(myPrefs.getString("country", ""));
		category.setText(myPrefs.getString("category", ""));
		bitrate.setText(myPrefs.getString("bitrate", "")+" kbps");
	}

	public static void setUpdateScreenInteface(UpdateScreen us)
	{
		updateScreenInterface = us;
	}

	/**
	 * insertStation returns -1 for a station that is already a favorite.
	 */
	public void onClick(View v)
	{
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		String url=myPrefs.getString("url", null);
		if(url==null)
		{
			Toast.makeText(this, "Select a station to Play", Toast.LENGTH_SHORT).show();
			return;
		}
		long row=-1;
		FavoriteDao dao = new FavoriteDao(this);
		try
		{
			dao.open();
			row=dao.insertStation(myPrefs.getString("name", null), url, myPrefs.getString("country", null),
					myPrefs.getString("category", null), myPrefs.getString("bitrate", null));
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			dao.close();
		}
		Toast.makeText(this, row==-1 ? "Already in Favorites" : "Added to Favorites", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Every key closes the progress dialog and only Back is consumed, as in FavoritesTab.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		updateScreenInterface.removeProgressDialog();
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	public void onBackPressed() {
		updateScreenInterface.removeProgressDialog();
	}
}
