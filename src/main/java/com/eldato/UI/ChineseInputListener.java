/*
 * Shows a warning, without changing the field, when the confirmed text holds characters that
 * hasWideChar reports; the message forbids Chinese.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class ChineseInputListener implements TextConfirmListener {
   ChineseInputListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onTextConfirmed(GLEditText input) {
      String text = input.getText();
      if(CommonUtils.hasWideChar(text)) {
         DialogUtil.showMessage("", "不能有中文", null);
      }

   }

   final VipPayView owner;
}
