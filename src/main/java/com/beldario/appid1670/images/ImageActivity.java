/*
 * Shows one zoomable picture and, optionally, a round button that opens the "click_url" extra
 * through IntentChooser. The picture URL comes from the "url" extra, or from the last URL saved in
 * preferences when that extra is absent or empty. Universal Image Loader loads it with memory
 * caching. A progress bar shows during the load, and the PhotoViewAttacher is refreshed however
 * the load ends, so zooming works on the new bitmap.
 */
package com.beldario.appid1670.images;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.views.BigCircleView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends SubActivity {

  final String             tag = "ImageActivity";
  PhotoViewAttacher        photoViewAttacher;
  ProgressBar              progressBar;

  /**
   * Takes the title from the "title" extra and does nothing when there is no action bar.
   */
  @Override
  public void setActionBarTitle() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getIntent().getStringExtra("title"));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
    View actFrame = inflater.inflate(R.layout.image, null, false);
    // Inserted as the first child of mDrawer, ahead of any views already in it.
    mDrawer.addView(actFrame, 0);

    final MyPreferencesManager sharedPreferences = new MyPreferencesManager(this);
    ImageView imageView = (ImageView) findViewById(R.id.image_image);
    String url = getIntent().getStringExtra("url");
    // Saving every non-empty URL means a later start without one shows the last picture. If
    // nothing was ever saved, the loaded value decides whether any load starts below.
    if (url == null || url.equals("")) {
      url = sharedPreferences.loadStringPreferences("image_activity_pic_url");
    } else {
      sharedPreferences.saveStringPreferences("image_activity_pic_url", url);
    }

    BigCircleView bigCircleView = (BigCircleView) findViewById(R.id.image_circle);
    final String click_url = getIntent().getStringExtra("click_url");
    Log.d(tag, "click url = " + click_url);
    // The button appears only for a non-empty click_url and is tinted with the title color when
    // pressed.
    if (click_url == null || click_url.equals("")) {
      bigCircleView.setVisibility(View.GONE);
    } else {
      ColorsManager colorsManager = new ColorsManager(this);
      int color = colorsManager.getTitleColor();
      bigCircleView.setImageResource(R.drawable.ic_open_in_browser_white_24dp);
      bigCircleView.setPressedBackground(color);
      bigCircleView.setVisibility(View.VISIBLE);

      bigCircleView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Log.d(tag, "click");

          new IntentChooser(ImageActivity.this, "site", click_url, null);
        }
      });
    }

    progressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
    // The attacher is set up whether or not a load is started, and before it, since a picture
    // already in the memory cache completes inside displayImage.
    photoViewAttacher = new PhotoViewAttacher(imageView);
    photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
    photoViewAttacher.update();
    Log.d(tag, "pic url= " + url);
    if (url != null && !url.equals("")) {
      final ImageLoader imageLoader = ImageLoader.getInstance();
      // The loader is a process-wide singleton that displayImage requires to be initialised.
      // Defaults are applied only if nothing else initialised it first.
      if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(this));
      imageLoader.displayImage(url, imageView, new DisplayImageOptions.Builder().cacheInMemory(true).build(), new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String s, View view) {
          progressBar.setVisibility(View.VISIBLE);
        }

        // Failure and cancellation reset the view exactly as success does, so the spinner never
        // stays on screen.
        @Override
        public void onLoadingFailed(String s, View view, FailReason reason) {
          progressBar.setVisibility(View.GONE);
          photoViewAttacher.update();
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
          progressBar.setVisibility(View.GONE);
          photoViewAttacher.update();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
          progressBar.setVisibility(View.GONE);
          photoViewAttacher.update();
        }
      });
    }

  }

}
