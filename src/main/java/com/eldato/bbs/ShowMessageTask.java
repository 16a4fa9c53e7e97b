/*
 * Runnable that shows its message as a toast, using the view of the adapter behind its
 * MessageForwarder as the context.
 */
package com.eldato.bbs;

class ShowMessageTask implements Runnable{

    final MessageForwarder parent;
	private final String message;

	ShowMessageTask(MessageForwarder messageForwarder, String message) {
		parent = messageForwarder;
		this.message = message;
	}

	@Override
	public void run() {
		ToastUtil.getInstance(parent.adapter.view).show(this.message);
	}
	
	
}
