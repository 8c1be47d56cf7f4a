/*
 * Plays a queue of audio files one after another, each through its own MediaPlayer. pushFiles
 * hands file paths to a CreatorThread. Every 500 ms its loop starts MediaThreads, up to two per
 * pass, until three are queued. Each MediaThread waits for the thread before it to end, then
 * prepares a player and appends it to mediaplayers under the RadioPlayer lock. The first player
 * queued while started is false is prepared at once and started; the completion listener of each
 * player starts the next one, releases its own player, drops its thread from the creator queue and
 * deletes its file. clearFiles and playFileShift tear down the players and threads, while started,
 * currentMediaPlayer and updateInterface are shared with those listeners.
 */
package com.lorremex.radio.radioapi;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.lorremex.radio.interfaces.UpdateInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

//plays queued audio files in sequence
//a creator thread starts one media thread with its own media player per file, instead of updating a single file
public class RadioPlayer
{
	
	/**
	 * the first call to pushFiles creates this; clearFiles drops it at once and stops it from a
	 * separate thread
	 */
	private CreatorThread creatorThread;
	/**
	 * players in file order; element 0 is the one playing or paused, element 1 is the one the
	 * completion listener starts next
	 */
	private Vector<MediaPlayer> mediaplayers=new Vector<MediaPlayer>(3);
	private static int mediacount=0;
	/**
	 * while false, the next player readData queues is prepared synchronously and started at once;
	 * the listener sets it false when no next player is queued
	 */
	private boolean started=false; 
	/**
	 * static, so a context set through any instance is seen by all instances
	 */
	private static Context context;
	/**
	 * set by startMediaPlayer, the listener and the pause methods; resumeMusic restarts it, and
	 * when null only the creator is woken
	 */
	private MediaPlayer currentMediaPlayer;
	private UpdateInterface updateInterface=null;
	/**
	 * raw vector of Integer 1-based file numbers, one per queued MediaThread in queue order;
	 * getCurrentlyPlaying reads its head through a string
	 */
	private Vector shiftFiles=new Vector();
	
	public RadioPlayer()
	{
		 started=false;
		 currentMediaPlayer=null;
	}
	
	public void setContext(Context c)
	{
		context=c;
	}
	
	/**
	 * run is set before start because the creator's run() reads it once on entry and returns at
	 * once if it is false; later calls only append the path under the creator's lock
	 */
	public void pushFiles(File f)
	{
		try
		{
			if(creatorThread==null)
			{	
				creatorThread=new CreatorThread(); 
				creatorThread.setRunning(true);
				creatorThread.addFile(f.getAbsolutePath());
				creatorThread.start();
			}
			else
				creatorThread.addFile(f.getAbsolutePath());
		}
		catch(Exception e)
		{
			e.printStackTrace();;
		}
	}
	
	public void setUpdateInterface(UpdateInterface ui)
	{
		updateInterface=ui;
	}
	
