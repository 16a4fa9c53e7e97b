/*
 * Status callback given to each HtmlImageGetter; for status 5 it wraps the message in a
 * ShowMessageTask, and other statuses are ignored.
 */
package com.eldato.bbs;

class MessageForwarder implements StatusCallback {
	final PostAdapter adapter;

	MessageForwarder(PostAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onStatus(int status, String message) {
		if (status == 5) {
		    new ShowMessageTask(this, message);
		}
	}

}
