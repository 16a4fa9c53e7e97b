/*
 * Click listener for the stage menu's close button.
 */
package com.eldato.UI;

class MenuCloseListener implements ClickListener{
final StageSelectMenu owner;

MenuCloseListener( StageSelectMenu owner){
    this.owner=owner;
}

        @Override
        public boolean handle(Widget sender) {
            // Closes the current singleton rather than the stored owner, and does nothing once
            // close has cleared it.
            if(StageSelectMenu.instance !=null) {
                StageSelectMenu.instance.close();
            }
            return true;
        }
    };
