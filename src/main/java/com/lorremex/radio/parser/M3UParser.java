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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class M3UParser{
    
    public String[] downloadStationsList(File stationsFile, String URL,UpdateScreen listener) {      
        // Radio Stations urls
        String[] radioUrls = null;
        URL serverAddress = null;
        HttpURLConnection connection=null;
        try {
            serverAddress = new URL(URL);
            connection = (HttpURLConnection) serverAddress.openConnection();
            connection.setReadTimeout(30*1000);
            // Connect timeout is 20 seconds; the read timeout above is 30 seconds.
            connection.setConnectTimeout(20 * 1000);
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
           
            connection.connect();
            
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuilder lines = new StringBuilder();
            while ((line = rd.readLine()) != null) {
              lines.append(line + "\n");
            }
            
    		Writer output = new BufferedWriter(new FileWriter(stationsFile));
    		try {
    			output.write(lines.toString());
    		} finally {
    			output.close();
    		}
    		
    		String str=lines.toString();
    		// Null here means the body held no link at all, which callers can tell apart from an
    		// empty array. The return still passes through finally, so the dialog is removed and
    		// the connection closed.
    		if(str.indexOf("http://") < 0)
    		{	
    			return null;
    		}
    		StringTokenizer st = new StringTokenizer(lines.toString(), "\"" + "<" + ">" + "#" + "[" + "]" + "(" + ")" + "*" + "%" + "$" + "@" + "!" + "+" + "~"+"\n");
            // Create array for stations
    		ArrayList<String> urlArr = new ArrayList<String>();
    		
    		while (st.hasMoreTokens())
    		{
    			str = st.nextToken();
    			if (str.indexOf("http://") >=0)
    			{
    				str = str.substring(str.indexOf("http://"));
    				urlArr.add(str);		
    			}
    		}
    		
    		
    		radioUrls = new String[urlArr.size()];
    		urlArr.toArray(radioUrls);
    		
        }
        catch(MalformedURLException e){
            e.printStackTrace();
            listener.removeProgressDialog();
        }catch(ProtocolException e){
            e.printStackTrace();
            listener.removeProgressDialog();
        }catch (SocketTimeoutException e) {
			e.printStackTrace();
			listener.removeProgressDialog();
		}catch(IOException e){
            e.printStackTrace();
            listener.removeProgressDialog();
        } catch (Exception exp) {
			exp.printStackTrace();
			listener.removeProgressDialog();
		}
		finally
		{
			if (connection != null) {
				connection.disconnect();
			}
			listener.removeProgressDialog();
		}
       
	 	return radioUrls;
    }
    
    public String getFilteredLink(String str) {
  	  String filteredLink = str;
  	  int index;
  	  if (filteredLink.contains("#EXTINF")) {
  		index = filteredLink.indexOf("#EXTINF");
  		filteredLink = filteredLink.substring(0, index);
  	  }
  	  else {
  		index = filteredLink.indexOf("http");
  		  // Starting one character past the match skips the first "http" itself, so only a later
  		  // occurrence counts.
  		  String nextString = filteredLink.substring(index+1);
  		  if (nextString.contains("http")) {
  			filteredLink = filteredLink.substring(index, filteredLink.indexOf("http", index+1));
  		  }
  	  }
  
  	  return filteredLink;
    }
}
