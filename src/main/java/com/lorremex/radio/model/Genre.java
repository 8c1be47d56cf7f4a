package com.lorremex.radio.model;

/**
 * One genre of the stations tab. The name is shown and xmlUrl is the asset that lists its
 * stations.
 */
public class Genre {

	private int id;
	private String name;
	private String xmlUrl;

	public Genre(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXmlUrl() {
		return xmlUrl;
	}

	public void setXmlUrl(String xmlUrl) {
		this.xmlUrl = xmlUrl;
	}
}
