/*
 * Copies the app's libffmpeg.so from its own data directory into a fixed directory on external
 * storage, on a background thread, while a progress dialog is shown. onPreExecute opens the
 * dialog. doInBackground publishes stage keys, which onProgressUpdate turns into messages through
 * the static stages table. onPostExecute closes the dialog and reports to the activity. The
 * callbacks share _progress, so it is set in onPreExecute before any update or the final callback
 * can use it.
 */
package com.plugin.instatv;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class PluginInstaller extends AsyncTask<Integer, String, Boolean> {
	
	private static String STAGE_1 = "stage1";
	private static String STAGE_2 = "stage2";
	private static String STAGE_3 = "stage3";
	private static String STAGE_4 = "stage4";
	private static String STAGE_5 = "stage5";
	
	/**
	 * Maps stage keys to dialog messages; only STAGE_1 is ever published by doInBackground.
	 */
	static Map<String, String> stages = new HashMap<String, String>();
	
	private PluginInstallerActivity _activity = null;
	ProgressDialog _progress;
	
	static {
		stages.put(STAGE_1, "Installing codecs plugin...");
		stages.put(STAGE_2, "Downloading...");
		stages.put(STAGE_3, "Unzipping....");
		stages.put(STAGE_4, "Deploying...");
		stages.put(STAGE_5, "Finishing...");
	}
	
	public PluginInstaller(PluginInstallerActivity activity) {
		_activity = activity;
	}
	
	protected void onPreExecute() {
		_progress = ProgressDialog.show(_activity, "Installing codec plugins", "Please wait...");
	}
	
	/**
	 * Seconds become milliseconds, so sleep(1) pauses 1000 ms; an interrupt prints the trace and
	 * returns early.
	 */
	private static void sleep(int seconds) {
		try { Thread.sleep(seconds * 1000);} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	protected void onProgressUpdate(String... stage) {
		String message = stages.get(stage[0]);
		_progress.setMessage(message);
	}
	
	/**
	 * Copies in 1024-byte chunks, and an existing out file is overwritten. The nested finally
	 * blocks close the output and then the input, even when a read or write throws.
	 */
	private void copyFile(File in, File out) throws Exception {
	    FileInputStream fis  = new FileInputStream(in);
	    try {
	      FileOutputStream fos = new FileOutputStream(out);
	      try {
	        byte[] buf = new byte[1024];
	        int i = 0;
	        while((i=fis.read(buf))!=-1) {
	          fos.write(buf, 0, i);
	        } 
	      } finally {
	        fos.close();
	      }
	    } finally {
	      fis.close();
	    }
	}
	
	protected Boolean doInBackground(Integer... args) {
		sleep(1);
		publishProgress(STAGE_1);
		String datadir = "";
		try {
			PackageManager packageManager = _activity.getPackageManager();
			String pkgName = _activity.getPackageName(); 
			PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
			datadir = packageInfo.applicationInfo.dataDir;
			Log.e("", datadir);
		} catch (Exception e) {
			Log.e("","Failed to get data dir");
		}
		
		String source = datadir + File.separator + "/lib" + File.separator + "libffmpeg.so";
		File sourceFile = new File(source);
		
		String target = "/sdcard/Android/data/com.keyitech.instatv.pro/plugins/lib/armeabi-v7a";
		File targetPath = new File(target);
		
		// A plain file in the way of the target directory is removed first
		Boolean need_dir = true;
		if (targetPath.exists()) {
			if (targetPath.isFile()) {
				if (!targetPath.delete()) {
					return false;
				}
			} else {
				// An existing directory skips mkdirs, which would return false for it and end the
				// install.
				need_dir = false;
			}
		}
		
		if (need_dir) {
			if (!targetPath.mkdirs()) {
				Log.e("","Failed to make target path");
				return false;
			}
		}
		
		File targetFile = new File(target + File.separator + "libffmpeg.so");
		try {
			copyFile(sourceFile, targetFile);
		} catch (Exception e) {
			Log.e("", "Failed to copy file");
			return false;
		}
		
		return true;
	}
	
	/**
	 * A result of true calls done() and false calls failed().
	 */
	protected void onPostExecute(Boolean result) {
		_progress.dismiss();
		if (result) {
			_activity.done();
		} else {
			_activity.failed();
		}
	}
}
