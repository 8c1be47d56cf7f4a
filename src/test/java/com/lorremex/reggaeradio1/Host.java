package com.lorremex.reggaeradio1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.lorremex.radio.interfaces.UpdateInterface;
import com.lorremex.radio.interfaces.UpdateScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to the tests: tabs started inside Home, and bounded waits
 * for work on real threads.
 */
class Host
{
	/** A tab's activity with Home as its parent, as a real TabHost starts it. */
	static <T extends Activity> T tab(Class<T> tabClass, Home home)
	{
		ActivityController<T> controller = Robolectric.buildActivity(tabClass);
		shadowOf(controller.get()).setParent(home);
		return controller.setup().get();
	}

	static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		return rows;
	}

	/** Runs the main looper's posted work until the condition holds, for 20 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Records updateStation in place of Home, so that a pick starts no network work. */
	static class Screen implements UpdateScreen
	{
		String station;

		public void removePlaylist()
		{
		}

		public void updateStation(String text)
		{
			station = text;
		}

		public void removeProgressDialog()
		{
		}
	}

	/** Records the number of the part that plays. */
	static class Playing implements UpdateInterface
	{
		volatile int part;

		public void setText(String text) {}
		public void error() {}
		public void stopIndicator() {}
		public void errorForURL(String url) {}
		public void currentDownloadCount(int count, int totalSize) {}

		public void currentlyPlaying(int pos)
		{
			part = pos;
		}
	}
}
