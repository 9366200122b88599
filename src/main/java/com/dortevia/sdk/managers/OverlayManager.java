package com.dortevia.sdk.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

public class OverlayManager {
	/**
	 * This class controls the overlay that shows easy debugging information.
	 */

	private boolean pendingShow = false;
	
	public void setPendingShow(boolean pendingShow) {
		this.pendingShow = pendingShow;
	}
	
	//Static holder for the OverlayManager
	private static final OverlayManager instance = new OverlayManager();

	public static OverlayManager getInstance() {
		return instance;
	}
	
	private OverlayManager() {
	}
	
	ViewGroup container = null;
	
	public void setContainer(ViewGroup toSet) {
		container = toSet;
		
		if (pendingShow) {
			show();
		} else {
			hide();
		}
	}
	
	String url, title;

	/**
	 * Updates the page for the overlay. Only auctually updates as a result of a
	 * change in page.
	 */
	public void updatePage(final String pageUrl, final String pageTitle) {
		if (ConfigManager.getInstance().isDebugMode()) {
			if (!TextUtils.equals(pageUrl, url) || !TextUtils.equals(pageTitle, title)) {
				// Only refresh if its a new page.
				title = pageTitle;
				url = pageUrl;
				refreshPage();
			}

			/*
			 * Call show again, essentially no-op if already visible.
			 */
			show();
		}
	}

	public final void refreshPage() {
		ConfigManager.getInstance().getCurrentActivity()
				.runOnUiThread(new OverlayTextUpdater(this));
	}
	
	/**
	 * To be called from OverlayManager
	 */
	@SuppressLint("NewApi")
	public void show() {
		if (ConfigManager.getInstance().isDebugMode()) {
			ConfigManager.getInstance().getCurrentActivity()
					.runOnUiThread(new OverlayBuilder(this));
			pendingShow = true;
		}
	}
	
	public void hide() {
		ConfigManager.getInstance().getCurrentActivity()
				.runOnUiThread(new OverlayHider(this));
	}
	
	public int getStatusBarHeight(Context context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier(StringCipher.decrypt(""), StringCipher.decrypt(""), StringCipher.decrypt(""));
        if (resourceId > 0){
               result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
	}
}
