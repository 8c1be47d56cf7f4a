package com.lorremex.radio.util;

import android.content.Context;
import android.util.Xml;

import com.lorremex.radio.model.RadioStation;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a genre's station list from the app's assets: one station element each, with name, url,
 * country, category and bitrate attributes.
 */
public class URLRadioStations {

	/**
	 * A list that can't be read gives the stations read before the fault, so often none.
	 */
	public RadioStation[] getStationsList(Context context, String stationUrl) {
		Vector<RadioStation> stations = new Vector<RadioStation>();
		InputStream in = null;
		try {
			in = context.getAssets().open(stationUrl);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("station")) {
					RadioStation rs = new RadioStation();
					rs.setName(parser.getAttributeValue(null, "name"));
					rs.setURL(parser.getAttributeValue(null, "url"));
					rs.setCountry(parser.getAttributeValue(null, "country"));
					rs.setCategory(parser.getAttributeValue(null, "category"));
					rs.setBitrate(Integer.parseInt(parser.getAttributeValue(null, "bitrate")));
					stations.add(rs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stations.toArray(new RadioStation[stations.size()]);
	}
}
