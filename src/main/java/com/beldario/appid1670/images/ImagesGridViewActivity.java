/*
 * Lays out pictures in a grid from four string-array extras, URLs, authors, names and licenses,
 * and hands them unchanged to ImageGridAdapter. The adapter is set only when at least one URL
 * arrives, so a missing or empty URL array leaves the grid empty instead of failing in getCount.
 */
package com.beldario.appid1670.images;

import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.SubActivity;

public class ImagesGridViewActivity extends SubActivity {

  final String tag = "ImagesGridViewActivity";

  /**
   * Left empty, so this screen sets no action bar title of its own.
   */
  @Override
  public void setActionBarTitle() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.images_grid_activity);
    loadLeftMenu();

    o.a((Context) this).a(ak.a("image grid", "loads counter", "loads", null).a());

    GridView gridView = (GridView) findViewById(R.id.images_grid_activity_grid);
    String[] urls = getIntent().getStringArrayExtra("pics_urls");
    // Authors, names and licenses may be null; the adapter opens the gallery only when authors is
    // non-empty.
    String[] authors = getIntent().getStringArrayExtra("pics_authors");
    String[] names = getIntent().getStringArrayExtra("pics_names");
    String[] licenses = getIntent().getStringArrayExtra("pics_licenses");
    if (urls != null && urls.length > 0) {
      gridView.setAdapter(new ImageGridAdapter(this, urls, authors, names, licenses));
    }

  }
}
