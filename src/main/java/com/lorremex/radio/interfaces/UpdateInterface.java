/*
 * Callbacks that push playback text, errors, the current position and download progress to the
 * screen.
 */
package com.lorremex.radio.interfaces;

public interface UpdateInterface {

	void setText(String text);

	void error();

	void stopIndicator();

	void errorForURL(String url);

	void currentlyPlaying(int pos);

	void currentDownloadCount(int count, int totalSize);
}
