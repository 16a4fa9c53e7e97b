/*
 * Submits the faction's edited notice and declaration from the panel's two input fields. Each
 * field is sent only when it differs from the value stored on the current role's faction and is
 * not empty. Each field first goes through GameData.replaceMaskWord, and the filtered text is
 * written back into the input. Then either the returned message is shown for two seconds or the
 * text is sent to the server. The notice is handled before the declaration, so one click can send
 * both.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class NoticeSubmitListener implements ClickListener {
   final FactionPanel panel;

   NoticeSubmitListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      // Both fields must be at most 40 Java chars. Otherwise nothing is sent and a single message
      // says the text may not exceed 40 characters.
      if(this.panel.inputPublicNotice.getText().length() <= 40 && this.panel.inputDeclaration.getText().length() <= 40) {
         // The popup flag is cleared before any comparison, so it drops even when neither text
         // changed.
         this.panel.applyPopupOpen = false;
         if(!GameData.getInstance().roles[GameData.roleIndex].faction.notice.equals(this.panel.inputPublicNotice.getText())) {
            if(!CommonUtils.isNullOrEmpty(this.panel.inputPublicNotice.getText())) {
               // [0] is the filtered text, [1] a message to show instead of sending when not empty
               String[] noticeResult = GameData.replaceMaskWord(this.panel.inputPublicNotice.getText(), false);
               if(noticeResult != null && noticeResult.length >= 2) {
                  this.panel.inputPublicNotice.setText(noticeResult[0]);
                  if(!CommonUtils.isNullOrEmpty(noticeResult[1])) {
                     DialogUtil.showTimed("", noticeResult[1], (ResultCallback)null, 0, 2000L, 0, 0);
                  } else {
                     FactionPanel.sendModifyNotice(this.panel, this.panel.inputPublicNotice.getText());
                  }
               }
            }
         }

         if(!GameData.getInstance().roles[GameData.roleIndex].faction.declaration.equals(this.panel.inputDeclaration.getText())) {
            if(!CommonUtils.isNullOrEmpty(this.panel.inputDeclaration.getText())) {
               // Same filter, write-back and send-or-warn sequence as the notice above, applied to
               // the declaration.
               String[] declarationResult = GameData.replaceMaskWord(this.panel.inputDeclaration.getText(), false);
               if(declarationResult != null && declarationResult.length >= 2) {
                  this.panel.inputDeclaration.setText(declarationResult[0]);
                  if(!CommonUtils.isNullOrEmpty(declarationResult[1])) {
                     DialogUtil.showTimed("", declarationResult[1], (ResultCallback)null, 0, 2000L, 0, 0);
                  } else {
                     FactionPanel.sendModifyDeclaration(this.panel, this.panel.inputDeclaration.getText());
                  }
               }
            }

            // This early return gives the same true result as the final return.
            return true;
         }
      } else {
         DialogUtil.showMessage("提示", "公告长度不能超过40个字！", (ResultCallback)null);
      }

      return true;
   }
}
