/*
 * Screen callbacks; both playlist parsers call removeProgressDialog when a download finishes.
 */
package com.lorremex.radio.interfaces;

public interface UpdateScreen {
	 public void removePlaylist();
	 public void updateStation(String text);
	 public void removeProgressDialog();
}
