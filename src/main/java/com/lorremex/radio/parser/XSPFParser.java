package com.lorremex.radio.parser;

import com.lorremex.radio.interfaces.UpdateScreen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class XSPFParser
{
	public String[] downloadStationsList(File listFile, String uri, UpdateScreen updateScreen)
	{
		// Stays null unless openConnection succeeds; the finally block checks this before
		// disconnecting.
		HttpURLConnection urlConnection = null;
		   
		ArrayList<String> urlArr = new ArrayList<String>(); 
		String[] urlStr = null;
		
		try
		{
			URL url = new URL(uri);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setReadTimeout(30000); //milliseconds
			urlConnection.setConnectTimeout(20000);
			urlConnection.connect();
			       
			// No charset is given, so the platform default decodes the bytes; the stream is not
			// closed here, and disconnect in finally releases the connection.
			BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			StringBuilder xmlBuffer = new StringBuilder();

			while ((line = rd.readLine()) != null) 
			{
				xmlBuffer.append(line + "\n");
			}
			
			// Overwrites listFile; a failure here is caught below and discards the parsed result.
			Writer out = new  BufferedWriter(new FileWriter(listFile));
			try
			{
				out.write(xmlBuffer.toString());
			}
			finally
			{
				out.close();
			}
			
			// Collect every token that contains an http:// address
			StringTokenizer st = new StringTokenizer(xmlBuffer.toString(), "\"<>#[]()*%$@!+~\n");
			
			while(st.hasMoreTokens())
			{
				String str = st.nextToken();
				int pos = str.indexOf("http://");
				if(pos >= 0)
				{
					String sStr = str.substring(str.indexOf("http://"));
					urlArr.add(sStr);
				}
			}
			// Zero matches gives an empty array rather than null.
			urlStr = new String[urlArr.size()];
			
			urlArr.toArray(urlStr);
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			updateScreen.removeProgressDialog();
		} 
		catch (ProtocolException e)
		{
			e.printStackTrace();
			updateScreen.removeProgressDialog();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			updateScreen.removeProgressDialog();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			updateScreen.removeProgressDialog();
		} 
		finally
		{           
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			// Also runs after a catch, so on failure the dialog removal is requested twice.
			updateScreen.removeProgressDialog();
		}
		
		return urlStr;
	}
}
