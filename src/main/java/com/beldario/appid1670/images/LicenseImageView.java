/*
 * A compound view holding an image, an info icon, a more-photos icon and a photo count, inflated
 * from license_imageview into this RelativeLayout. The image comes from XML attributes or from a
 * URL loaded by Picasso. setLicenseInfo shows the info icon; tapping it opens a dialog that
 * renders author, license and name as HTML with tappable links. Every constructor goes through the
 * three-argument one, which inflates the children before applying attributes because the setters
 * write into those children.
 */
package com.beldario.appid1670.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.map_module.contact_page.ContactPage;

import java.util.logging.Logger;

public class LicenseImageView extends RelativeLayout {

	ImageView defaultImageView;
	ImageView infoImageView;
	ImageView moreImageView;
	TextView photoAmountView;
	Context context;
	Logger log = Helper.getMyLog(ContactPage.class.getName());

	public LicenseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		setAttrs(attrs);
	}

	public LicenseImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LicenseImageView(Context context) {
		this(context, null);
	}

	private void initViews(Context context) {
		log.info("Init LicenceImageView");
		this.context = context;
		inflate(this.context, R.layout.license_imageview, this);

		defaultImageView = (ImageView) findViewById(R.id.license_imageview_image);
		infoImageView = (ImageView) findViewById(R.id.license_imageview_info);
		moreImageView = (ImageView) findViewById(R.id.license_imageview_more_photo);
		photoAmountView = (TextView) findViewById(R.id.license_imageview_photo_amount);
	}

	/**
	 * A view created in code has no AttributeSet and gets no drawables here. An attribute left out
	 * of the XML yields null, which leaves that image empty.
	 */
	private void setAttrs(AttributeSet attributeSet) {
		if (null != attributeSet) {
			TypedArray typedArray = getContext().obtainStyledAttributes(
					attributeSet, R.styleable.LicenseImageView, 0, 0);
			setDefaultImage(typedArray
					.getDrawable(R.styleable.LicenseImageView_image));
			setInfoImage(typedArray
					.getDrawable(R.styleable.LicenseImageView_imageInfo));
			// Returns the TypedArray to the shared pool; it must not be read after this.
			typedArray.recycle();
		}
	}

	/**
	 * The strings are captured by the listener and parsed only when the icon is tapped, not when
	 * this is called.
	 */
	public void setLicenseInfo(final String author, final String name,
			final String license) {
		infoImageView.setVisibility(VISIBLE);
		infoImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View infoView = inflate(context,
						R.layout.license_imageview_alert, null);
				TextView authorText = (TextView) infoView
						.findViewById(R.id.license_imageview_alert_author);
				TextView nameText = (TextView) infoView
						.findViewById(R.id.license_imageview_alert_license);
				TextView linkText = (TextView) infoView
						.findViewById(R.id.license_imageview_alert_link);
				authorText.setMovementMethod(LinkMovementMethod.getInstance());
				authorText.setText(Html.fromHtml(author));
				// The license string goes into the view with the license id and the name into the
				// link view. LinkMovementMethod makes anchors from Html.fromHtml tappable.
				nameText.setMovementMethod(LinkMovementMethod.getInstance());
				nameText.setText(Html.fromHtml(license));
				linkText.setMovementMethod(LinkMovementMethod.getInstance());
				linkText.setText(Html.fromHtml(name));
				builder.setView(infoView);
				// The listener is empty because an AlertDialog button already dismisses the
				// dialog.
				builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				builder.show();
			}
		});
	}

	public void setDefaultImage(Drawable drawable) {
		defaultImageView.setImageDrawable(drawable);
	}

	/**
	 * The same drawable serves as placeholder during the load and as the image if the load fails.
	 */
	public void setImageByUrl(String url) {
		Picasso.with(context).load(url)
				.error(R.drawable.ic_noimage_big)
				.placeholder(R.drawable.ic_noimage_big).into(defaultImageView);
	}

	/**
	 * Maps 0 to 3 onto CENTER_CROP, CENTER, CENTER_INSIDE and FIT_CENTER; any other value keeps
	 * the current scale type.
	 */
	public void setImageScaleType(int scaleType) {
		if (scaleType == 0)
			defaultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		else if (scaleType == 1)
			defaultImageView.setScaleType(ImageView.ScaleType.CENTER);
		else if (scaleType == 2)
			defaultImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		else if (scaleType == 3)
			defaultImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void setInfoImage(Drawable drawable) {
		infoImageView.setImageDrawable(drawable);
	}

	/**
	 * Shows both the more-photos icon and the count text; nothing in this class hides them again.
	 */
	public void setPhotoAmount(String photoCount) {
		moreImageView.setVisibility(View.VISIBLE);
		photoAmountView.setVisibility(View.VISIBLE);
		photoAmountView.setText(photoCount);
	}
}
