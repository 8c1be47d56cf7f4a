package com.lorremex.radio.radioapi;

import android.content.Context;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A first-in first-out queue of media files. setRadioReader must be called before insertMedia,
 * which unpauses that reader on every insert.
 */
public class RadioDumpStore {
	
	private Vector<File> mediaFiles = new Vector<File>();
	private static Context context;
	RadioReader reader;
	final String tag = "RadioDumpStore:#############:";
	
	public void setRadioReader(RadioReader radioReader)
	{
		reader = radioReader;
	}
		
	public RadioDumpStore() {
	}
	
	public void setContext(Context context) {
		RadioDumpStore.context = context;
	}
	
	public void insertMedia(File file) {
		synchronized (this){
			mediaFiles.add(file);
			reader.Unpause();
		}
	}
	
	public File get() {
		synchronized (this) {
			File returnFile = null;
			// Peek and remove happen under one lock, so two callers never receive the same file.
			// An empty queue returns null.
			File peekFile = this.peek();
			if (peekFile != null) {
				mediaFiles.remove(0);
				returnFile = peekFile;
			}//if (peekFile != null)
			return returnFile;
		}//synchronized (this)
	}//public File get()
	
	public File peek() {
		return (mediaFiles.isEmpty()) ? null : mediaFiles.firstElement();
	}//public File peek()
	
	public int getSize() {
		return mediaFiles.size();
	}//public int getSize()
	
	public boolean isEmpty() {
		return mediaFiles.isEmpty();
	}//public boolean isEmpty()
	
	public void clear() {
		synchronized (this){
			if(mediaFiles.size() > 0){
				// a copy is walked, so removing from the queue skips no file
				Enumeration<File> enumDel = new Vector<File>(mediaFiles).elements();
				while(enumDel.hasMoreElements()){
					File file = enumDel.nextElement();
					mediaFiles.remove(file);
					if (file.exists())
						file.delete();
				}//while(enumDel.hasMoreElements())			
				mediaFiles.removeAllElements();
			}//if(mediaFiles.size() > 0)
		}//synchronized (this)
	}//public void clear()
}//public class RadioDumpStore
