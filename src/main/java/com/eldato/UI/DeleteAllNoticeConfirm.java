/*
 * Confirmation callback that clears notices of type 1 from the notice center and empties the
 * panel's notice list. It also drops the detail label and selectedNotice, so no removed row stays
 * selected.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class DeleteAllNoticeConfirm implements ResultCallback
{
    final DeleteAllNoticeClick click;
    
    DeleteAllNoticeConfirm( final DeleteAllNoticeClick click) {
        this.click = click;
    }
    
    @Override
    public void onResult(final int id, final String tag) {
        NoticeCenter.getInstance().clearType(1);
        this.click.panel.noticeList.clearChildren();
        this.click.panel.detailLabel = null;
        this.click.panel.selectedNotice = null;
    }
}