	public void clearFiles()
	{
		synchronized(this)
		{
			try
			{
				started=false;
				currentMediaPlayer=null;
				updateInterface=null;
				// nulling updateInterface above means any listener that runs later posts no text;
				// players are released head first until the vector is empty
				while(mediaplayers.size()>0)
				{
					MediaPlayer mp1=mediaplayers.get(0);
					if(mp1!=null)
					{
						try
						{
							mp1.release();
						}
						catch (Exception e) {
							e.printStackTrace();;
						}
					}
					mediaplayers.remove(0);
				}
				if(creatorThread!=null)
				{
					// getFiles returns the creator's own vector, so this loop deletes every pushed
					// path from disk, played ones included, and empties the creator's list
					Vector<String> fileNames=creatorThread.getFiles();
					while(fileNames.size()>0)
					{
						String fname=fileNames.get(0);
						removefile(fname);
						fileNames.remove(0);
					}
				}
				// stop() takes the creator's lock, so it runs on its own thread; creatorThread
				// is cleared at once, so that a file pushed after this starts a new creator
				final CreatorThread stopping=creatorThread;
				creatorThread=null;
				Runnable updater = new Runnable() 
				{
					public void run() 
					{
						try
						{
							if(stopping!=null)
							{
								stopping.setRunning(false);
								stopping.stop();
							}
						}
						catch (Exception e) {
							e.printStackTrace();;
						}
					}
				};
				new Thread(updater).start();
			}
			catch(Exception e)
			{
				e.printStackTrace();;
				started=false;
			}
		}
	}
	//remove files from stored path
	private void removefile(String fPath)
	{
		try
		{
			File temp=new File(fPath);
			synchronized(this)
			{
				temp.delete();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();;
		}
	}
	
	/**
	 * the head player is remembered in currentMediaPlayer even if it was not playing, so
	 * resumeMusic restarts it; any exception is swallowed
	 */
	public void pauseMusic()
	{
		synchronized (this) 
		{
			try
			{
				if(creatorThread!=null)
					creatorThread.pause();
				currentMediaPlayer=null;
				if(mediaplayers.size()!=0)
				{
					currentMediaPlayer=mediaplayers.firstElement();
					if(currentMediaPlayer!=null)
					{
						if(currentMediaPlayer.isPlaying())
							currentMediaPlayer.pause();
					}
				}
			}
			catch (Exception e) 
			{
			}
		}
	}
	
	/**
	 * same as pauseMusic, but it flags the creator as phone-engaged instead of suspended
	 */
	public void pauseMusicPhoneEngage()
	{
		synchronized (this) 
		{
			try
			{
				if(creatorThread!=null)
					creatorThread.phonEngaged();
				currentMediaPlayer=null;
				if(mediaplayers.size()!=0)
				{
					currentMediaPlayer=mediaplayers.firstElement();
					if(currentMediaPlayer!=null)
					{
						if(currentMediaPlayer.isPlaying())
							currentMediaPlayer.pause();
					}
				}
			}
			catch (Exception e) 
			{
			}
		}
	}
	
	/**
	 * phoneResumed clears the phone flag and notifies the creator loop; an exception from starting
	 * the remembered player is swallowed
	 */
	public void resumeMusic()
	{
		synchronized (this) 
		{
			try
			{
				if(creatorThread!=null)
					creatorThread.phoneResumed();
				if(currentMediaPlayer!=null)
				{
					currentMediaPlayer.start();
				}
			}
			catch (Exception e) 
			{
			}
		}
	}
	
	/**
	 * readData calls this while already holding this lock, which Java locks allow; the head player
	 * was prepared synchronously because started was false, and if start throws, started goes back
	 * to false
	 */
	private void startMediaPlayer()
	{
		try
		{
			synchronized (this) 
			{
				if(mediaplayers.size()>0)
				{
					started=true;
					MediaPlayer mp=mediaplayers.get(0);
					mp.start();
					currentMediaPlayer=mp;
				}
			}
		}
		catch (Exception e) 
		{
			started=false;
			e.printStackTrace();;
		}
	}
	
	/**
	 * fileNumber is 1-based and creatorThread is used without a null check, so pushFiles must have
	 * run since the last clearFiles; for fileNumber 3, setFileShift sets fileCnt to 2, and the
	 * next play() hands out the third path and records 3 in shiftFiles
	 */
	public void playFileShift(int fileNumber)
	{
		if(creatorThread.canBeShifted(fileNumber))
		{
			synchronized (this) 
			{
				try
				{
					if(currentMediaPlayer!=null)
					{
						if(currentMediaPlayer.isPlaying())
							currentMediaPlayer.pause();
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();;
				}
				creatorThread.pause();
				// clearThreads resets the creator's index to 1, so doFileShift has to run after it
				// or the chosen file is lost; both hold the creator's lock, so that it hands out
				// no file in between
				clearMediaPlayers();
				synchronized (creatorThread)
				{
					clearThreads();
					doFileShift(fileNumber);
				}
				// clears the suspended flag and notifies; because doFileShift left started false,
				// the chosen file's player is prepared and started as soon as its thread reaches
				// readData
				creatorThread.unpause();
			}
		}
	}
	
	public void clearThreads()
	{
		try
		{
			creatorThread.pause();
			creatorThread.removeAllThreads();
		}
		catch (Exception e) 
		{
			e.printStackTrace();;
		}
	}
	
	/**
	 * releases every queued player head first and forgets the current one; started is left
	 * unchanged, and the inner lock on the same object re-enters freely
	 */
	public void clearMediaPlayers()
	{
		synchronized (this) 
		{
			Log.e("CLEAR MEDIA PLAYERS*****:","In Clearing Media **********");
			
			try
			{
				synchronized (this) 
				{
					currentMediaPlayer=null;
					while(mediaplayers.size()>0)
					{
						MediaPlayer mp=mediaplayers.get(0);
						if(mp!=null)
						{
							try{
								mp.release();
							}catch (Exception e) {
								e.printStackTrace();;
							}
						}
						mediaplayers.remove(0);
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();;
			}
		}
	}
	
	/**
	 * with started false, the next player to be queued is prepared synchronously and started at
	 * once instead of waiting for a completion
	 */
	public void doFileShift(int number)
	{
		try
		{
			started=false;
			creatorThread.setFileShift(number);
		}
		catch (Exception e) 
		{
			e.printStackTrace();;
		}
	}
	
	/**
	 * the loop runs on its own thread, blinker, for as long as blinker points at that thread; stop
	 * nulls blinker to end it
	 */
	class CreatorThread implements Runnable
	{
		/**
		 * every pushed path in push order; only clearFiles removes entries, through getFiles
		 */
		private Vector<String> creatorFileNames=new Vector<String>();
		private boolean run;
		/**
		 * 0-based index of the next path to hand out; removeAllThreads resets it to 1 and
		 * setFileShift to number-1
		 */
		private int fileCnt=0;
		private volatile Thread blinker;
		private volatile boolean threadSuspended;
		private volatile boolean phonengaged;
		private Vector<MediaThread> _threads=new Vector<MediaThread>();
		private  final String Tag="CREATOR THREAD******";
		private int min=1;
		
		public CreatorThread()
		{
		}
		
		public void addFile(String fname)
		{
			synchronized (this) 
			{
				try
				{
					creatorFileNames.add(fname);;
				}
				catch(Exception e)
				{
					e.printStackTrace();;
				}
			}
		}
		
		/**
		 * returns 0 when shiftFiles is empty or its head cannot be parsed
		 */
		public int getCurrentlyPlaying()
		{
			int i=0;
			try
			{
				if(shiftFiles.size()>0)
				{
					i=Integer.parseInt(String.valueOf(shiftFiles.get(0)));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
			return i;
		}
		
		public void removeCurrentlyPlaying()
		{
			if(shiftFiles.size()>0)
			{
				shiftFiles.removeElementAt(0);
			}
		}
		
		public Vector<String> getFiles()
		{
			return creatorFileNames;
		}
		
		/**
		 * with two paths, 2 gives 1<2, true, and 3 gives 2<2, false
		 */
		public boolean canBeShifted(int number)
		{
			return (number-1)<creatorFileNames.size();
		}
		
		public void setFileShift(int number)
		{
			synchronized (this) 
			{
				fileCnt=number-1;
				shiftFiles.removeAllElements();
			}
		}
		
		/**
		 * returns the File whether or not it exists on disk; null only when path is null, because
		 * File's constructor throws and the catch leaves temp null
		 */
		private File getFile(String path)
		{
			File temp=null;
			try
			{
				synchronized(this)
				{
					temp=new File(path);
				}
				if(temp!=null)
				{
					if(temp.exists())
						return temp;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
			return temp;
		}
		
		public void start()
		{
			try
			{
				blinker=new Thread(this);
				blinker.start();
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public void setRunning(boolean r)
		{
			run=r;
		}
		
		/**
		 * notify wakes a wait in run, the interrupt cuts a sleep short, and the null blinker ends
		 * the loop; removeAllThreads then stops every MediaThread under the same lock
		 */
		public void stop()
		{
			try
			{
				synchronized (this) 
				{
					Thread tmpBlinker = blinker;
					blinker = null;
					notify();
					if (tmpBlinker != null)
					{
						tmpBlinker.interrupt();
					}
					removeAllThreads();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		/**
		 * false whenever blinker is null, including after stop
		 */
		public boolean isThreadInterrupted()
		{
			boolean interrupt=false;
			
			if(blinker!=null)
			{
				interrupt=blinker.isInterrupted();
			}
			
			return interrupt;
		}
		
		public synchronized void phonEngaged()
		{
			try
			{
				phonengaged=true;
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public synchronized void phoneResumed()
		{
			try
			{
				phonengaged=false;
				if (!phonengaged) 
					notify();
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		/**
		 * only sets the flag; run waits on it only while phonengaged is also true
		 */
		public void pause() 
		{
			try
			{
				synchronized(this) 
				{
					threadSuspended = true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public void unpause() 
		{
			try
			{
				synchronized(this) 
				{
					threadSuspended = false;
					if (!threadSuspended) 
					{
						notify();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public boolean isPaused()
		{
			boolean paused=false;
			try
			{
				if(threadSuspended)
					paused=true;
				else
					paused=false;
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
			return paused;
		}
		
		public void pauseCreator() 
		{
			try
			{
				if(_threads.size()>2)
					pause();
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}

		public void unpauseCreator() 
		{
			try
			{
				if(_threads.size()<3)
					unpause();
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public void removeAllThreads()
		{
			synchronized (this) 
			{
				while(_threads.size()>0)
				{
					_threads.get(0).setRunning(false);
					_threads.get(0).stop();
					_threads.remove(0);
				}
				fileCnt=1;
				shiftFiles.removeAllElements();
			}
		}
		
		/**
		 * the completion listener calls this when the head player finishes; it drops the head
		 * thread and the head shiftFiles number, then unpauses so creation resumes below the limit
		 * of three
		 */
		public void removeThreadFromQueue()
		{
			try
			{
				synchronized (this) 
				{	
					if(_threads.size()>0)
					{
						_threads.get(0).setRunning(false);
						_threads.get(0).stop();
						_threads.remove(0);
						removeCurrentlyPlaying();
					}
					unpause();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		/**
		 * each pass sleeps 500 ms and then calls play; phoneResumed, unpause or stop ends the wait
		 */
		public void run()
		{
			if(run)
			{
				Thread thisThread = Thread.currentThread();
				while (blinker == thisThread)
				{	
					thisThread = Thread.currentThread();
					try
					{
						Thread.sleep(500);
					}
					catch(Exception e)
					{
						e.printStackTrace();;
					}
					try 
					{
						synchronized(this) 
						{
							while (threadSuspended && (blinker == thisThread) && phonengaged)
								wait();
						}
					}
					catch(InterruptedException e){}
					try 
					{
						play();
					}
					catch(Exception e)
					{
						e.printStackTrace();;
					}
				}
			}
		}
		
		/**
		 * example with an empty queue, five paths and fileCnt 0: the first call starts threads for
		 * files 1 and 2 (shiftFiles [1,2], fileCnt 2); the next call starts file 3, sees three
		 * threads and pauses
		 */
		public void play() throws IOException
		{
			try
			{
				if(!isThreadInterrupted())
				{
					synchronized(this)
					{
						if(_threads.size()>2)
						{
							pause();
							return;
						}
						if(isThreadInterrupted())
							return;;
						if(fileCnt<creatorFileNames.size())
						{
							String name=creatorFileNames.get(fileCnt);
							File file=getFile(name);
							
							if(file==null)
								return;
							
							// fc is the 1-based file number, stored in shiftFiles and passed to
							// the thread as current
							int fc=fileCnt+1;
							shiftFiles.add(fc);
							// built before it is added to _threads, so its previous is the blinker
							// of the last queued thread
							MediaThread thread=new MediaThread(file,this,fc);
							_threads.add(thread);
							thread.setRunning(true);
							thread.start();
							fileCnt++;
						}
						if(_threads.size()>2)
						{
							pause();
							return;
						}
						if(isThreadInterrupted())
							return;
						if(fileCnt<creatorFileNames.size())
						{
							String name=creatorFileNames.get(fileCnt);
							File file=getFile(name);
							
							if(file==null)
								return;
							
							int fc=fileCnt+1;
							shiftFiles.add(fc);
							MediaThread thread=new MediaThread(file,this,fc);
							_threads.add(thread);
							thread.setRunning(true);
							thread.start();
							fileCnt++;
						}
					}
					if(!isThreadInterrupted())
					{
						if(_threads.size()>2)
							pause();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
	}
	
	
	/**
	 * one-shot thread per file: waits 100 ms and for the thread of the file before, prepares a
	 * player for it and ends, so players are queued in file order
	 */
	class MediaThread implements Runnable
	{
		private String tag="MEDIA THREAD ****************";
		private File audio;
		private CreatorThread creator;
		private Thread blinker;
		private boolean run;
		private boolean threadSuspended;
		private int current;
		private Thread previous;
		
		public MediaThread(File f,CreatorThread c,int cnt)
		{
			audio=f;
			creator=c;
			current=cnt;
			// previous chains the joins so players are queued in file order; it stays null for a
			// thread created while the queue is empty
			if(c._threads.size()>0)
				previous=c._threads.lastElement().blinker;
		}
		
		public void start()
		{
			try
			{
				blinker=new Thread(this);
				blinker.start();
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public void setRunning(boolean r)
		{
			run=r;
		}
		
		/**
		 * the null blinker makes readData's check fail, and the interrupt cuts short a sleep, wait
		 * or join
		 */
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
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		public void pause() 
		{
			try
			{
				synchronized(this) 
				{
					threadSuspended = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();;
			}
		}
		
		private boolean isThreadInterrupted() 
		{
			boolean interrupted=false;
			
			if(blinker!=null)
			{
				interrupted=blinker.isInterrupted();
			}
			
			return interrupted;
		}
		
		public void unpause() 
		{
			try
			{
				synchronized(this)
				{
					threadSuspended = false;
					if (!threadSuspended) 
					{
						notify();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();;
			}
		}
		
		public boolean isPaused()
		{
			boolean paused;
			if(threadSuspended)
				paused=true;
			else
				paused=false;
			return paused;
		}
		
		/**
		 * an interrupt during sleep or join is caught and run still goes on to readData, whose
		 * checks decide whether the player is queued
		 */
		public void run()
		{
			if(run)
			{
				Thread thisThread = Thread.currentThread();
				if(blinker == thisThread)
				{	
					try
					{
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
						if(previous!=null)
							previous.join();
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();;
					}
					try 
					{
						// the player's lock, so a clear or a shift can't run between the checks
						// below and queuing the player
						synchronized (RadioPlayer.this) 
						{
							readData();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();;
					}
				}
			}
		}
		
		/**
		 * when started is false the player is prepared synchronously, queued and started, and the
		 * interface gets current; otherwise prepareAsync is used and the player waits at index 1
		 * or later until the listener before it starts it
		 */
		public void readData()throws IOException
		{
			final File f=audio;
			MediaPlayer mp=new MediaPlayer();
			try
			{
				MediaPlayer.OnCompletionListener listener=new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						// the listener's mp is the finishing player; with size 1 nothing is
						// prepared next, so started goes false and the next readData starts at
						// once; with 2 or more the player at index 1 starts and current+1 is
						// reported
						int size=mediaplayers.size();

						switch(size)
						{
							case 0:
								started=false;
								break;
							case 1:
								started=false;
								if(updateInterface!=null)
									updateInterface.setText("waiting to buffer...slow internet");
								mp.release();
								mediaplayers.remove(0);
								creator.removeThreadFromQueue();
								removefile(f.getPath());
								break;
							default:
								try
								{
									MediaPlayer mp1=mediaplayers.get(1);
									mp1.start();
									currentMediaPlayer=mp1;
									creator.getCurrentlyPlaying();
									if(updateInterface!=null)
										updateInterface.currentlyPlaying(current+1);
									mp.release();
									mediaplayers.remove(mp);
									creator.removeThreadFromQueue();
									removefile(f.getPath());
								}
								catch(Exception e)
								{
									e.printStackTrace();;
									mp.release();
									mediaplayers.remove(mp);
									creator.removeThreadFromQueue();
									started=false;
									if(updateInterface!=null)
									{
										updateInterface.setText("invalid type to play");
										updateInterface.error();
									}
								}
								
						}
					}
				};
				// a thread stopped by a shift, or whose creator a clear has dropped, adds no player
				if(blinker!=null && creatorThread==creator && !isThreadInterrupted())
				{
					FileInputStream ins=new FileInputStream(f);
					try
					{
						mp.setDataSource(ins.getFD());
					}
					catch(Exception e)
					{
						if(updateInterface!=null)
							updateInterface.setText("invalid stream type to play");
					}
					ins.close();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					
					mp.setOnCompletionListener(listener);
					
					// prepare blocks this thread while it holds the RadioPlayer lock, so pause,
					// clear and shift calls wait until it returns
					if(!started)
						mp.prepare();
					else
						mp.prepareAsync();
					mediaplayers.add(mp);
					
					if(!started)
					{
						startMediaPlayer();
						if(updateInterface!=null)
							updateInterface.currentlyPlaying(current);
					}
				}
			}
			catch(IllegalStateException e)
			{
				started=false;
				e.printStackTrace();;
			}
			catch(IOException e)
			{
				started=false;
				e.printStackTrace();;
			}
			catch(Exception e)
			{
				started=false;
				e.printStackTrace();;
			}
			// a player that was not queued is released, and its thread leaves the queue so that
			// the creator hands out the next file
			if(!mediaplayers.contains(mp))
			{
				mp.release();
				// removal under the creator's lock returns false when removeAllThreads already
				// took this thread, and then shiftFiles is left alone
				synchronized(creator)
				{
					if(creator._threads.remove(this))
						shiftFiles.removeElement(current);
				}
			}
		}
	}
}
