/*
 * Starts the web app, records which store installed it and whether the launch carried push data,
 * then shows either a downloaded www folder or the bundled start page. Default shared preferences
 * hold the state shared with the web side: currentAppStore, redirectOnPushNotifications and
 * versionFolderToDelete. The order in onCreate matters: base setup, then the two preference
 * writes, then reading lastVersion.json, removing any stale version folder and loading the chosen
 * index.html.
 */
package com.fennotix.m1b3e8c2cc0724d36a88613c91e28f4e3;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
	
	private static final String AMAZON_APP_STORE = "amazon";
	private static final String GOOGLE_PLAY_APP_STORE = "google";
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
			super.onCreate(savedInstanceState);
	        super.init();
	        checkFromWhichAppStore();
	        
	        // Remember whether the app was opened from a push notification
	        try {	    	  
				// getExtras() is null on a plain launch; the exception is caught below, so such
				// launches just skip the push flag.
				checkPushNotificationRedirect(this.getIntent().getExtras().getString("com.parse.Data"));
				
			} catch (Throwable e) {
				Log.d("App_error", "Printing on throwable: - " + e.getStackTrace());
			}
	        
	        // Check if the last version is already downloaded
	        String JsonString = this.loadJsonFromFile();
	        // Null means lastVersion.json is missing or unreadable, so the bundled launchUrl is
	        // used.
	        if (JsonString == null)
	        	loadUrl(this.launchUrl);
	        else {
	        	try {
	        		checkForFolderToDelete();
	        		String FolderPath = new JSONObject(JsonString)
						.getJSONObject("last_update").getString("www_folder");
	        		String pgName = getApplicationContext().getPackageName();
					String FullIndexPath = "file:///data/data/"+ pgName +"/files/" + FolderPath + "/index.html";
					this.loadUrl(FullIndexPath);
	        	} catch (Throwable t) {
	        		this.loadUrl(launchUrl);
	        	}
	        	
	        }
		
    }
	
	
	/**
	 * True only when the installer name is known and contains "amazon"; sideloaded installs report
	 * null and count as not Amazon.
	 */
	private Boolean getIsAppFromAmazonStore()
	{
		PackageManager pckManager = this.getPackageManager();
	    //Get Installer package name if available else null
	    String currentStore = pckManager.getInstallerPackageName(this.getPackageName());

	    Log.d("app_store", "Printing in the call: - " + currentStore);
	    if(currentStore == null)
	    {
	        return false;
	    }
	    
	    return currentStore.contains(AMAZON_APP_STORE);
	}
	
	private String getStoreName()
	{
		String currentStore = "";
			
		// A qnx os.name also maps to the amazon store; every other case falls back to google.
		if (this.getIsAppFromAmazonStore())
			currentStore = AMAZON_APP_STORE;
		else if (System.getProperty("os.name").equals("qnx"))
			currentStore = AMAZON_APP_STORE;
		else
			currentStore = GOOGLE_PLAY_APP_STORE;
		
		return currentStore;
	}
	
	private void checkFromWhichAppStore()
	{
		String currentAppStore = getStoreName();
		Log.d("app_store", "Printing after the call: - " + currentAppStore);
		// Written on every launch; commit writes synchronously.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("currentAppStore", currentAppStore);
    	editor.commit();
	}
	
	/**
	 * Reads the whole file into a buffer sized by available(); any IOException, including a
	 * missing file, returns null.
	 */
	public String loadJsonFromFile() 
	{
	    String json = null;
	    try {
	    	String pgName = this.getApplicationContext().getPackageName();
			String fullPath = "/data/data/" + pgName + "/files/lastVersion.json";
	        InputStream is = new FileInputStream(fullPath);
	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");


	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;

	}
	
	
	public void checkPushNotificationRedirect(String parseObj)
	{
		// Only the payload's presence matters; the stored value is always the string "true".
		if (parseObj != null)
		{
			Log.d("app_push", "I m in the function to save from push");
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("redirectOnPushNotifications", "true");
	    	editor.commit();
			
	    	Log.d("app_push", "push saved");
		}
	}
	
	public void checkForFolderToDelete()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// The empty default means nothing is scheduled; a value V maps to files/www_V. The key is
		// not cleared here, so later launches try again.
		String verToDelete = prefs.getString("versionFolderToDelete", "");
		String pgName = this.getApplication().getPackageName();
		
		String fullPath = "/data/data/" + pgName + "/files/";
      
		Log.d("app_debug", "PRINTING THE FOLDER TO DELETE: - " + verToDelete);
		if (verToDelete != null && !verToDelete.isEmpty())
		{
			fullPath += ("www_" + verToDelete);
			File filePath = new File(fullPath);
			Log.d("app_debug", "printing fullpath: - " + fullPath);
			if (deleteDirectory(filePath))
			{
				Log.d("app_debug", "folder deleted");
			} 
			else 
			{
				Log.d("app_debug", "felder not deleted");
			}
		}
	}
	
	/**
	 * Deletes children depth-first, then the path itself; the result reflects only that last
	 * delete. A missing path returns false, and a null listing, as for a plain file, returns true
	 * without deleting anything.
	 */
	public static boolean deleteDirectory(File path) 
	{
	    if(path.exists()) 
	    {
	        File[] files = path.listFiles();
	        if(files == null)
	        {
	            return true;
	        }
	        for(int i=0; i<files.length; i++) 
	        {
	            if(files[i].isDirectory()) 
	            {
	                deleteDirectory(files[i]);
	            }
	            else 
	            {
	                files[i].delete();
	            }
	        }
	    }
	    return (path.delete());
	}


}
