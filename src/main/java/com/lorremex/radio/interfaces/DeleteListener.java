/*
 * Callback that reports the row position and station removed from favorites.
 */
package com.lorremex.radio.interfaces;

import com.lorremex.radio.model.RadioStation;

public interface DeleteListener {
	void deleteItem(int position,RadioStation rs);
}
