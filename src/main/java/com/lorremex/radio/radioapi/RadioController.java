/*
 * Plays an internet radio stream by one of two paths chosen by sdkVersion. When it is positive, an
 * Android MediaPlayer is prepared asynchronously; this class is its listener, so onPrepared sets
 * isPrepared and starts playback. Otherwise a partial wake lock is taken and a pipeline built in
 * the constructor runs: RadioReader, RadioDumpStore and SteamingPlayer1, sharing one store.
 * sdkVersion starts at 0, which selects the pipeline. setContext must be called before
 * startStreaming, because both paths use the static context. The public start and stop methods
 * lock on this.
 */
package com.lorremex.radio.radioapi;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorremex.radio.interfaces.UpdateInterface;
import com.lorremex.radio.util.MyWakeLock;

public class RadioController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener
{	
	private static final int ERROR_RETRY_COUNT = 3;
	private static final int RESUME_REWIND_TIME = 3000;

	private SteamingPlayer1 player;
	private RadioReader radioReader;
	private RadioDumpStore radioDumpStorer;
	private UpdateInterface listener;
	
	/**
	 * True only between onPrepared and the next stop or error; it guards every MediaPlayer call
	 * that is invalid before preparation.
	 */
	private boolean isPrepared = false;
	private static MediaPlayer mp=null;
	
	private boolean mediaPlayerHasStarted = false;
	private MediaPlayer mediaPlayer;
	
	/**
	 * Static, so setContext on any instance changes the context for all of them.
	 */
	private static Context context;
	private TelephonyManager telephonyManager;
	private boolean isPausedInCall = false;
	int sdkVersion = 0;
	
	public RadioController()
	{
		RadioPlayer radioPlayer = new RadioPlayer();
		radioDumpStorer = new RadioDumpStore();
		radioReader = new RadioReader(radioDumpStorer, radioPlayer);
		// insertMedia calls reader.Unpause, so the store needs this link before any file arrives.
		radioDumpStorer.setRadioReader(radioReader);
		player = new SteamingPlayer1(radioDumpStorer);		
		
		mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnBufferingUpdateListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setOnInfoListener(this);
		this.mediaPlayer.setOnPreparedListener(this);
		
	}
	
	public void setContext(Context context)
	{
		RadioController.context = context;
		radioReader.setContext(RadioController.context);
		radioDumpStorer.setContext(RadioController.context);
	}
	
