/*
 * Shows an image in a centred, dimmed PopupWindow and can turn a tap on the image into navigation
 * inside the app. Callers set options such as size, background colour, close-icon visibility,
 * full-screen mode, link and web address, then call one of the initiatePopup methods. These
 * inflate the popup layout into layout_2 and load the image from a drawable, a path, a Uri or a
 * file. viewPopup must come after that: it sizes and shows the window, wires the close button and
 * the link handler, and finally dims the screen behind it through dimBehind. Two contexts are
 * kept: the constructor's is used for inflating and for Glide, while the one from setmContext is
 * used for link navigation.
 */
package com.almebex.app.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class ImagePopup extends ImageView {

	public ImagePopup(Context context) {

		super(context);
		// The initiatePopup methods use this context; it is separate from mContext, which link
		// navigation needs and which only setmContext assigns.
		this.context=context;

	}

	public ImagePopup(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context=context;

	}


	private Context mContext;

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	private Context context;

	private String webUrl;
	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	private PopupWindow popupWindow;

	private ImageView imageView;
	View layout_2;

	/**
	 * Zero in both means no explicit size, and viewPopup then uses a share of the screen instead.
	 */
	private int windowHeight = 0;
	private int windowWidth = 0;
	private int backgroundColor = Color.parseColor("#FFFFFF");

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	private boolean imageOnClickClose = false;

	public void setImageOnClickClose(boolean imageOnClickClose){
		this.imageOnClickClose = imageOnClickClose;
	}

	public boolean isImageOnClickClose(){
		return imageOnClickClose;
	}

	private boolean hideCloseIcon = false;

	public boolean isHideCloseIcon() {
		return hideCloseIcon;
	}

	public void setHideCloseIcon(boolean hideCloseIcon) {
		this.hideCloseIcon = hideCloseIcon;
	}

	/**
	 * Empty means no link, and viewPopup then adds no click handler to the image.
	 */
	private String popupLink = "";

	public void setPopupLink(String popupLink) {
		this.popupLink = popupLink;
	}

	public String getPopupLink(){
		return popupLink;
	}

	private boolean fullScreen = false;

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/**
	 * Each initiatePopup variant inflates a fresh popup layout, replacing any earlier layout_2,
	 * then colours it and fills its image view; a failure is printed and leaves the previous
	 * layout_2 in place, which may still be null.
	 */
	public void initiatePopup(Drawable drawable){

		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The lookup result is passed as the inflation root; when it is null, the inflated
			// layout is returned unattached.
			layout_2 = inflater.inflate(R.layout.popup_image, (ViewGroup)findViewById(R.id.popup));
			layout_2.setBackgroundColor(getBackgroundColor());

			imageView = (ImageView) layout_2.findViewById(R.id.imageView);
			imageView.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initiatePopupWithPicasso(String internetPath){

		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout_2 = inflater.inflate(R.layout.popup_image, (ViewGroup)findViewById(R.id.popup));
			layout_2.setBackgroundColor(getBackgroundColor());

			imageView = (ImageView) layout_2.findViewById(R.id.imageView);
			// Picasso loads the image asynchronously, so the popup may be shown before the picture
			// appears.
			Picasso.get().load(internetPath).into(imageView);
		} catch (Exception e){
			e.printStackTrace();
			Log.e("ImagePopup ", e.getMessage());
		}
	}

	public void initiatePopupWithPicasso(Uri uri){

		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout_2 = inflater.inflate(R.layout.popup_image, (ViewGroup)findViewById(R.id.popup));
			layout_2.setBackgroundColor(getBackgroundColor());

			imageView = (ImageView) layout_2.findViewById(R.id.imageView);
			Picasso.get().load(uri).into(imageView);
		} catch (Exception e){
			e.printStackTrace();
			Log.e("ImagePopup ", e.getMessage());
		}
	}

	public void initiatePopupWithPicasso(File file){

		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout_2 = inflater.inflate(R.layout.popup_image, (ViewGroup)findViewById(R.id.popup));
			layout_2.setBackgroundColor(getBackgroundColor());

			imageView = (ImageView) layout_2.findViewById(R.id.imageView);
			Picasso.get().load(file).into(imageView);
		} catch (Exception e){
			e.printStackTrace();
			Log.e("ImagePopup ", e.getMessage());
		}
	}


	public void initiatePopupWithGlide(String internetPath){


		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout_2 = inflater.inflate(R.layout.popup_image, (ViewGroup)findViewById(R.id.popup));
			layout_2.setBackgroundColor(getBackgroundColor());

			imageView = (ImageView) layout_2.findViewById(R.id.imageView);

			// Glide also loads asynchronously, using the constructor's context.
			Glide.with(context)
					.load(internetPath)
					.into(imageView);
		} catch (Exception e){
			e.printStackTrace();
			Log.e("ImagePopup ", e.getMessage());
		}
	}

	/**
	 * Needs an initiatePopup call first, since layout_2 is only created there.
	 */
	public void setLayoutOnTouchListener(View.OnTouchListener listener){
		layout_2.setOnTouchListener(listener);
	}

	public void viewPopup(){

		// The screen size comes from the view's own context, which must be an Activity or the cast
		// fails.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		// Full screen takes priority over any set size; with both sizes zero the window takes 80%
		// by 60% of the screen, e.g. 1080 by 1920 pixels gives 864 by 1152; otherwise the set
		// width and height are used as given, even if only one of them is non-zero.
		if (isFullScreen()){
			// The last argument makes the window focusable, so it receives input while open.
			popupWindow = new PopupWindow(layout_2, screenWidth, screenHeight, true);
		} else if (windowHeight == 0 && windowWidth == 0) {
			popupWindow = new PopupWindow(layout_2, (int) (screenWidth * 0.80), (int) (screenHeight * 0.60), true);
		} else {
			popupWindow = new PopupWindow(layout_2, windowWidth, windowHeight, true);
		}


		popupWindow.showAtLocation(layout_2, Gravity.CENTER, 0, 0);

		final CircleImageView closeBtn = (CircleImageView) layout_2.findViewById(R.id.closeBtn);
		// Hiding the icon only changes its visibility; the click listener is still attached.
		if(isHideCloseIcon()) {
			closeBtn.setVisibility(GONE);
		}

		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		Log.d("ImagePopup", getPopupLink());
		// The link has the web address removed and is split on "/", and the first segment picks
		// the target: for webUrl followed by "products/blue-shirt", the parts are "products" and
		// "blue-shirt", and ProductDetailsActivity opens with pageSlug "blue-shirt".
		if(!getPopupLink().isEmpty()) {
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = null;

					// When the remainder begins with "/", the first part is the empty string,
					// which matches no case, so no activity opens.
					String urlRemainingPart = getPopupLink().replace(getWebUrl(), "");
					Log.d("ImagePopup", urlRemainingPart);

					String[] pathPartsArr = urlRemainingPart.split("/");


					String packageName = getmContext().getPackageName();

					// Activity classes are looked up by name under the app's package; a missing
					// class, or a path with no second segment (ArrayIndexOutOfBoundsException), is
					// caught here and leaves intent null.
					try {
						switch (pathPartsArr[0]) {
							case "products": {
								// Product Details Page
								Class<?> cls = Class.forName(packageName + ".activity.ProductDetailsActivity");
								intent = new Intent(mContext, cls);
								intent.putExtra("pageSlug", pathPartsArr[1]);
							}
							break;
							case "categories": {
								// Category Pages
								Class<?> cls = Class.forName(packageName + ".activity.ProductListActivity");
								intent = new Intent(mContext, cls);
								intent.putExtra("pageSlug", pathPartsArr[1]);
							}
							break;
							case "pages": {
								// Support pages
								intent = new Intent(mContext, WebViewActivity.class);
								intent.putExtra("pageSlug", pathPartsArr[1]);
								intent.putExtra("webUrl", getWebUrl());
							}
							break;
							case "tags": {
								// Tags pages
							}
							break;
							case "blog": {
								// Blog pages
							}
							break;
							// Only customers/register opens a screen, matched without regard to
							// case; other customer paths, and tags and blog paths, set no intent.
							case "customers": {
								// Customer pages
								if (pathPartsArr[1].equalsIgnoreCase("register")) {
									Class<?> cls = Class.forName(packageName + ".activity.LoginActivity");
									intent = new Intent(mContext, cls);
								}
							}
							break;
							default:
								break;
						}
					} catch (Exception e){

						e.printStackTrace();
					}

					if (intent != null) {
						getmContext().startActivity(intent);
						((Activity)getmContext()).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
					}
					// The popup closes after every tap on the image, whether or not an activity
					// was started.
					popupWindow.dismiss();
				}
			});
		}

		// Dimming comes last because it updates the popup's window layout, which exists only once
		// the window is showing.
		dimBehind(popupWindow);

	}

	/**
	 * Finds the view that holds the popup's window parameters, one or two levels above the content
	 * view depending on whether a background is set and whether the API level is at least 23. It
	 * then adds dim-behind at half strength; any failure is printed and the popup stays undimmed.
	 */
	public static void dimBehind(PopupWindow popupWindow) {

		try{
			View container;
			if (popupWindow.getBackground() == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					container = (View) popupWindow.getContentView().getParent();
				} else {
					container = popupWindow.getContentView();
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					container = (View) popupWindow.getContentView().getParent().getParent();
				} else {
					container = (View) popupWindow.getContentView().getParent();
				}
			}

			Context context = popupWindow.getContentView().getContext();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
			// The dim flag is added to the existing window flags.
			p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			p.dimAmount = 0.5f;
			windowManager.updateViewLayout(container, p);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
