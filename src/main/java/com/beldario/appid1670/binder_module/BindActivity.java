/*
 * Screen with a list layout. On creation it loads the side menu and starts a MyTaskGet download of
 * the URL passed in the "url" extra; onStop drops the references to the list view and its adapter.
 */
package com.beldario.appid1670.binder_module;

import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.SubActivity;

public class BindActivity extends SubActivity
{
    ListView listView;
    BinderListAdapter adapter;

    // Load url from intent.
    public void loadUrl()
    {
        String url = getIntent().getStringExtra("url");
        MyTaskGet myTaskGet = new MyTaskGet(this, "BindActivity");
        // Without the extra, no request is started.
        if (url != null)
        {
            myTaskGet.execute(url);
        }
    } // end method loadUrl

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binder);
        // load action bar and left menu
        super.loadLeftMenu();
        // load url
        loadUrl();
    }// end method onCreate

    @Override
    public void onStop()
    {
        super.onStop();
        listView = null;
        adapter = null;
    } // end method onStop

    @Override
    public void setActionBarTitle()
    {
    } // end method setActionBarTitle
}// end class BindActivity
