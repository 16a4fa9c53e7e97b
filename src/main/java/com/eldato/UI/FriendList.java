/*
 * Builds the guild member list for the chat friend panel from GameData's current role.
 * refreshVisible copies the faction member array into visible and leaves out the entry whose id
 * matches the player's own role id. countUnread counts the other members whose online flag is set.
 * Both methods read GameData.getInstance().roles[GameData.roleIndex].faction on every call, so
 * they reflect the faction as it is at that moment. The constructor creates a FriendPanel2 and
 * adds it as a child.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.GameData;

class FriendList extends ItemList {
    /**
     * -1 means no row is selected.
     */
    int selectedIndex = -1;
    boolean onlineOnly;
    FarmStatus[] visible = null;
    FarmStatus selected;
    final ChatRoomView owner;
    FriendPanel2 listView;

    public FriendList(ChatRoomView chatScreen, Context android) {
        super(android);
        this.owner = chatScreen;
        this.listView = new FriendPanel2(this, android);
        addChild(this.listView);
    }

    public void setOnlineOnly(boolean z) {
        if (this.onlineOnly != z) {
            this.onlineOnly = z;
        }
    }

    public FarmStatus getSelected() {
        return this.selected;
    }

    public boolean hasSelection() {
        return this.selected != null;
    }

    /**
     * Counts the members, other than the player, whose online flag is set. It returns 0 when there
     * is no guild leader or no member array.
     */
    public int countUnread() {
        int i;
        int i2 = 0;
        if (GameData.getInstance().hasGuildLeader() && GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
            int i3 = 0;
            while (true) {
                if ((GameData.getInstance().roles[GameData.roleIndex].faction.members != null) && i3 < GameData.getInstance().roles[GameData.roleIndex].faction.members.length) {
                    // The non-short-circuit & evaluates both sides, and a member counts only when
                    // its id differs from the role id and it is online.
                    i = (GameData.getInstance().roles[GameData.roleIndex].faction.members[i3].id != GameData.getInstance().roles[GameData.roleIndex].getRoleId()) & GameData.getInstance().roles[GameData.roleIndex].faction.members[i3].online ? i2 + 1 : i2;
                    i3++;
                    i2 = i;
                } else {
                    return i2;
                }
            }
        }
        return 0;
    }

    public void refreshVisible() {
        int i;
        // With no guild leader, visible is left as it was.
        if (GameData.getInstance().hasGuildLeader()) {
            // When the member array is missing, visible is cleared, and the search below finds no
            // self entry, so visible stays null.
            if (GameData.getInstance().roles[GameData.roleIndex].faction.members == null) {
                this.visible = null;
            }
            // Find the player's own entry in the friend list
            int i2 = 0;
            while (true) {
                if (!((GameData.getInstance().roles[GameData.roleIndex].faction.members != null) && i2 < GameData.getInstance().roles[GameData.roleIndex].faction.members.length)) {
                    i = -1;
                    break;
                }
                if (GameData.getInstance().roles[GameData.roleIndex].faction.members[i2].id == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
                    i = i2;
                    break;
                }
                i2++;
            }
            // If the player is not found (i = -1), visible keeps its previous contents.
            if (i >= 0) {
                if (GameData.getInstance().roles[GameData.roleIndex].faction.members.length > 1) {
                    // Members [A, self, B] with self at index 1 give visible [A, B], with B
                    // shifted from index 2 to index 1.
                    this.visible = new FarmStatus[(GameData.getInstance().roles[GameData.roleIndex].faction.members.length - 1)];
                    int i3 = 0;
                    while ((GameData.getInstance().roles[GameData.roleIndex].faction.members != null) && i3 < GameData.getInstance().roles[GameData.roleIndex].faction.members.length) {
                        if (i3 < i) {
                            this.visible[i3] = GameData.getInstance().roles[GameData.roleIndex].faction.members[i3];
                        } else if (i3 > i) {
                            this.visible[i3 - 1] = GameData.getInstance().roles[GameData.roleIndex].faction.members[i3];
                        }
                        i3++;
                    }
                    return;
                }
                // A faction whose only member is the player yields null rather than an empty
                // array.
                this.visible = null;
            }
        }
    }
}
