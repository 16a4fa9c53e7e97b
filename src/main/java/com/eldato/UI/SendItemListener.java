/*
 * Click handler that shows, on App's game view, the help title and text that GameData holds under
 * help id 11.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class SendItemListener implements ClickListener {
    final SecretShop owner;

    SendItemListener(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget sender) {
        App.getInstance().getGameView()
                .showHelp(
                        GameData.getInstance().getHelpTitle(11),
                        GameData.getInstance().getHelpText(11));
        return true;
    }
}
