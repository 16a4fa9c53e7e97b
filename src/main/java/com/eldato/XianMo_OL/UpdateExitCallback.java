package com.eldato.XianMo_OL;

class UpdateExitCallback
        implements ResultCallback {
    UpdateExitCallback(UpdateRequiredPrompt paramUpdateRequiredPrompt) {
    }

    @Override
    public void onResult(int paramInt, String paramString) {
        App.getInstance().shutdown();
    }
}
