/*
 * When a result arrives, shows the owning scene's action widget again if it exists; the id and
 * data are ignored.
 */
package com.eldato.XianMo_OL;

class ChatCallback implements ResultCallback {
    final HttpResultListener listener;

    ChatCallback(HttpResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int id, String data) {
        if (listener.owner.actionWidget != null) {
            listener.owner.actionWidget.setVisible(true);
        }
    }
}
