/*
 * Full-screen image screen. newInstance stores the URL, entity alias, uuid and title options in
 * the fragment's arguments, onCreate copies them into fields, and onCreateView inflates the layout
 * and asks LoadImageService for the bitmap. A non-null return is shown at once, and a bitmap that
 * later reaches the handler as a message's obj is also put into the view. onResume sets the
 * activity title, and onDestroyView drops the view reference so that late bitmaps are ignored.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.LoadImageService;

/**
 * Shows one image full screen, loaded through LoadImageService. With showTitle set, the given
 * title goes into the bar.
 */
public class DetailImageViewFragment extends BaseFragment {

	private String imageUrl;
	private DatabaseEntityHelper.DatabaseEntityAliases alias;
	private String uuid;
	private boolean showTitle;
	private String title;

	/**
	 * Null before onCreateView and after onDestroyView; the handler checks this.
	 */
	private ImageView imageView;

	/**
	 * Puts the loaded bitmap into the image view; other messages are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Without the null check, a bitmap arriving after the view was destroyed would be set
			// on a dead view.
			if (imageView != null && msg.obj instanceof Bitmap) {
				imageView.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	/**
	 * Values go through the arguments Bundle rather than fields because the framework keeps
	 * arguments when it re-creates the fragment.
	 */
	public static BaseFragment newInstance(Context context, String imageUrl, DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid, boolean showTitle, String title) {
		DetailImageViewFragment fragment = new DetailImageViewFragment();
		Bundle args = new Bundle();
		args.putString("imageUrl", imageUrl);
		args.putSerializable("alias", alias);
		args.putString("uuid", uuid);
		args.putBoolean("showTitle", showTitle);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments every field keeps its default: null strings and showTitle false, so
		// the screen shows no image and sets no title.
		if (args != null) {
			imageUrl = args.getString("imageUrl");
			alias = (DatabaseEntityHelper.DatabaseEntityAliases) args.getSerializable("alias");
			uuid = args.getString("uuid");
			showTitle = args.getBoolean("showTitle");
			title = args.getString("title");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Example: alias null and uuid "abc" log "Image view ():abc".
		LoggingUtils.logViewInGA(getActivity(), "Image view (" + (alias != null ? alias.name() : "") + "):" + uuid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail_image_view_fragment, container, false);
		imageView = (ImageView) view.findViewById(R.id.image);

		// A null or empty URL skips loading and leaves the image view empty.
		if (!TextUtils.isEmpty(imageUrl)) {
			String url = imageUrl;
			// Same rule as the image sections: a path without a host is on the media host.
			if (!url.contains("http")) {
				url = "https://media-host.example" + url;
			}
			Bitmap bitmap = LoadImageService.loadImage(getActivity(), url, handler, 0, true);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		// All three must hold: showTitle requested, BaseFragment allowing title changes, and a
		// non-empty title.
		if (showTitle && isTitleUpdateAllowed() && !TextUtils.isEmpty(title)) {
			getActivity().setTitle(title);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Cleared before super so the handler's null check drops any later bitmap instead of
		// touching the old view.
		imageView = null;
		super.onDestroyView();
	}
}
