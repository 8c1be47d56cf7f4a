/*
 * Builds a genre list from the assets folder fileslist, sorted by name. It also picks a writable
 * cache directory, fetches station lists through URLRadioStations, and expands a stream URL into
 * the playable URLs it lists. parseURL is the core path. It tries the M3U, PLS, ASX and XSPF
 * parsers in that order and writes each download to its own scratch file under getCacheDir. The
 * first entry one parser returns feeds the next check, so a playlist that points at another
 * playlist is expanded again. Callers get results through return values or through the
 * RadioStationsFetch and UpdateScreen listeners, and every method is static with no state besides
 * the constant fields.
 */
package com.lorremex.radio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.lorremex.radio.interfaces.RadioStationsFetch;
import com.lorremex.radio.interfaces.UpdateScreen;
import com.lorremex.radio.model.Genre;
import com.lorremex.radio.model.RadioStation;
import com.lorremex.radio.parser.ASXParser;
import com.lorremex.radio.parser.M3UParser;
import com.lorremex.radio.parser.PLSParser;
import com.lorremex.radio.parser.XSPFParser;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class Util {

	private static final String preUrl = "http://www.radio-data.example/projects/TimeShiftRadio/AppData/";

	/**
	 * Genre labels kept in the same order and count as xmls, 31 each, so one index pairs them; for
	 * example, Spanish Radio pairs with EspanolRadioStations.xml.
	 */
	private static final String [] genres={ 
											"India Radio",
											"70s 80s 90s Radio",
										    "Adult Contemporary Radio",
										    "America Radio",
										    "Arabic Radio",
										    "Bollywood Radio",
										    "British Radio",
										    "Christian Radio",
										    "Christmas Radio",
										    "Classical Radio",
										    "Dance Radio",
										    "Dutch Radio",
										    "Spanish Radio",
										    "France Radio",
										    "German Radio",
										    "Hits Radio",
										    "Jazz Radio",
										    "Korean Radio",
										    "Latin Radio",
										    "Local Radio",
										    "Lounge Radio",
										    "News Radio",
										    "Oldies Radio",
										    "Pop Radio",
										    "Reggae Radio",
										    "Rock Radio",
										    "Sports Radio",
										    "Student Radio",
										    "Talk Radio",
										    "Top 40 Radio",
										    "World Radio"
										};
	private static final String [] xmls = {"IndiaRadioStations.xml","708090sRadioStations2.xml",
					                                "AdultContemporaryRadioStations2.xml",
					                                "AmericaRadioStations2.xml",
					                                "ArabicRadioStations2.xml",
					                                "BollywoodRadioStations2.xml",
					                                "BritishRadioStations2.xml",
					                                "ChristianRadioStations2.xml",
					                                "ChristmasRadioStations2.xml",
					                                "ClassicalRadioStations2.xml",
					                                "DanceRadioStations2.xml",
					                                "DutchRadioStations2.xml",
					                                "EspanolRadioStations.xml",
					                                "FranceRadioStations2.xml",
					                                "GermanRadioStations2.xml",
					                                "HitsRadioStations2.xml",
					                                "JazzRadioStations2.xml",
					                                "KoreanRadioStations2.xml",
					                                "LatinRadioStations2.xml",
					                                "LocalRadioStations2.xml",
					                                "LoungeRadioStations2.xml",
					                                "NewsRadioStations2.xml",
					                                "OldiesRadioStations2.xml",
					                                "PopRadioStations2.xml",
					                                "ReggaeRadioStations2.xml",
					                                "RockRadioStations2.xml",
					                                "SportsRadioStations2.xml",
					                                "StudentRadioStations2.xml",
					                                "TalkRadioStations2.xml",
					                                "Top40RadioStations2.xml",
					                                "RadioStations2.xml"};
	
                                        
	/**
	 * Bubble sort in place by genre name, repeating passes until one makes no swap; the returned
	 * Vector is the same object that was passed in. compareTo orders by UTF-16 values, so the sort
	 * is case-sensitive and "Zouk" sorts before "jazz". With 0 or 1 element the inner loop never
	 * runs, and every name must be non-null.
	 */
	private static Vector <Genre>sortStations(Vector<Genre> mgenres){
		Vector <Genre>genrev=mgenres;
		boolean swapped=true;
		while(swapped) {
			swapped=false;
			for(int i=0;i<genrev.size()-1;i++){
				// Example: ["Rock", "Jazz"] compares greater than zero, so the two swap to
				// ["Jazz", "Rock"]; the next pass makes no swap and the loop ends.
				if((genrev.elementAt(i).getName().compareTo(genrev.elementAt(i+1).getName()))>0){
					Genre temp=genrev.elementAt(i);
					genrev.setElementAt(genrev.elementAt(i+1), i);
					genrev.setElementAt(temp, i+1);
					swapped=true;
				}
			}
        }
		return genrev;
    }// END of method sortStations
		
	
	/**
	 * Makes one Genre per entry in the assets folder fileslist. The id is the list position before
	 * sorting, so ids follow the AssetManager listing order, not name order. The name is the file
	 * name, and the XML URL is the asset-relative path fileslist/<name>. On any exception it logs
	 * and returns whatever it collected, which may be empty or unsorted.
	 */
	private static Vector<Genre> createAndSortGenres (Context context) {
		Vector<Genre>genreVec=new Vector<Genre>();
		try{
			String [] allFilesInPackage = context.getResources().getAssets().list("fileslist");
			for(int i=0;i<allFilesInPackage.length;i=i+1){
				Genre genre=new Genre(i);
				genre.setName(allFilesInPackage[i]);
				String url="fileslist/"+allFilesInPackage[i];
				genre.setXmlUrl(url);
				genreVec.add(genre);
			}
			
			genreVec=sortStations(genreVec);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		return genreVec;
			}
                                        
	/**
	 * Copies the sorted vector into an exact-size array; with no assets or a failed listing the
	 * array is empty, never null.
	 */
	public static Genre [] getAllGenres (Context context){
		Vector<Genre> genreList=createAndSortGenres(context);
		Genre[] genres=new Genre[genreList.size()]; 
		genreList.toArray(genres);
		return  genres;
	}// END of method getAllGenres
	
	
	public static boolean isSDCARDMounted() {
		boolean r = false; 
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) r = true;
		return r;
		} 
	
	
											 
	/**
	 * Uses a RadioCache folder on external storage when that storage is mounted, else the app's
	 * internal cache directory.
	 */
	public static File getCacheDir(Context context) {
		File retDir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	
			retDir = new File(Environment.getExternalStorageDirectory(), "RadioCache");
		else
			retDir = context.getCacheDir();
		// mkdir creates only the last path level, which is enough because the external storage
		// root already exists.
		if(!retDir.exists())
			retDir.mkdir();
		return retDir;
		} 
	
	/**
	 * onSuccessFetch is called only with at least one station, and a null or empty result gives
	 * onFailureFetch, as does an exception.
	 */
	public static void downloadStations(Context context,String stationUrl,RadioStationsFetch listener){
		try{
			// A null stationUrl throws here and goes to the catch, which reports onFailureFetch.
			int index=stationUrl.lastIndexOf('/');
            String xmlUrl=stationUrl.substring(index+1,stationUrl.length());
            URLRadioStations urlStations=new URLRadioStations();
            RadioStation []rs=urlStations.getStationsList(context,stationUrl);
            if(rs!=null && rs.length >0)
            	listener.onSuccessFetch(rs);
            else
            	listener.onFailureFetch();
        }//END of try
	    catch(Exception e){
	    e.printStackTrace();
	    listener.onFailureFetch();
	    }//END of catch
	}
	
                                        
	/**
	 * Returns the stream URLs for parsingUrl and closes the listener's progress dialog before
	 * returning. A URL that matches no playlist format comes back as a one-item list holding it
	 * unchanged, and a null parsingUrl gives a list holding null. If a parser runs and returns
	 * null or an empty array, the later checks are skipped and the list is empty.
	 */
	public static Vector<String> parseURL(Context context,String parsingUrl,UpdateScreen listener){
		Vector<String> myUrls=new Vector<String>();
                File file;
	    String url=parsingUrl;
	    boolean isParsed=false;
		String[] urls;
		
		// The format is chosen by substring, not suffix, so a URL ending in .m3u8, or one with
		// .m3u in its query, also takes this branch.
		if(url!=null && url.contains(".m3u")){
			M3UParser m3uParser=new M3UParser();
			isParsed=true;
			file=new File(Util.getCacheDir(context),"mym3u.dat");
			System.out.println("M3U PARSING *******************"+url);
			try{
			   // Deleting and then recreating gives the parser an empty scratch file on each call,
			   // and deleteOnExit removes it when the VM exits. Failures here are only logged, and
			   // the parser still runs.
			   if(file.exists()){ 
	                file.delete();
	           }
	        file.createNewFile();
	        file.deleteOnExit();
		    }//END OTRY
		  catch(Exception e){
              Log.e("URLRADIO:checkValidURL()********:","EXCEPTION :"+e.toString());
              e.printStackTrace();
	          }//END OF CATCH
			urls=m3uParser.downloadStationsList(file,url,listener);
			// url is cleared so that a null or empty result stops the later branches.
			url=null;
			if(urls!=null){
				for(int i=0;i<urls.length;i=i+1)	{
					// url ends as the first parsed entry whatever the array length, so the next
					// checks test that entry. Example: an M3U giving [x.pls, y] makes the PLS
					// branch download x.pls and append its entries after x.pls and y.
					url=urls[0];
					myUrls.add(urls[i]);
					System.out.println("PARSED URL IS*************"+urls[i]);
					}// END of FOR
			   }// END of IF
		     }// END of IF
		
		// Tests the original URL only when the M3U branch did not run; otherwise it tests the
		// M3U's first entry, or nothing if that branch cleared url.
		if(url!=null && url.contains(".pls")){
			PLSParser plsParser=new PLSParser();
			isParsed=true;
			file=new File(Util.getCacheDir(context),"mypls.dat");
			try{
                  if(file.exists()){
                           file.delete();
                          }
                   file.createNewFile();
                   file.deleteOnExit();
                     }//END OTRY
                  catch(Exception e){
                     Log.e("URLRADIO:checkValidURL()********:","EXCEPTION :"+e.toString());
                     e.printStackTrace();
                   }//END OF CATCH
			 
			System.out.println("PLS PARSING *******************"+url);
			urls=plsParser.downloadStationsList(file,url,listener);
			url=null;
			if(urls!=null){
				for(int i=0;i<urls.length;i=i+1){
					myUrls.add(urls[i]);
					url=urls[0];
					System.out.println("PARSED URL IS*************"+urls[i]);
				}// END of FOR
			}// END of IF
			}// END of IF
		
		// Matches .asx, and also any URL containing aspx without a dot, such as a page.aspx
		// address.
		if(url!=null && (url.contains(".asx") || url.contains("aspx"))){
			ASXParser asxParser=new ASXParser();
			isParsed=true;
			file=new File(Util.getCacheDir(context),"myasx.dat");
			try{
                if(file.exists()){
                    file.delete();
                    }
                 file.createNewFile();
                 file.deleteOnExit();
                    }//END OTRY
                 catch(Exception e){
                  Log.e("URLRADIO:checkValidURL()********:","EXCEPTION :"+e.toString());
                 e.printStackTrace();
                  }//END OF CATCH
	        
			System.out.println("ASX PARSING *******************"+url);
			urls=asxParser.downloadStationsList(file,url,listener);
			url=null;
			if(urls!=null){
				for(int i=0;i<urls.length;i=i+1){
					url=urls[0];
					myUrls.add(urls[i]);
					System.out.println("PARSED URL IS*************"+urls[i]);
				}// END of FOR
			}// END of IF
			}// END of IF
		
		// Last format tried, so its own first entry is not checked again by any later branch.
		if(url!=null && url.contains(".xspf")){
			XSPFParser xspfParser=new XSPFParser();
			isParsed=true;
			file=new File(Util.getCacheDir(context),"myxspf.dat");
			try{
                if(file.exists()){
                    file.delete();
                   }
                file.createNewFile();
                file.deleteOnExit();
                   }//END OTRY
                catch(Exception e){
                 Log.e("URLRADIO:checkValidURL()********:","EXCEPTION :"+e.toString());
                 e.printStackTrace();
                  }//END OF CATCH
			System.out.println("XSPF PARSING *******************"+url);
			urls=xspfParser.downloadStationsList(file,url,listener);
			url=null;
			if(urls!=null){
				for(int i=0;i<urls.length;i=i+1){
					myUrls.add(urls[i]);
					url=urls[0];
					System.out.println("PARSED URL IS*************"+urls[i]);
				}// END of FOR
			}// END of IF
			}// END of IF
		
		// The raw URL is kept only when no parser ran; if a parser ran and produced nothing, the
		// list stays empty.
		if(!isParsed && myUrls.size()==0)
			myUrls.add(url);
		if(myUrls.size()==0)System.out.println("NO URLS TO PARSE*****************EMPTY LIST");
		// Reached on every normal return, including the empty case, so the caller's progress
		// dialog closes either way.
		listener.removeProgressDialog();
		return myUrls;
		}
	
	/**
	 * Logs the asset tree below path recursively, tagging each listing with its depth level. At
	 * level 0 children are passed by bare name, which assumes path is the asset root; deeper
	 * levels join parent and child with a slash. Recursion ends where a listing is empty.
	 */
	static void displayFiles (AssetManager mgr, String path, int level) {
        try {
            String list[] = mgr.list(path);
            Log.v("FILES*****", "L"+level+": list:"+Arrays.asList(list));
            if (list != null)
                for (int i=0; i<list.length; ++i)  {
                        if(level >=1 )displayFiles(mgr, path +"/"+ list[i], level+1);
                        else displayFiles(mgr,list[i], level+1 );
                	
                }
        } catch (IOException e) {
		e.printStackTrace();
            
        } // end try
    }// end displayFiles
	} // END OF CLASS
