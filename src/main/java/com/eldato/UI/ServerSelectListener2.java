/*
 * Click handler for a large server entry: stores its id, name and tag (info[0], info[1], info[8])
 * in GameData, keeps its info as the login screen's selection and calls selectUser with the id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

class ServerSelectListener2
  implements ClickListener
{
  final ServerItemWidget widget;

  ServerSelectListener2(ServerItemWidget widget)
  {
    this.widget = widget;
  }

  @Override
  public boolean handle(Widget sender)
  {
    int i = GameData.serverId = Tools.parseInt(this.widget.info[0]);
    GameData.serverName = this.widget.info[1];
    GameData.serverTag = this.widget.info[8];
    this.widget.loginScreen.selectedServerInfo = this.widget.info;
    this.widget.loginScreen.selectUser(i);
    return true;
  }
}
