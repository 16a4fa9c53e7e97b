/*
 * Closes the player detail dialog only when it is open, uiState is 14 and the view is in
 * stateMain, hiding its buttons, clearing selection and busy, and returning uiState to 10.
 */
package com.eldato.UI;

class CloseJjcPlayerInfo implements ClickListener
{
	final MapEvent owner;
	CloseJjcPlayerInfo(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		if(owner.detailDialog!=null && owner.uiState==14 && owner.state==MapEvent.stateMain)
		{
			owner.extraButton.setVisible(false);
			owner.selectedBoxIndex=-1;
			owner.detailDialog.close();
			owner.detailDialog=null;
			owner.busy=false;
			if(owner.addFriendButton!=null)
			{
				owner.addFriendButton.setVisible(false);
			}
			owner.uiState=10;
		}
		return true;
	}
}
