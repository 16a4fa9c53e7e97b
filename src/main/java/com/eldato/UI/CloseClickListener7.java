/*
 * Click handler that closes its skill upgrade view and always reports the click handled.
 */
package com.eldato.UI;

class CloseClickListener7
  implements ClickListener
{
  CloseClickListener7(SkillUpgradeView owner)
  {
    this.owner = owner;
  }
  
  final SkillUpgradeView owner;
  
  @Override
  public boolean handle(Widget sender) {
    owner.close();
    return true;
  }
}
