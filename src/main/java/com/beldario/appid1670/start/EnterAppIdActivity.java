/*
 * Asks for an app id, stores the typed text under the APP_ID preference and then opens
 * StartActivity.
 */
package com.beldario.appid1670.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;

public class EnterAppIdActivity extends Activity {
    final String tag = "EnterAppIdActivity";
    AlertDialog.Builder dialogBuilder;
    EditText appIdEditText;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before setContentView on API 14 and later, and after it only on
        // API 11 exactly. API 12 and 13 match neither branch and keep it visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().hide();
        }
        setContentView(R.layout.enter_app_id);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().hide();
        }
        appIdEditText = (EditText) findViewById(R.id.enter_app_id_editText);
        dialogBuilder = new AlertDialog.Builder(this);
        Button enterButton = (Button) findViewById(R.id.enter_app_id_button);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPreferencesManager manager = new MyPreferencesManager(EnterAppIdActivity.this);
                // Whatever the field holds is saved as is, including an empty string, since
                // nothing is validated here.
                manager.saveStringPreferences("APP_ID", appIdEditText.getText().toString());
                // This activity is not finished, so it stays on the back stack beneath
                // StartActivity.
                startActivity(new Intent(EnterAppIdActivity.this, StartActivity.class));
            }
        });

    }

}
