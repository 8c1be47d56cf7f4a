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

public class ASXParser{
	// Radio Station url fetch
    public String[] downloadStationsList(File stationsFile, String URL,UpdateScreen listener) {      
        // Radio Stations urls
        String[] radioUrls = null;
        URL serverAddress = null;
        HttpURLConnection con=null;
        try {
            serverAddress = new URL(URL);
            con = (HttpURLConnection) serverAddress.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput(false);
            // Waits at most 30 seconds for data and 20 seconds to connect.
            con.setReadTimeout(30*1000);
            con.setConnectTimeout(20 * 1000);
            con.connect();
            
            BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;
            StringBuilder lines = new StringBuilder();
            // readLine strips line endings, so "\n" is added back to keep lines separate in the
            // saved file and for the tokenizer.
            while ((line = rd.readLine()) != null) {
              lines.append(line + "\n");
            }
            
    		Writer output = new BufferedWriter(new FileWriter(stationsFile));
    		try {
    			output.write(lines.toString());
    		} finally {
    			output.close();
    		}
    		
    		StringTokenizer st = new StringTokenizer(lines.toString(), "\"" + "<" + ">" + "#" + "[" + "]" + "(" + ")" + "*" + "%" + "$" + "@" + "!" + "+" + "~"+"\n");
            // Create array for stations
    		ArrayList<String> urlArr = new ArrayList<String>();
    		
    		while (st.hasMoreTokens())
    		{
    			String str = st.nextToken();
    			if (str.indexOf("http://") >=0)
    			{
    				str = str.substring(str.indexOf("http://"));
    				urlArr.add(str);		
    			}
    		}
    		
    		// An empty array when no address is found; radioUrls stays null if an exception
    		// occurred before this point.
    		radioUrls = new String[urlArr.size()];
    		urlArr.toArray(radioUrls);
    		
        }
        catch(MalformedURLException e){
            e.printStackTrace();
            listener.removeProgressDialog();
        } catch (ProtocolException e) {
        	 e.printStackTrace();
        	 listener.removeProgressDialog();
		}catch (IOException e)
		{
			e.printStackTrace();
			listener.removeProgressDialog();
		}catch (Exception exp) {
			exp.printStackTrace();
			listener.removeProgressDialog();
		}finally{
			
			if (con != null) {
				con.disconnect();
			}
			// This runs on success too, so on an error path the listener receives
			// removeProgressDialog twice.
			listener.removeProgressDialog();
		}
        
	 	return radioUrls;
    }
 
}
