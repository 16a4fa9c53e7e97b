/*
 * Click handler that opens the game view's help panel with title and text from GameData. It uses
 * topic 44, or topic 22 when HelpMenuView's static mode is 41.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

// Referenced classes of package com.eldato.UI:
//            HelpMenuView

class LocateListener implements ClickListener {

    final HelpMenuView owner;

    LocateListener(HelpMenuView helpmenuview) {
        owner = helpmenuview;
    }

    @Override
    public boolean handle(Widget w) {
        int title = 44;
        if(HelpMenuView.mode == 41) {
            title = 22;
        }
        App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(title), GameData.getInstance().getHelpText(title));
        return true;
    }
}
