/*
 * Gates entry to MainActivity behind a PIN typed into a text field. onCreate hides the action bar,
 * inflates the layout, and wires the button. On each click the button's listener compares the
 * input with the stored PIN, then either starts MainActivity or shows an error dialog.
 */
package com.beldario.appid1670.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1670.MainActivity;
import com.beldario.appid1670.R;

/**
 * PIN screen. MainActivity opens only on an exact match with the "security_pin" setting (5555
 * until one is stored); any other input shows an error dialog.
 */
public class SecurityStartActivity extends Activity {
	final String tag = "SecurityStartActivity";
	EditText pinInput;
	/**
	 * One builder is reused for every failed attempt; each attempt sets its message and button
	 * again before show builds a new dialog.
	 */
	AlertDialog.Builder dialogBuilder;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 14 the action bar is hidden before setContentView, and on API 11 exactly it is
		// hidden after it; below API 11 getActionBar is never called.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			 getActionBar().hide();
		}
			setContentView(R.layout.security_start);
			if (Build.VERSION.SDK_INT==Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().hide();
				}
			pinInput = (EditText) findViewById(R.id.security_start_editText);
			dialogBuilder = new AlertDialog.Builder(this);
			
			Button button = (Button) findViewById(R.id.security_start_button);
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The PIN is read fresh on every click, so a changed setting applies at once.
					// The comparison is exact and untrimmed, so "5555 " fails.
					if(pinInput.getText().toString().equals(PreferenceManager.getDefaultSharedPreferences(SecurityStartActivity.this).getString("security_pin", "5555"))){
						Intent startMainActivity= new Intent(SecurityStartActivity.this,MainActivity.class);
						// The PIN screen is not finished here.
						SecurityStartActivity.this.startActivity(startMainActivity);
						
					}else {
						dialogBuilder.setMessage(getResources().getString(R.string.security_start_error_enter));
						// The button's handler is empty, so pressing it only dismisses the dialog.
						dialogBuilder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {		
							}
						});
						dialogBuilder.show();						
					}					
				}
			});			
	}

}
