/*
 * Hosts the Stations, Favorites and NowPlaying tabs and, as their UpdateScreen, plays whatever
 * station they select. updateStation stops the running MyRadioService. A worker thread then reads
 * name and url from the myPrefs preferences, expands the url with Util.parseURL into playList, and
 * starts MyRadioService through an immediate alarm for the head entry. removePlaylist drops a
 * failed head and tries the next entry, showing MyDialog when none remain. UI changes from other
 * threads go through handler to the main thread, and playList, myProgress and the preferences are
 * the state these paths share.
 */
package com.lorremex.reggaeradio1;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorremex.radio.interfaces.UpdateScreen;
import com.lorremex.radio.util.Util;

import java.util.Calendar;
import java.util.Vector;

public class Home extends TabActivity implements UpdateScreen,View.OnClickListener{
    String name;
    String url;
    TextView stationName;
    TextView status;
    ProgressDialog myProgress;
    Button stop;
    /**
     * Built during construction on the main thread, so every post here runs on the main thread.
     */
    Handler handler=new Handler();
    /**
     * URLs still to try for the current station; the head is the one being streamed.
     */
    Vector<String> playList=new Vector<String>();
    Context context;
    boolean showingAlert=false;
    MyDialog myDialog=null;
    /**
     * The last Home created, set in onCreate; it's null before the first onCreate.
     */
    private static Home mInstance = null;
    public static Home getInstance(){
           return mInstance;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        context=this;
        stationName=(TextView)findViewById(R.id.stationNow);
        status=(TextView)findViewById(R.id.statusNow);
        stop=(Button)findViewById(R.id.stopme);
        stop.setOnClickListener(this);
        mInstance = this;
        
        /** TabHost will have Tabs */
	    TabHost tabHost = getTabHost();
	        
        /** TabSpec used to create a new tab. 
         * By using TabSpec only we can able to setContent to the tab. 
         * By using TabSpec setIndicator() we can set name to tab. 
         */
	    
        /* TabSpec to create tab1 */
        Intent intent1 = new Intent().setClass(this, StationsTab.class);
        // The tabs read this static listener when a station is tapped, so it is set before their
        // content starts.
        StationsTab.setUpdateScreenInteface(this);
        // The tag keeps two trailing spaces, so a lookup by tag must match it exactly.
        TabHost.TabSpec t1spec = tabHost.newTabSpec("Stations  ").
        setIndicator(new MyView(this,R.drawable.stationtab,"Stations  ")).
        setContent(intent1);
	    
        /** Add t1spec to the TabHost to add tab1 */
        tabHost.addTab(t1spec);
	        
        /* TabSpec to create tab2 */
        TabHost.TabSpec t2spec = tabHost.newTabSpec("Favorites").
        setIndicator(new MyView(this,R.drawable.fav,"Favorites"));
        Intent intent2 = new Intent(this, FavoritesTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        t2spec.setContent(intent2);
        FavoritesTab.setUpdateScreenInteface(this);
        /** Add t2spec to the TabHost to add tab2 */
        tabHost.addTab(t2spec);
	        
        /* TabSpec to create tab3 */
        TabHost.TabSpec t3spec = tabHost.newTabSpec("NowPlaying").
        setIndicator(new MyView(this,R.drawable.nowplaytab,"NowPlaying"));
        // The NowPlaying tag above is the one FavoritesTab.playStation switches to, so it must
        // stay identical there.
        Intent intent3 = new Intent(this, NowPlayingTab.class);
        t3spec.setContent(intent3);
        
        NowPlayingTab.setUpdateScreenInteface(this);
        /** Add t3spec to the TabHost to add tab3 */
        tabHost.addTab(t3spec);
        
        tabHost.setCurrentTab(0);
        // Wi-Fi stays on while the screen is off.
        Settings.System.putInt(Home.this.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
		 SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		 SharedPreferences.Editor prefsEditor = myPrefs.edit();
		 // Clears the PlayAgain status left from an earlier session but keeps name, so the last
		 // station's title shows on start.
		 prefsEditor.putString("Status", null);
		 prefsEditor.commit();
		 String sname = myPrefs.getString("name", null);
		 if(sname != null)
		 {
			 stationName.setText(sname);
		 }
		 else
		 {
			 stationName.setText("Select a station to Play");
		 }
	     // Made once here and reused by removePlaylist, which shows it only when it isn't already
	     // showing.
	     myDialog=new MyDialog(this,1,null);
	     Settings.System.putInt(Home.this.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
	}
                                        /**
                                         * Tab indicator: a layout, centered horizontally, that
                                         * shows the tab's drawable.
                                         */
                                        private class MyView extends RelativeLayout{
		public  MyView(Context context,int imageId,String Title) {
			super(context);
			ImageView image=new ImageView(context);
			TextView text=new  TextView(context);
			image.setImageResource(imageId);
			text.setText(Title);
			setGravity(Gravity.CENTER_HORIZONTAL);
			text.setTextColor(Color.WHITE);
			text.bringToFront();
			this.addView(image);
			}
}

                                        /**
                                         * Called on the main thread by a tab tap. It empties
                                         * playList and stops the service before the worker starts,
                                         * then posts the title change and a Loading dialog that
                                         * later steps dismiss.
                                         */
                                        public void updateStation(String stationname) {
		status.setText("please wait....");
		synchronized(this){
		try{
		if(playList!=null)playList.clear();
		stop();
		Runnable r= new Runnable(){
			public void run() {
				startStationSelected();
                               }
		};
		// Parsing does network work, so it runs off the main thread.
		new Thread(r).start();
	handler.post(new Runnable(){
	public void run(){
	stationName.setText(stationname);
	status.setText("starting..");
	myProgress=ProgressDialog.show(Home.this,"","Loading...");
	}
	});
	
 }catch(Exception e)
	{
	e.printStackTrace();
	}//END OF CATCH
}//END OF SYNCH.
}
	/**
	 * Posted to the main thread so it handles views and playList in step with startPlayListItem.
	 * Example: playList [a, b] becomes [b] after a fails, and b streams; when b fails too, the
	 * list is empty and the not-streaming message and MyDialog show.
	 */
	public void removePlaylist() {
		synchronized(this){
		handler.post(new Runnable(){
		public  void run(){
		try{
		if(myProgress!=null && myProgress.isShowing())myProgress.dismiss();
		if(playList.size()>0)playList.remove(0);
		stop();
		if(playList.size()>0)startPlayListItem(); 
		else{
		status.setText("Station not streaming,please try another");
		if(!myDialog.isShowing())myDialog.show();
		   }//END OF IF
		}catch(Exception e)
			{
			e.printStackTrace();
			}//END OF CATCH
		}
		});
	  }//END OF SYNCH.
  }//END OF METHOD REMOVE PLAYLIST

	/**
	 * Posted so it may be called from the worker thread inside parseURL; it does nothing when no
	 * dialog is showing.
	 */
	public void removeProgressDialog(){
	handler.post(new Runnable(){
	public void run(){
			try{
				if(myProgress!=null && myProgress.isShowing())myProgress.dismiss();
				}catch(Exception e)
				{
				e.printStackTrace();
				}//END OF CATCH
		}
	});
  }//END OF METHOD TO REMOVE PROGRESSDIALOG
    
    
    
/**
 * Only the stop button is wired here; clearing playList means a later removePlaylist finds nothing
 * to try next.
 */
public void onClick(View v) {
	  if(v==stop){
		  try{
			  synchronized(this){
			  status.setText("stopped");
			  if(playList!=null)playList.clear();
			  if(myProgress!=null && myProgress.isShowing())myProgress.dismiss();
			  stop();
			  }
                       }catch(Exception e)
	                      {
	                       e.printStackTrace();
	                      }//END OF CATCH
             }//END OF IF
    //END OF METHOD onCLICK
}
	/**
	 * Stops MyRadioService by building its class name from Home's package, the same service
	 * startStreaming starts; stopping a service that isn't running does nothing.
	 */
	public void stop(){
        try{
	Package p=Home.class.getPackage();
	String s=p.getName();
	Intent in=new Intent();
	in.setClassName(s,s+".MyRadioService");
	stopService(in);
		}catch(Exception e)
			{
		     e.printStackTrace();
			}
}//END OF METHOD STOP

    
    /**
     * Runs on the worker thread and reads the station written by the tab click. Loads run one at a
     * time under Home.class, not Home itself, so the main thread never waits on a parse.
     */
    public void startStationSelected(){
 	  try{
 		  synchronized(Home.class){
              SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
              name=myPrefs.getString("name",null);
              url=myPrefs.getString("url",null);
              // Stops any service started since the tap before loading the new station.
              stop();
              if(url!=null){
            	  	// Process-wide settings asking Java networking to prefer IPv4, set before
            	  	// parseURL opens any connection.
            	  	System.setProperty("java.net.preferIPv4Stack","true");

    				System.setProperty("java.net.preferIPv6Addresses","false");
            		// Replaces playList with a new vector; a URL no parser recognises comes back
            		// as a one-entry list holding itself.
            		playList=Util.parseURL(context,url,this);
            		startPlayListItem();
                    }// END OF IF
              }
            }catch(Exception e)
		          {
       	          e.printStackTrace();
       	          // A failure here is handled like a failed stream: the head is dropped and the
       	          // next entry, if any, is tried.
       	          removePlaylist();
		          }
                  }//END OF START STATION SELECTED
                                        
    /**
     * Runs on the worker after parsing, or on the main thread from removePlaylist. The dismiss is
     * posted, while the streaming start runs on the calling thread.
     */
    public void startPlayListItem(){
        try{
    		handler.post(new Runnable(){
		          public void run(){
		           if(myProgress!=null && myProgress.isShowing())myProgress.dismiss();
		          }
		              });
		         // An empty list means parsing gave nothing. The posted alert's OK calls
		         // updateStation(name), which reruns the whole load from the saved preferences.
		         if(playList!=null && playList.size()>0)
		                    startStreaming();
		        else{
		        	stop();
		        	handler.post(new Runnable(){
			        public void run(){
				        status.setText("connection timed out with channel...");
                                        stationName.setText(name);
                                        if(myProgress!=null && myProgress.isShowing())myProgress.dismiss();
	                           	AlertDialog alertDialog;
	                            alertDialog= new AlertDialog.Builder(Home.this).create();
                                    alertDialog.setTitle(name);
                                    alertDialog.setMessage("Channel currently not working,Try Again?");
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                          	                public void onClick(DialogInterface dialog, int which) {
                          		             updateStation(name);
                  		                       }
                  	                    });

                                    alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                  	// nothing
                  	return;
                                               }
                                            }); 
	                          alertDialog.setIcon(R.drawable.icon);
                                   alertDialog.show();
				    }
	});
	
		}// END OF IF
	}catch(Exception e){
		e.printStackTrace();
	}//END OF catch
}//END OF METHOD startPlayListItem()

                                        
    /**
     * Passes the head of playList on through myPrefs, then gives MyRadioService its static
     * handler, views and listener before the service can start.
     */
    private void startStreaming(){
    	   Intent myIntent;
           SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
           SharedPreferences.Editor prefsEditor = myPrefs.edit();
           // commit is synchronous, so the entry is stored before the alarm fires.
           prefsEditor.putString("", playList.get(0));
           prefsEditor.commit();
           stop();
           myIntent = new Intent(Home.this,MyRadioService.class);
           // FLAG_CANCEL_CURRENT replaces any earlier pending start that used request code 0.
           PendingIntent pendingIntent= PendingIntent.getService(
           Home.this, 0, myIntent,PendingIntent.FLAG_CANCEL_CURRENT);
           MyRadioService.setHandler(handler);
           MyRadioService.setStatusTextView(status);
           MyRadioService.setStationTitleTextView(stationName);
           MyRadioService.setInterface(this);
           AlarmManager alarmManager =(AlarmManager)getSystemService(ALARM_SERVICE);
           Calendar calendar = Calendar.getInstance();
           calendar.setTimeInMillis(System.currentTimeMillis());
           // RTC_WAKEUP at the current time fires at once and wakes the device if it's asleep,
           // which starts the service.
           alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
  
}//END OF START STREAMING
                                        
    protected void onResume(){
	super.onResume();
	try{
            // Cancels a Loading dialog still showing from before the activity was paused.
            if(myProgress!=null && myProgress.isShowing())myProgress.cancel();
	    }catch(Exception e)
            {
		    e.printStackTrace();
	    }//END OF CATCH
    }

                                        
    /**
     * Returns true for Back, so it never leaves through default handling; other keys, such as
     * volume, go on to it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(myProgress!=null && myProgress.isShowing())myProgress.cancel();
        return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
                  }
    /**
     * No super call, so Back never finishes Home; it only cancels the progress dialog.
     */
    public void onBackPressed() {
	    if(myProgress!=null && myProgress.isShowing())myProgress.cancel();
		  }
}
