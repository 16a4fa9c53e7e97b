/*
 * Dialog button handler that dismisses the dialog, calls BbsUtils.finishAllActivities, and then
 * finishes the NewsCenterView it was built with.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

//点击退出
class ExitDialogListener implements DialogInterface.OnClickListener {
    final NewsCenterView view;

    ExitDialogListener(NewsCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        BbsUtils.finishAllActivities();
        view.finish();
    }
}
