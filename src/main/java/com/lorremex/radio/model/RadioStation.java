/*
 * Mutable holder for one station's name, stream URL, country, category and bitrate, filled through
 * setters after the no-argument constructor.
 */
package com.lorremex.radio.model;

public class RadioStation {

	private String name;
	private String url;
	private String country;
	private String category;
	/**
	 * Held as an int here, while FavoriteDao stores it as TEXT and parses it back with
	 * Integer.parseInt.
	 */
	private int bitrate;

	public RadioStation() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
}
