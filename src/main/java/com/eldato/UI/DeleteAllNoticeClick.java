/*
 * Click handler for the delete-all button: when the panel's notice list has children it asks for
 * confirmation and hands the answer to DeleteAllNoticeConfirm, otherwise it shows a plain message.
 */
package com.eldato.UI;

class DeleteAllNoticeClick implements ClickListener
{
    final FriendNoticeMenu panel;
    
    DeleteAllNoticeClick( final FriendNoticeMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public boolean handle(final Widget w) {
        // A null list is treated the same as an empty one.
        if (this.panel.noticeList != null && this.panel.noticeList.getChildCount() > 0) {
            DialogUtil.showConfirm("\u63d0\u793a", "\u786e\u5b9a\u4e00\u952e\u5220\u9664\u6240\u6709\u901a\u77e5\u5417\uff1f", new DeleteAllNoticeConfirm(this), null);
        }
        else {
            DialogUtil.showMessage("\u63d0\u793a", "\u65e0\u901a\u77e5\u5220\u9664", null);
        }
        return true;
    }
}
