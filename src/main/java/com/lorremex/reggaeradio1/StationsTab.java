package com.lorremex.reggaeradio1;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorremex.radio.interfaces.RadioStationsFetch;
import com.lorremex.radio.interfaces.UpdateScreen;
import com.lorremex.radio.model.Genre;
import com.lorremex.radio.model.RadioStation;
import com.lorremex.radio.util.Util;

/**
 * Lists the genres; picking one lists its stations, and picking a station stores it as the current
 * station and switches to the NowPlaying tab.
 */
public class StationsTab extends Activity implements AdapterView.OnItemClickListener,RadioStationsFetch
{
	ListView stationsList;
	Genre[] genres;
	/**
	 * Null while the genres are listed.
	 */
	RadioStation[] stations;
	/**
	 * Set by Home before the tab opens.
	 */
	static UpdateScreen updateScreenInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stations);
		stationsList=(ListView)findViewById(R.id.stationslist);
		stationsList.setOnItemClickListener(this);
		genres=Util.getAllGenres(this);
		showGenres();
	}

	private void showGenres()
	{
		stations=null;
		String[] names=new String[genres.length];
		for(int i=0;i<genres.length;i++)
			names[i]=genres[i].getName();
		stationsList.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,names));
	}

	public static void setUpdateScreenInteface(UpdateScreen us)
	{
		updateScreenInterface = us;
	}

	public void onSuccessFetch(RadioStation[] rs)
	{
		stations=rs;
		String[] names=new String[rs.length];
		for(int i=0;i<rs.length;i++)
			names[i]=rs[i].getName();
		stationsList.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,names));
	}

	public void onFailureFetch()
	{
		Toast.makeText(this,"No stations in this genre",Toast.LENGTH_SHORT).show();
	}

	/**
	 * A genre lists its stations; a station plays as a favorite does.
	 */
	public void onItemClick(AdapterView<?> parent, View view,int position, long id)
	{
		if(stations==null)
		{
			Util.downloadStations(this,genres[position].getXmlUrl(),this);
			return;
		}
		FavoritesTab.playStation(this,updateScreenInterface,stations[position]);
	}

	/**
	 * Back is consumed and returns from a genre's stations to the genres; other keys, such as
	 * volume, go on to default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
			onBackPressed();
		else
			updateScreenInterface.removeProgressDialog();
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	public void onBackPressed() {
		updateScreenInterface.removeProgressDialog();
		if(stations!=null)
			showGenres();
	}
}
