/*
 * Dialog button handler whose click only dismisses the dialog it belongs to, leaving the
 * NewsCenterView open.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

//关闭对话框
class DialogDismissListener implements DialogInterface.OnClickListener {
    final NewsCenterView view;

    DialogDismissListener(NewsCenterView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
