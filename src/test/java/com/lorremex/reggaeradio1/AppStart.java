package com.lorremex.reggaeradio1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here: builds Home, creates each tab's activity with
 * Home as its parent (a real TabHost's part), and prints what the screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start()
	{
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		System.out.println("Station: " + home.stationName.getText());
		System.out.println("Status:  " + home.status.getText());
		// Home adds three tabs; each is built from its spec's intent, as a TabHost starts it.
		for (int i = 0; i < 3; i++)
		{
			home.getTabHost().setCurrentTab(i);
			TabHost.TabSpec spec = shadowOf(home.getTabHost()).getCurrentTabSpec();
			System.out.println("Tab [" + spec.getTag() + "]");
			Intent intent = shadowOf(spec).getContentAsIntent();
			ActivityController<Activity> tab = Robolectric.buildActivity(activityClass(intent), intent);
			shadowOf(tab.get()).setParent(home);
			printRows(tab.setup().get().findViewById(android.R.id.content));
		}
	}

	@SuppressWarnings("unchecked")
	static Class<Activity> activityClass(Intent intent)
	{
		try
		{
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void printRows(View view)
	{
		if (view instanceof ListView)
		{
			ListView list = (ListView) view;
			if (list.getAdapter() == null || list.getAdapter().getCount() == 0)
				System.out.println("    (empty)");
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				printRows(list.getAdapter().getView(i, null, list));
		}
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println("    " + ((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printRows(((ViewGroup) view).getChildAt(i));
	}
}