	public void startStreaming(String radioURL)
	{
		synchronized (this)
		{
			// A null URL stops playback and reports errorForURL(null) to the listener.
			if(radioURL == null)
			{
				this.stopStreaming();
				if(listener != null)
				{
					listener.errorForURL(radioURL);
				}
			}
			else
			{
				if(sdkVersion > 0)
				{
					try
					{
						stop();
				        try
						{
				            if(mediaPlayer.isPlaying() || !isPrepared)
				            {
				            	stop();
				            }
						}
						catch (Exception e)
						{
				            e.printStackTrace();
						}
						
				        // Wait until the player has really stopped
				        try
						{
				            // stop clears isPrepared, so this normally exits after one pass; each
				            // extra pass waits one second while holding the lock.
				            while(mediaPlayer.isPlaying() || isPrepared)
				            {
				            	stop();
				                Thread.sleep(1000);
				            }
						}
						catch (Exception e)
						{
				            e.printStackTrace();
						}
						
				        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
				        // reset returns the player to the idle state that setDataSource requires
				        // after a stop.
				        mediaPlayer.reset();
				        mediaPlayer.setDataSource(radioURL);
				        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				        // Returns at once; playback begins only when onPrepared runs play.
				        mediaPlayer.prepareAsync();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						if(listener != null)
							listener.errorForURL(radioURL);
					}
				}
				else
				{
					try
					{
						PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
						// A new lock is created on each start and stored in MyWakeLock so that
						// stopStreaming can release it.
						PowerManager.WakeLock wt = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WorldRadioLock"); 
						if(!wt.isHeld())
						{ 
							wt.acquire(); 
						}
						MyWakeLock.getInstance().setMyWakeLock(wt);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					// The reader is started and paused at once; RadioDumpStore.insertMedia
					// unpauses it when the first file is added.
					radioReader.start();		
					
					radioReader.pause();
					try
					{
						player.initSteamingPlayer1(context);
						player.startStreaming(radioURL);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void stopStreaming()
	{
		synchronized (this)
		{
			if(sdkVersion > 0)
			{
				try
				{
			    	if (this.isPrepared) {
			    		this.isPrepared = false;
			    	}
			        mediaPlayer.stop();
			        stop();
			    }
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					PowerManager.WakeLock myWakelock = MyWakeLock.getInstance().getMyWakelock();
					if(myWakelock != null)
					{
						if(myWakelock.isHeld())
							myWakelock.release();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
				try
				{
					this.radioReader.stop();
					// Calls stop every 200 ms until the reader reports isStopped, with no timeout,
					// while holding this object's lock.
					while (true)
					{
						this.radioReader.stop();
						if (this.radioReader.isStopped())
							break;
						try
						{
							Thread.sleep(200);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					this.player.stop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The stopped reader has no player, so the instance gets a new reader, store and
					// player with no listener; getPlayingURL returns null until it streams again.
					this.radioDumpStorer = new RadioDumpStore();
					this.radioReader = new RadioReader(radioDumpStorer, new RadioPlayer());
					this.radioDumpStorer.setRadioReader(radioReader);
					this.player = new SteamingPlayer1(radioDumpStorer);
					this.listener = null;
				}
			}
		}
	}
	
	/**
	 * Once mediaPlayer is null, a later MediaPlayer-path start throws inside its try block and
	 * reports errorForURL, and onPrepared no longer sets isPrepared.
	 */
	public void relase()
	{
		synchronized (this)
		{
			try 
			{
				
				if (mediaPlayer != null)
				{
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void doTimeShift(int fileNumber)
	{
		radioReader.doFileShift(fileNumber);
	}
	
	public void pauseMusic()
	{
		radioReader.pauseMusic();
	}
	
	public void resumeMusic(){
		radioReader.resumeMusic();
	}
	
	/**
	 * The pipeline branch of stopStreaming replaces the reader and player and clears the listener,
	 * so this must be called again after each such stop.
	 */
	public void setUpdateInterface(UpdateInterface listener)
	{
		this.listener = listener;
		radioReader.setUpdateInterface(listener);
		player.setUpdateInterface(listener);
	}
	
	public String getPlayingURL()
	{
		if(player != null)
		{
			return player.getStreamingURL();
		}
		else{
			return null;
		}
		 
	}
	
	private synchronized int getPosition(){
		if (isPrepared) {
			return mediaPlayer.getCurrentPosition();
		}
		else
			return 0;
	}
	
	private synchronized boolean isPlaying(){
		if (isPrepared) {
			return mediaPlayer.isPlaying();
		}
		else
			return false;
	}
	
	/**
	 * For example, at position 10000 with posRelative -3000, this seeks to 7000 ms.
	 */
	private synchronized void seekRelative(int posRelative){
		if (isPrepared) {
			int currentPos = mediaPlayer.getCurrentPosition();	
			mediaPlayer.seekTo(currentPos+posRelative);
		}
	}
	
	private synchronized void seekTo(int pos){
		if (isPrepared) {
			mediaPlayer.seekTo(pos);			
		}
	}
	
	/**
	 * Not synchronized itself, but every caller holds the lock; a stop in an invalid state throws
	 * IllegalStateException, which is caught and logged here.
	 */
	private void stop(){
		try
		{
			Log.e("STOP MEDIA PLAYER********************","");
			Log.e("STOP MEDIA PLAYER********************","");
			Log.e("STOP MEDIA PLAYER********************","");
	    	if (this.isPrepared) {
	    		this.isPrepared = false;
	    	}
	        mediaPlayer.stop();
	        Log.e("AFTER STOP MEDIA PLAYER********************","");
			Log.e("AFTER STOP MEDIA PLAYER********************","");
			Log.e("AFTER STOP MEDIA PLAYER********************","");
	    }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private synchronized void pause(){
		if (isPrepared) {
			mediaPlayer.pause();
		}
	}
	
	/**
	 * Runs from onPrepared; it does nothing unless preparation succeeded.
	 */
	private synchronized void play(){
		if (isPrepared) {
			mediaPlayer.start();
			this.mediaPlayerHasStarted = true;
			listener.currentlyPlaying(1);
		}
	}

	//OnInfoListener
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer that the info event was not handled.
		return false;
	}
	
	//OnErrorListener
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		synchronized (this) {
			if (!isPrepared) {
				Log.e("PERMEATIVE*************","MediaPlayer refused to play current item. Bailing on prepare.");
				Log.e("PERMEATIVE*************","MediaPlayer refused to play current item. Bailing on prepare.");
			}
		}

		// Cleared again outside the lock, so the position and seek helpers stop touching the
		// player.
		isPrepared = false;

    	if(mediaPlayerHasStarted) {
    		// A player that had started is reset to idle; returning false below also makes
    		// MediaPlayer call onCompletion.
    		mediaPlayer.reset();
		}
    	if (listener!=null) {
            listener.errorForURL("");  
		}			
    	return false;
	}
	
	//OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		listener.stopIndicator();
	}
	
	//OnBufferingUpdateListener
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Any value below 100 reports download progress; reaching 100 reports playing.
		if (percent!=100) { 
			listener.currentDownloadCount(1, 2);
		}
		else{
			listener.currentlyPlaying(1);
		}
	}
	
	//OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp) {
		synchronized (this) {
			// Skips setting the flag after relase has nulled the player, which makes play a no-op.
			if (mediaPlayer != null) {
				isPrepared = true;
			}
		}
		play();
	}
		
	
	
}
