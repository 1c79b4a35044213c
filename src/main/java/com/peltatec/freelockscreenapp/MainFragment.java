/*
 * Shows the app's main menu screen. onCreateView inflates the list layout, fades it in through
 * WallpaperHelper and registers this fragment as the click listener for nine menu items. onClick
 * picks the action by view id. Six items open an activity in this app; the other three share the
 * app, open its rating page after recording the rating in AppSettings, or list more apps from one
 * publisher.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltatec.appuilib.BaseFragment;
import com.peltatec.appuilib.util.MarketUtils;
import com.peltatec.lockscreenbase.AppSettings;
import com.young.lockscreense.R;

public class MainFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_main_list, container, false);

		// The order matters: bindClicks and fadeInContent read rootView, which is assigned just above.
		initViews(rootView);
		initData();
		bindClicks();

		return rootView;
	}
	
	/**
	 * An empty hook that receives the inflated root; subclasses may override it to look up views
	 * before data and clicks are set up.
	 */
	protected void initViews(View rootView) {}

	/**
	 * Only starts the fade-in on the whole root view, so it needs rootView to be assigned first.
	 */
	protected void initData() {
		fadeInContent();
	}

	/**
	 * Each of these ids must exist in fragment_main_list, because findViewById returns null for a
	 * missing id and the chained setOnClickListener would then throw.
	 */
	protected void bindClicks() {		
		rootView.findViewById(R.id.main_item_preview).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_wallpaper).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_lock_style).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_unlock_ring).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_lock_security).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_setting).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_share).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_rate).setOnClickListener(this);
		rootView.findViewById(R.id.main_item_more).setOnClickListener(this);
	}

	private void fadeInContent() {
		WallpaperHelper.fadeIn(rootView);
	}

	@Override
	public void onClick(View v) {
		// Ids not matched by any branch are ignored, so a new menu item needs its own branch here
		// as well as a line in bindClicks.
		if (R.id.main_item_preview == v.getId()) {
			openActivity(PreviewActivity.class);
		} else if (v.getId() == R.id.main_item_wallpaper){
			openActivity(WallpaperSettingActivity.class);
		} else if (v.getId() == R.id.main_item_lock_style) {
			openActivity(LockStyleSelectActivity.class);
		} else if (v.getId() == R.id.main_item_unlock_ring) {
			openActivity(UnlockRingSelectActivity.class);
		} else if (v.getId() == R.id.main_item_lock_security) {
			openActivity(SecurityActivity.class);
		} else if (v.getId() == R.id.main_item_setting) {
			openActivity(SettingActivity.class);
		} else if (v.getId() == R.id.main_item_share) {
			//分享
			String title = getResources().getString(R.string.str_share_title);
			String content = getResources().getString(R.string.str_share_content);
			// The share text ends with this app's package name, appended directly after the
			// localized content string.
			content += getActivity().getPackageName();
			MarketUtils.share(getActivity(), title, content);
		} else if (v.getId() == R.id.main_item_rate) {
			//评价
			AppSettings.getInstance(getActivity()).markRated();
			// The rated flag is saved before the rating page is opened, so it is kept even if
			// rateApp throws.
			MarketUtils.rateApp(getActivity());
		} else if (v.getId() == R.id.main_item_more) {
			//更多免费应用
			MarketUtils.showMoreApps(getActivity(), "example_publisher");
		}
	}

	/**
	 * Builds an explicit intent for a class in this app; getActivity must be non-null, so this
	 * only works while the fragment is attached.
	 */
	private void openActivity(Class<?> clss) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), clss);
		startActivity(intent);
	}
}
