/*
 * Async task carrying a key and value; on success it passes them to the overlay's updatePage,
 * notifies CodeExperimentManager with the value, then runs the base onSuccess.
 */
package com.dortevia.sdk.managers;

import com.dortevia.sdk.utils.promises.AsyncPromise;

class PageUpdateTask extends AsyncPromise<Object>{
	
	final ConfigManager owner;
	
	final String key, value;
	
	PageUpdateTask(ConfigManager owner, String key, String value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}
	
	@Override
	public void onSuccess() {
		// key goes in as the page URL and value as the title.
		OverlayManager.getInstance().updatePage(key, value);
		//notify CodeExperimentManager of the update
		CodeExperimentManager.getInstance().notifyExperimentUpdated(value);
		super.onSuccess();
	}
}
