package com.lorremex.radio.radioapi;

import android.content.Context;

import com.lorremex.radio.interfaces.UpdateInterface;

import java.io.File;

/**
 * moves files from the dump store to the player on a background thread
 */
public class RadioReader
{
	private RadioDumpStore radioDumpStorer;
	private RadioPlayer radioPlayer;
	private boolean stop=false;
	private DownloaderThread _thread;
	private final String tag="RADIOREADER#############";
	private static Context context;
	
	//constructor
	public RadioReader(RadioDumpStore r,RadioPlayer p)
	{
		radioDumpStorer=r;
		radioPlayer=p;
	}
	//sets context
	public void setContext(Context c)
	{
		context=c;
		radioPlayer.setContext(context);
	}
	//start the reading thread
	public void start()
	{
		try
		{
			stop=false;
			if(_thread==null)
				_thread=new DownloaderThread(this);
			_thread.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();;
		}
	}
	//stop the reading thread and clear the player
	public void stop()
	{
		// set before taking the lock so the run loop returns at its next check
		stop=true;
		
		synchronized(this)
		{
			try
			{
				stop=true;
				if(_thread!=null)
				{
					_thread.stop();
					_thread=null;
				}
				radioPlayer.clearFiles();
				// after stop the player is gone, so the forwarding methods need a new reader
				radioPlayer=null;
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
	}
	
	/**
	 * true before start() and after stop()
	 */
	boolean isStopped()
	{
		return _thread==null;
	}
	//pause reading thread
	public void pause()
	{
		try
		{
			if(_thread!=null)
				_thread.pause();
		}
		catch(Exception e)
		{
			e.printStackTrace();;
		}
	}
	//resume reading thread
	public void Unpause()
	{
		try{
			if(_thread!=null)
				_thread.unpause();
		}catch (Exception e) {
			e.printStackTrace();;
		}
	}
	//hand the next stored file to the player, or pause when none is stored
	public void readAudioFile()
	{
		if(radioDumpStorer.getSize()==0)
		{
			pause();
		}
		else
		{
			synchronized(this)
			{
				// after stop the file stays in the store, whose clear deletes it
				if(!stop)
					radioPlayer.pushFiles(radioDumpStorer.get());
			}
		}
	}
	//request media player to change the file being played
	public void doFileShift(int fileNumber)
	{
		radioPlayer.playFileShift(fileNumber);
	}
	//pause the media player play
	public void pauseMusic()
	{
		radioPlayer.pauseMusicPhoneEngage();
	}
	//resume the paused music being played
	public void resumeMusic()
	{
		radioPlayer.resumeMusic();
	}
	//set the interface that receives playback updates
	public void setUpdateInterface(UpdateInterface ui)
	{
		radioPlayer.setUpdateInterface(ui);
	}
	//thread that repeatedly passes stored audio files to the player
	class DownloaderThread implements Runnable
	{
		private RadioReader _radioReader;
		private volatile boolean threadSuspended;
		private volatile Thread blinker;
		
		public DownloaderThread(RadioReader r)
		{
			_radioReader=r;
		}
		
		/**
		 * a second start stops the old thread and replaces it
		 */
		public void start()
		{
			try
			{
				if(blinker==null)
				{
					blinker = new Thread(this);
					unpause();
					blinker.start();
				}
				else
				{
					unpause();
					stop();
					blinker=new Thread(this);
					blinker.start();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public synchronized void stop()
		{
			try
			{
				Thread tmpBlinker = blinker;
				blinker = null;
				notify();
				if (tmpBlinker != null) 
				{
					tmpBlinker.interrupt();
				}
				try
				{
					// only the reader's own thread; a caller's thread keeps its interrupt state
					Thread thisThread = Thread.currentThread();
					if(thisThread==tmpBlinker)
						thisThread.interrupt();
				}
				catch(Exception e)
				{
					e.printStackTrace();;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public synchronized void pause()
		{
			try
			{
				threadSuspended = true;
			}
			catch(Exception  e)
			{
				e.printStackTrace();;
			}
		}
		
		public synchronized void unpause() 
		{
			try
			{
				threadSuspended = false;
				if (!threadSuspended) 
				{
					notify();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
	    }
		
		/**
		 * every 100 ms forwards one stored file to the player until stop is set or blinker changes
		 */
		public void run()
		{
			Thread thisThread = Thread.currentThread();
			while(blinker == thisThread)
			{
				try
				{
					if(stop)
					{
						return;
					}
					thisThread = Thread.currentThread();
					try
					{
						Thread.sleep(100);
					}
					catch(Exception e)
					{
						e.printStackTrace();;
					}
					synchronized(this)
					{
						while(threadSuspended && blinker == thisThread)
						{
							wait();
						}
					}
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();;
				}
				try
				{
					_radioReader.readAudioFile();
				}
				catch(Exception e)
				{
					e.printStackTrace();;
				}
			}
		}
	}
}
