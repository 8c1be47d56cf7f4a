package com.lorremex.radio.radioapi;

import android.content.Context;

import com.lorremex.radio.interfaces.UpdateInterface;
import com.lorremex.radio.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a stream on its own thread into part files of PART_SIZE bytes in the cache folder,
 * and queues each full part in the RadioDumpStore, which hands it on to the RadioReader.
 */
public class SteamingPlayer1 implements Runnable
{
	static final int PART_SIZE = 128 * 1024;

	private RadioDumpStore radioDumpStorer;
	private UpdateInterface listener;
	private Context context;
	private String streamingURL;
	private volatile boolean stop = false;
	private volatile HttpURLConnection connection;

	public SteamingPlayer1(RadioDumpStore radioDumpStore)
	{
		radioDumpStorer = radioDumpStore;
	}

	public void initSteamingPlayer1(Context context)
	{
		this.context = context;
	}

	public void setUpdateInterface(UpdateInterface listener)
	{
		this.listener = listener;
	}

	public String getStreamingURL()
	{
		return streamingURL;
	}

	public void startStreaming(String url)
	{
		streamingURL = url;
		stop = false;
		new Thread(this).start();
	}

	/**
	 * Closing the connection breaks a blocked read; parts queued but not yet handed on are deleted.
	 */
	public void stop()
	{
		synchronized (this)
		{
			stop = true;
			radioDumpStorer.clear();
		}
		if (connection != null)
			connection.disconnect();
	}

	/**
	 * The first part reports its progress. An address that can't be opened, or that ends before
	 * any data, gives errorForURL; a stream that ends later queues its last part as it is.
	 */
	public void run()
	{
		long total = 0;
		int partNumber = 0;
		int partBytes = 0;
		File part = null;
		FileOutputStream out = null;
		try
		{
			connection = (HttpURLConnection) new URL(streamingURL).openConnection();
			connection.setConnectTimeout(20 * 1000);
			connection.setReadTimeout(30 * 1000);
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int read;
			while (!stop && (read = in.read(buffer, 0, Math.min(buffer.length, PART_SIZE - partBytes))) != -1)
			{
				if (out == null)
				{
					part = new File(Util.getCacheDir(context), "radiopart" + (++partNumber) + ".dat");
					out = new FileOutputStream(part);
					partBytes = 0;
				}
				out.write(buffer, 0, read);
				partBytes += read;
				total += read;
				if (partNumber == 1 && listener != null)
					listener.currentDownloadCount(partBytes, PART_SIZE);
				if (partBytes == PART_SIZE)
				{
					out.close();
					out = null;
					queue(part);
					partBytes = 0;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if (out != null)
			{
				out.close();
				queue(part);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (connection != null)
			connection.disconnect();
		if (!stop && total == 0 && listener != null)
			listener.errorForURL(streamingURL);
	}

	/**
	 * After stop the part is deleted instead, so no file outlives the stream.
	 */
	private void queue(File part)
	{
		synchronized (this)
		{
			if (stop)
				part.delete();
			else
				radioDumpStorer.insertMedia(part);
		}
	}
}
