/*
 * Network callback for AccountMenu.sendTaskRequest. A successful 704 reply applies
 * menu.selectedItem through useItem, and busy is cleared on every return path so touches reach the
 * menu again.
 */
package com.eldato.UI;

class TaskResponseHandler implements com.eldato.XianMo_OL.TextDataListener {
    final AccountMenu menu;

    TaskResponseHandler(AccountMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onText(int act, int responseCode, String strData) {
        com.eldato.XianMo_OL.DebugLog.logVerbose("", "act =" + ((String) com.eldato.XianMo_OL.NetManager.cmdNames.get(Integer.valueOf(act))) + ",result =" + responseCode + ",strData =" + strData);
        if (responseCode == 0) {
            if (704 == act) {
                menu.useItem(menu.selectedItem);
            }
        } else if (com.eldato.XianMo_OL.CityScene.getInstance() != null && com.eldato.XianMo_OL.CityScene.getInstance().handleNetworkError(strData)) {
            menu.busy = false;
            return;
        }
        menu.busy = false;
    }
}
