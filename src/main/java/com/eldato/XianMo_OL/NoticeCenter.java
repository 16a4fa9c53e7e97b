/*
 * A lazily created singleton holding two message lists, notices (type 1) and requests (type 2),
 * shown by the friend notice menu. The public add methods build a MenuEntry and pass it to
 * addMessage. addMessage either refreshes a matching entry or inserts the new one, unlocks
 * function 51, picks the menu tab, re-sorts the list and refreshes the menu if scene 51 is open.
 * The clear methods set the lists to null, and the next add creates them again.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FriendNoticeMenu;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.util.Tools;

import java.util.Vector;

import org.json.JSONObject;

public class NoticeCenter {
    private static NoticeCenter instance;
    private static final String TAG = NoticeCenter.class.getSimpleName() + " ";

    public static NoticeCenter getInstance() {
        if (instance == null)
            instance = new NoticeCenter();
        return instance;
    }

    private Vector notices;
    private Vector requests;

    /**
     * Any type other than 1 or 2 is ignored.
     */
    private void addMessage(MenuEntry message, int type) {
        if (type == 1) {
            // The list is created before the null check, so even a null message leaves an empty
            // list behind.
            if (this.notices == null) this.notices = new Vector();
            // An instance that is already in the list is ignored outright: no refresh, sound or
            // re-sort.
            if ((message == null) || (this.notices.contains(message))) return;
            MenuEntry existing = null;
            for (int j = 0; (this.notices != null) && (j < this.notices.size()); j++) {
                MenuEntry entry = (MenuEntry) this.notices.elementAt(j);
                if (entry == null) continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入通知,act=" + entry.label.equals(message.label));
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入通知,jsonObject=" + entry.text.equals(message.text));
                // Notices count as the same when both label and text are equal.
                if ((!entry.label.equals(message.label)) || (!entry.text.equals(message.text))) continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入通知,有相同的");
                existing = entry;
                break;
            }
            if (existing == null) {
                // A new entry goes to the front and is marked running. The sound plays unless
                // debugFlagB is set, in which case chatActive is set instead.
                this.notices.add(0, message);
                message.running = true;
                if (!CityScene.debugFlagB) {
                    App.getInstance().playSound(GameData.newMessageSound, 100, 1);
                } else {
                    CityScene.chatActive = true;
                }
            } else {
                // A duplicate revives the stored entry and gives it the new start time; the
                // incoming entry is discarded.
                existing.running = true;
                existing.finished = false;
                existing.startTime = message.startTime;
            }
            IconButton noticeButton = FunctionMenu.obtain(App.getInstance().getAppContext()).findFunction(51);
            if (noticeButton != null) {
                noticeButton.unlocked = true;
                FunctionMenu.getInstance().setFunctionLocked(51, true);
            }
            int requestRunning = 0;
            for (int m = 0; (this.requests != null) && (m < this.requests.size()); m++) {
                MenuEntry request = (MenuEntry) this.requests.elementAt(m);
                if ((request == null) || (!request.running)) continue;
                requestRunning = 1;
                break;
            }
            // The notice tab is chosen only when no request is running, so a pending request keeps
            // its tab in front.
            if (requestRunning == 0)
                FriendNoticeMenu.setTabMode(1);
            if (this.notices.size() > 0) {
                // Front insertion is only temporary: the list is rebuilt in whatever order
                // Tools.shellSort gives in mode 0.
                MenuEntry[] sorted = new MenuEntry[this.notices.size()];
                this.notices.copyInto(sorted);
                this.notices.removeAllElements();
                Tools.shellSort(sorted, 0);
                for (int n = 0; (sorted != null) && (n < sorted.length); n++) {
                    this.notices.addElement(sorted[n]);
                }
                if (FunctionMenu.sceneId == 51)
                    FriendNoticeMenu.refreshNotices();
            }
        } else if (type == 2) {
            if (this.requests == null) this.requests = new Vector();
            if ((message == null) || (this.requests.contains(message))) return;
            MenuEntry existing = null;
            for (int i = 0; (this.requests != null) && (i < this.requests.size()); i++) {
                MenuEntry entry = (MenuEntry) this.requests.elementAt(i);
                if (entry == null) continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入请求,act=" + (entry.count == message.count));
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入请求,jsonObject=" + entry.data.toString().equals(message.data.toString()));
                // Requests count as the same when their count matches and their data has the same
                // JSON text.
                if ((entry.count != message.count) || (!entry.data.toString().equals(message.data.toString())))
                    continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入请求,有相同的");
                existing = entry;
                break;
            }
            if (existing == null) {
                this.requests.add(0, message);
                message.running = true;
                if (!CityScene.debugFlagB) {
                    App.getInstance().playSound(GameData.newMessageSound, 100, 1);
                } else {
                    CityScene.chatActive = true;
                }
            } else {
                existing.running = true;
                existing.finished = false;
                existing.startTime = message.startTime;
            }
            IconButton noticeButton = FunctionMenu.obtain(App.getInstance().getAppContext()).findFunction(51);
            if (noticeButton != null) {
                noticeButton.unlocked = true;
                FunctionMenu.getInstance().setFunctionLocked(51, true);
            }
            // Unlike notices, a request always switches the menu to tab 2.
            FriendNoticeMenu.setTabMode(2);
            if (this.requests.size() > 0) {
                MenuEntry[] sorted = new MenuEntry[this.requests.size()];
                this.requests.copyInto(sorted);
                this.requests.removeAllElements();
                Tools.shellSort(sorted, 0);
                for (int n = 0; (sorted != null) && (n < sorted.length); n++) {
                    this.requests.addElement(sorted[n]);
                }
                if (FunctionMenu.sceneId == 51)
                    FriendNoticeMenu.refreshRequests();
            }
        }
    }

    /**
     * data must be non-null because it is logged first. The start time is server time.
     */
    public MenuEntry addRequest(int action, JSONObject data) {
        DebugLog.logDebugCall(TAG, "addRequest", "加入请求,act=" + action + ",jsonObject=" + data.toString());
        // The returned entry may not be the stored one: when a matching request already exists,
        // addMessage refreshes that one and drops this entry.
        MenuEntry entry = new MenuEntry(NoticeCenter.getInstance());
        entry.count = action;
        entry.startTime = GameData.getServerTime();
        entry.data = data;
        NoticeCenter.getInstance().addMessage(entry, 2);
        DebugLog.logVerbose(TAG, "myMessage对象：" + entry.toString());
        return entry;
    }

    public void clearType(int type) {
        // Setting null rather than emptying means getMessages returns null until the next add.
        if (type == 1)
            this.notices = null;
        else if (type == 2)
            this.requests = null;
    }

    public void removeMessage(MenuEntry message, int type) {
        if (type == 1) {
            // Vector.remove drops the first element equal to the message; a missing list or
            // message is a no-op.
            if (this.notices != null)
                this.notices.remove(message);
        } else if ((type == 2) &&
                (this.requests != null))
            this.requests.remove(message);
    }

    public void addNotice(String title, String note, int module, long startTime) {
        // Defaults level to 0 and leaves tip and listener null.
        addNotice(title, note, module, startTime, 0);
    }

    public void addNotice(String title, String note, int module, long startTime, int level) {
        addNotice(title, note, module, startTime, level, null, null);
    }

    public void addNotice(String title, String note, int module, long startTime, int level, String tip, ResultCallback listener) {
        DebugLog.logDebugCall(TAG, "addNotice", "加入通知,title=" + title + ",note=" + note + ",num_module=" + module);
        MenuEntry entry;
        // A tip picks the two-argument MenuEntry constructor and is also stored on the entry. If a
        // notice with the same label and text exists, the new level, tip and listener are lost.
        if (tip == null)
            entry = new MenuEntry(NoticeCenter.getInstance());
        else {
            entry = new MenuEntry(NoticeCenter.getInstance(), tip);
        }
        entry.label = title;
        entry.text = note;
        entry.startTime = startTime;
        entry.rank = module;
        entry.level = level;
        entry.tip = tip;
        entry.listener = listener;
        NoticeCenter.getInstance().addMessage(entry, 1);
    }

    public void addNotice(String title, String note, int module, long startTime, String iconPath) {
        DebugLog.logDebugCall(TAG, "addNotice", "加入通知,title=" + title + ",note=" + note + ",num_module=" + module);
        // The icon variant leaves level, tip and listener at the MenuEntry defaults.
        MenuEntry entry = new MenuEntry(NoticeCenter.getInstance());
        entry.label = title;
        entry.text = note;
        entry.startTime = startTime;
        entry.rank = module;
        entry.iconPath = iconPath;
        NoticeCenter.getInstance().addMessage(entry, 1);
    }

    public Vector getMessages(int type) {
        // Returns the live Vector, not a copy. Types other than 1 or 2, or a list not yet created,
        // give null.
        Vector messages = null;
        if (type == 1)
            messages = this.notices;
        else if (type == 2) {
            messages = this.requests;
        }
        return messages;
    }

    public void clearAll() {
        this.notices = null;
        this.requests = null;
    }
}
