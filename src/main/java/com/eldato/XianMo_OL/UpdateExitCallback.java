/*
 * Shuts the app down when its result fires; the prompt it is built with is not kept.
 */
package com.eldato.XianMo_OL;

class UpdateExitCallback
        implements ResultCallback {
    UpdateExitCallback(UpdateRequiredPrompt prompt) {
    }

    @Override
    public void onResult(int code, String message) {
        App.getInstance().shutdown();
    }
}
