/*
 * Handles confirmed text in the page-number box. A numeric page from 1 to memberPageCount becomes
 * the current page, and that faction page is requested. Other input gets a message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.ResultCallback;

class PageNumberInputListener implements TextConfirmListener {
   final FactionPanel panel;

   PageNumberInputListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public void onTextConfirmed(GLEditText input) {
      String text = input.getText();
      if(!CommonUtils.isNullOrEmpty(text)) {
         if(!CommonUtils.isNumeric(text)) {
            DialogUtil.showMessage("", "请输入纯数字", null);
         } else if(text.length() > 6) {
            DialogUtil.showMessage("提示", "超过了最大值", (ResultCallback)null);
         } else {
            int page = Integer.parseInt(text);
            if(page > 0 && page <= this.panel.memberPageCount) {
               this.panel.curPage = page;
               // Both lists are cleared before the request, so the old page is not shown while the
               // new one loads.
               this.panel.factionList = null;
               this.panel.memberItems = null;
               FactionPanel.requestFactionPage(this.panel, this.panel.curPage);
            } else {
               DialogUtil.showMessage("提示", "请输入正确的页号", null);
            }
         }

         // The box is emptied after any non-empty entry, valid or not.
         this.panel.inputPageNo.setText("");
      } else {
         DialogUtil.showMessage("提示", "页号不能为空", null);
      }
   }
}
