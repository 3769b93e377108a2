/*
 * Starts a PluginInstaller task as soon as the activity is created; done() and failed() show the
 * outcome in a long toast and close the activity.
 */
package com.plugin.instatv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class PluginInstallerActivity extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new PluginInstaller(this).execute();
	}
	
	void done() {
		Toast.makeText(this, "Codec plugin installed", Toast.LENGTH_LONG).show();
		finish();
	}
	
	void failed() {
		Toast.makeText(this, "Installing the codec plugin failed", Toast.LENGTH_LONG).show();
		finish();
	}
}
