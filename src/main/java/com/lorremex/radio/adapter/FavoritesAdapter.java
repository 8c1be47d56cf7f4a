/*
 * Binds a shared Vector of RadioStation objects to list rows inflated from the favoriterow layout,
 * reusing row views through a ViewHolder kept as each view's tag. Each row shows the station name
 * cut to 25 characters, the country followed by a comma, the category, and a delete button.
 * Pressing delete removes the station from the Vector at that row's position, then hands the
 * position and station to the DeleteListener.
 */
package com.lorremex.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorremex.reggaeradio1.R;
import com.lorremex.radio.interfaces.DeleteListener;
import com.lorremex.radio.model.RadioStation;

import java.util.Vector;

public class FavoritesAdapter extends ArrayAdapter<RadioStation> {

	private LayoutInflater mInflater;
	private Vector<RadioStation> radioStations;
	private Context context;
	DeleteListener listener;
	public FavoritesAdapter(Context context, Vector<RadioStation> radioStations,DeleteListener listener) {
		super(context, R.layout.favoriterow, radioStations);
		this.context=context;
		mInflater = LayoutInflater.from(context);
		this.radioStations=radioStations;
		this.listener=listener;
	}

	@Override
	public int getCount() {

		// Counts from the same Vector that the delete handler removes from, so a deletion shows up
		// here the next time the list redraws.
		return radioStations.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	// Copied into a final local so the anonymous click listener captures the position this row was
	// bound to.
	final int pos= position;
	final ViewHolder holder;
	if (convertView == null)

	{
	convertView = mInflater.inflate(R.layout.favoriterow, null);
	
	holder = new ViewHolder();
	holder.text = (TextView) convertView.findViewById(com.lorremex.reggaeradio1.R.id.name);
	holder.country= (TextView) convertView.findViewById(com.lorremex.reggaeradio1.R.id.country);
	holder.category = (TextView) convertView.findViewById(com.lorremex.reggaeradio1.R.id.category);
	holder.delete=(Button) convertView.findViewById(com.lorremex.reggaeradio1.R.id.delete);
	convertView.setTag(holder);
	}

	else {
	holder = (ViewHolder) convertView.getTag();
	}
	String sname=radioStations.get(position).getName();
	// Names longer than 25 characters keep their first 25 and gain "...", so a 30-character name
	// is shown as 28 characters.
	if(sname.length()>25){
		sname=sname.substring(0, 25);
		sname=sname+"...";
	}
	holder.text.setText(sname);		
	holder.country.setText(radioStations.get(position).getCountry() + ",");
	holder.category.setText(radioStations.get(position).getCategory());
	// Keeping the button non-focusable stops it from taking focus away from the list row that
	// contains it.
	holder.delete.setFocusable(false);
	holder.delete.setClickable(true);
	holder.delete.setTag(radioStations.get(position));
	
	// A fresh listener is set on every bind and replaces the one from the recycled view's earlier
	// row, so pos always matches the row now shown.
	holder.delete.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				RadioStation rs=(RadioStation)v.getTag();
				radioStations.remove(pos);
				listener.deleteItem(pos, rs);
		}
		
		});
	
	return convertView;
	
	}

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
	TextView text;
	TextView country;
	TextView category;
	Button delete;
	}

}
