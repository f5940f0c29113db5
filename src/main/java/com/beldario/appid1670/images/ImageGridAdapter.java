/*
 * Feeds a grid with one square thumbnail per URL, loaded by Picasso with a placeholder. A tap
 * opens MapGalleryActivity at that position with all four arrays. The arrays are read by grid
 * position, and urls must be non-null because getCount reads its length.
 */
package com.beldario.appid1670.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1670.R;
import com.beldario.appid1670.map_module.MapGalleryActivity;

final class ImageGridAdapter extends BaseAdapter {

	String urls[] = null;
	String authors[] = null;
	String names[];
	String licenses[];
	final Context context;

	public ImageGridAdapter(Context c, String[] urls, String[] authors,
			String[] names, String[] licenses) {
		super();
		this.context = c;
		this.urls = urls;
		this.authors = authors;
		this.names = names;
		this.licenses = licenses;
	}

	public String getUrl(int position) {
		return urls[position];
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return getUrl(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only a new cell gets its scale type set here.
		SquareImageView imageView = (SquareImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		String url = getUrl(position);
		// The same drawable serves as placeholder while loading and as the image on error; fit()
		// sizes the request to the cell's measured bounds.
		Picasso.with(context).load(url).centerCrop()
				.placeholder(R.drawable.ic_noimage_small)
				.error(R.drawable.ic_noimage_small).fit().into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no authors the tap does nothing, so a grid built without author data only
				// displays thumbnails.
				if (authors != null && authors.length > 0) {
					Intent galleryIntent = new Intent(context,
							MapGalleryActivity.class);
					galleryIntent.putExtra("pics_urls", urls);
					galleryIntent.putExtra("pics_authors", authors);
					galleryIntent.putExtra("pics_names", names);
					galleryIntent.putExtra("pics_licenses", licenses);
					galleryIntent.putExtra("pic_position", position);
					context.startActivity(galleryIntent);
				}
			}
		});
		return imageView;
	}

}
