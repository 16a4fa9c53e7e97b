package com.eldato.XianMo_OL;

import com.eldato.UI.FriendNoticeMenu;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.util.Tools;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Holds notices as type 1 and requests as type 2. Each list is null until its first message or
 * after a clear.
 */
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
     * Adds a notice or request, reviving an equal existing entry instead of duplicating it, then
     * re-sorts the list.
     */
    private void addMessage(MenuEntry paramMenuEntry, int paramInt) {
        if (paramInt == 1) {
            if (this.notices == null) this.notices = new Vector();
            // The same object already listed is ignored outright; its running flag and start time
            // stay as they are.
            if ((paramMenuEntry == null) || (this.notices.contains(paramMenuEntry))) return;
            MenuEntry localObject = null;
            for (int j = 0; (this.notices != null) && (j < this.notices.size()); j++) {
                MenuEntry entry = (MenuEntry) this.notices.elementAt(j);
                if (entry == null) continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入通知,act=" + entry.label.equals(paramMenuEntry.label));
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入通知,jsonObject=" + entry.text.equals(paramMenuEntry.text));
                // Notices match on equal label and text. A match is revived with the new start
                // time and plays no sound.
                if ((!entry.label.equals(paramMenuEntry.label)) || (!entry.text.equals(paramMenuEntry.text))) continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入通知,有相同的");
                localObject = entry;
                break;
            }
            if (localObject == null) {
                this.notices.add(0, paramMenuEntry);
                paramMenuEntry.running = true;
                // With debugFlagB set, the chat flag is raised instead of playing the sound.
                if (!CityScene.debugFlagB) {
                    App.getInstance().playSound(GameData.newMessageSound, 100, 1);
                } else {
                    CityScene.chatActive = true;
                }
            } else {
                localObject.running = true;
                localObject.finished = false;
                localObject.startTime = paramMenuEntry.startTime;
            }
            IconButton localIconButton = FunctionMenu.obtain(App.getInstance().getAppContext()).findFunction(51);
            if (localIconButton != null) {
                localIconButton.unlocked = true;
                FunctionMenu.getInstance().setFunctionLocked(51, true);
            }
            // The notice tab is selected only when no request is still running, so pending
            // requests keep their tab in front.
            int k = 0;
            for (int m = 0; (this.requests != null) && (m < this.requests.size()); m++) {
                MenuEntry request = (MenuEntry) this.requests.elementAt(m);
                if ((request == null) || (!request.running)) continue;
                k = 1;
                break;
            }
            if (k == 0)
                FriendNoticeMenu.setTabMode(1);
            if (this.notices.size() > 0) {
                // Re-sorts via an array because shellSort works on arrays. The open menu (scene
                // 51) is refreshed afterwards.
                MenuEntry[] arrayOfMenuEntry = new MenuEntry[this.notices.size()];
                this.notices.copyInto(arrayOfMenuEntry);
                this.notices.removeAllElements();
                Tools.shellSort(arrayOfMenuEntry, 0);
                for (int n = 0; (arrayOfMenuEntry != null) && (n < arrayOfMenuEntry.length); n++) {
                    this.notices.addElement(arrayOfMenuEntry[n]);
                }
                if (FunctionMenu.sceneId == 51)
                    FriendNoticeMenu.refreshNotices();
            }
        } else if (paramInt == 2) {
            if (this.requests == null) this.requests = new Vector();
            if ((paramMenuEntry == null) || (this.requests.contains(paramMenuEntry))) return;
            MenuEntry localObject = null;
            for (int i = 0; (this.requests != null) && (i < this.requests.size()); i++) {
                MenuEntry entry = (MenuEntry) this.requests.elementAt(i);
                if (entry == null) continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入请求,act=" + (entry.count == paramMenuEntry.count));
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入请求,jsonObject=" + entry.data.toString().equals(paramMenuEntry.data.toString()));
                // Requests match on equal count and equal JSON text.
                if ((entry.count != paramMenuEntry.count) || (!entry.data.toString().equals(paramMenuEntry.data.toString())))
                    continue;
                DebugLog.logDebugCall(TAG, "addMyMessage", "加入请求,有相同的");
                localObject = entry;
                break;
            }
            if (localObject == null) {
                this.requests.add(0, paramMenuEntry);
                paramMenuEntry.running = true;
                if (!CityScene.debugFlagB) {
                    App.getInstance().playSound(GameData.newMessageSound, 100, 1);
                } else {
                    CityScene.chatActive = true;
                }
            } else {
                localObject.running = true;
                localObject.finished = false;
                localObject.startTime = paramMenuEntry.startTime;
            }
            IconButton localIconButton = FunctionMenu.obtain(App.getInstance().getAppContext()).findFunction(51);
            if (localIconButton != null) {
                localIconButton.unlocked = true;
                FunctionMenu.getInstance().setFunctionLocked(51, true);
            }
            // A request always switches the menu to the request tab.
            FriendNoticeMenu.setTabMode(2);
            if (this.requests.size() > 0) {
                MenuEntry[] arrayOfMenuEntry = new MenuEntry[this.requests.size()];
                this.requests.copyInto(arrayOfMenuEntry);
                this.requests.removeAllElements();
                Tools.shellSort(arrayOfMenuEntry, 0);
                for (int i1 = 0; (arrayOfMenuEntry != null) && (i1 < arrayOfMenuEntry.length); i1++) {
                    this.requests.addElement(arrayOfMenuEntry[i1]);
                }
                if (FunctionMenu.sceneId == 51)
                    FriendNoticeMenu.refreshRequests();
            }
        }
    }

    /**
     * paramJSONObject must be non-null because it is logged first. The start time is server time.
     */
    public MenuEntry addRequest(int paramInt, JSONObject paramJSONObject) {
        DebugLog.logDebugCall(TAG, "addRequest", "加入请求,act=" + paramInt + ",jsonObject=" + paramJSONObject.toString());
        MenuEntry localMenuEntry = new MenuEntry(NoticeCenter.getInstance());
        localMenuEntry.count = paramInt;
        localMenuEntry.startTime = GameData.getServerTime();
        localMenuEntry.data = paramJSONObject;
        NoticeCenter.getInstance().addMessage(localMenuEntry, 2);
        DebugLog.logVerbose(TAG, "myMessage对象：" + localMenuEntry.toString());
        return localMenuEntry;
    }

    /**
     * Only types 1 and 2 are cleared; other values do nothing.
     */
    public void clearType(int paramInt) {
        if (paramInt == 1)
            this.notices = null;
        else if (paramInt == 2)
            this.requests = null;
    }

    public void removeMessage(MenuEntry paramMenuEntry, int paramInt) {
        if (paramInt == 1) {
            if (this.notices != null)
                this.notices.remove(paramMenuEntry);
        } else if ((paramInt == 2) &&
                (this.requests != null))
            this.requests.remove(paramMenuEntry);
    }

    public void addNotice(String paramString1, String paramString2, int paramInt, long paramLong) {
        addNotice(paramString1, paramString2, paramInt, paramLong, 0);
    }

    /**
     * Level defaults to 0 here, tip and listener to null.
     */
    public void addNotice(String paramString1, String paramString2, int paramInt1, long paramLong, int paramInt2) {
        addNotice(paramString1, paramString2, paramInt1, paramLong, paramInt2, null, null);
    }

    public void addNotice(String paramString1, String paramString2, int paramInt1, long paramLong, int paramInt2, String paramString3, ResultCallback paramResultCallback) {
        DebugLog.logDebugCall(TAG, "addNotice", "加入通知,title=" + paramString1 + ",note=" + paramString2 + ",num_module=" + paramInt1);
        MenuEntry localMenuEntry;
        if (paramString3 == null)
            localMenuEntry = new MenuEntry(NoticeCenter.getInstance());
        else {
            localMenuEntry = new MenuEntry(NoticeCenter.getInstance(), paramString3);
        }
        localMenuEntry.label = paramString1;
        localMenuEntry.text = paramString2;
        localMenuEntry.startTime = paramLong;
        localMenuEntry.rank = paramInt1;
        localMenuEntry.level = paramInt2;
        localMenuEntry.tip = paramString3;
        localMenuEntry.listener = paramResultCallback;
        NoticeCenter.getInstance().addMessage(localMenuEntry, 1);
    }

    /**
     * Sets an icon path; level stays 0 and no listener is attached.
     */
    public void addNotice(String paramString1, String paramString2, int paramInt, long paramLong, String paramString3) {
        DebugLog.logDebugCall(TAG, "addNotice", "加入通知,title=" + paramString1 + ",note=" + paramString2 + ",num_module=" + paramInt);
        MenuEntry localMenuEntry = new MenuEntry(NoticeCenter.getInstance());
        localMenuEntry.label = paramString1;
        localMenuEntry.text = paramString2;
        localMenuEntry.startTime = paramLong;
        localMenuEntry.rank = paramInt;
        localMenuEntry.iconPath = paramString3;
        NoticeCenter.getInstance().addMessage(localMenuEntry, 1);
    }

    /**
     * May return null: for any type other than 1 or 2, or before anything was added, or after a
     * clear.
     */
    public Vector getMessages(int paramInt) {
        Vector localVector = null;
        if (paramInt == 1)
            localVector = this.notices;
        else if (paramInt == 2) {
            localVector = this.requests;
        }
        return localVector;
    }

    public void clearAll() {
        this.notices = null;
        this.requests = null;
    }
}
