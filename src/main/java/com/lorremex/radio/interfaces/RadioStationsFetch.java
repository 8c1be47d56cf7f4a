/*
 * Callback for a station fetch, giving the fetched array or a failure signal.
 */
package com.lorremex.radio.interfaces;

import com.lorremex.radio.model.RadioStation;

public interface RadioStationsFetch {

	void onSuccessFetch(RadioStation rs[]);

	void onFailureFetch();

}
