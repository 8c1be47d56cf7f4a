/*
 * Runs a RadioController as a background service. onCreate starts streaming the saved address,
 * then registers for call-state changes; onDestroy unregisters before stopping and releasing the
 * controller. Each UpdateInterface callback from the controller becomes status text, posted
 * through the static Handler onto Home's views, or becomes a removePlaylist call on Home. The
 * static handler, text views and UpdateScreen are used by the callbacks as they stand, so they
 * must be set before the service is created.
 */
package com.lorremex.reggaeradio1;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lorremex.radio.interfaces.UpdateInterface;
import com.lorremex.radio.interfaces.UpdateScreen;
import com.lorremex.radio.radioapi.RadioController;

/**
 * Streams the entry that Home saved under the key "" in "myPrefs", and shows its progress on
 * Home's views. Home sets the statics before the alarm starts it, and stops it with stopService.
 */
public class MyRadioService extends Service implements UpdateInterface
{
	/**
	 * currentDownloadCount is called on the download thread, so every view change is posted
	 * through this handler rather than made directly.
	 */
	static Handler handler;
	static TextView statusTextView;
	static TextView stationTitleTextView;
	static UpdateScreen updateScreen;
	RadioController radioController;
	TelephonyManager telephonyManager;
	/**
	 * Set only when a call paused the music, so an idle report with no earlier pause, such as the
	 * first report after listen, resumes nothing.
	 */
	boolean pausedInCall=false;

	public static void setHandler(Handler h)
	{
		handler=h;
	}
	public static void setStatusTextView(TextView t)
	{
		statusTextView=t;
	}
	public static void setStationTitleTextView(TextView t)
	{
		stationTitleTextView=t;
	}
	public static void setInterface(UpdateScreen us)
	{
		updateScreen=us;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		radioController=new RadioController();
		radioController.setContext(this);
		radioController.setUpdateInterface(this);
		// Streaming starts before the call listener is registered, so radioController exists when
		// the first call-state report arrives.
		radioController.startStreaming(myPrefs.getString("", null));
		telephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Music pauses while a call rings or is active, and resumes when it ends.
	 */
	PhoneStateListener callListener=new PhoneStateListener()
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{
			if(state!=TelephonyManager.CALL_STATE_IDLE)
			{
				pausedInCall=true;
				radioController.pauseMusic();
			}
			else if(pausedInCall)
			{
				pausedInCall=false;
				radioController.resumeMusic();
			}
		}
	};

	@Override
	public void onDestroy()
	{
		// The listener is removed first, so no call ending during shutdown can resume music on a
		// stopped controller.
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		radioController.stopStreaming();
		radioController.relase();
		super.onDestroy();
	}

	private void setStatus(final String text)
	{
		handler.post(new Runnable(){
			public void run(){
				statusTextView.setText(text);
			}
		});
	}

	public void setText(String text)
	{
		setStatus(text);
	}

	public void currentDownloadCount(int count, int totalSize)
	{
		// The percentage is truncated; for example, 65536 of 131072 bytes gives 6553600/131072 =
		// 50, shown as "buffering 50%".
		setStatus("buffering "+(count*100L/totalSize)+"%");
	}

	public void currentlyPlaying(int pos)
	{
		// The name is read from the preferences at each call, so the title shows whatever station
		// is saved under "name" when playback starts.
		final String name=getSharedPreferences("myPrefs", MODE_PRIVATE).getString("name", null);
		setStatus("playing");
		handler.post(new Runnable(){
			public void run(){
				stationTitleTextView.setText(name);
			}
		});
	}

	public void error()
	{
		updateScreen.removePlaylist();
	}

	public void errorForURL(String url)
	{
		// The address is not used; either error makes Home drop its playlist in the same way.
		updateScreen.removePlaylist();
	}

	public void stopIndicator()
	{
		setStatus("stopped");
	}
}
