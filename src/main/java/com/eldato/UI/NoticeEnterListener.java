/*
 * Handles the enter button of the notice detail panel according to the selected entry's rank. A
 * sub-id table from FunctionMenu only shows a message. Otherwise most ranks close the menu and
 * open a scene or function, while rank 62 opens a link or a content activity described by JSON.
 */
package com.eldato.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MainActivity;
import com.eldato.bbs.XianmoBBSContentActivity;

import org.json.JSONObject;

class NoticeEnterListener implements ClickListener {
    final FriendNoticeMenu menu;

    NoticeEnterListener(FriendNoticeMenu menu1) {
        menu = menu1;
    }

    @Override
    public boolean handle(Widget view) {
        if (menu.selectedNotice != null
                && menu.selectedNotice.friendInfo != null) {
            // Ranks of zero or less do nothing.
            int nRank = (menu.selectedNotice.friendInfo.rank);
            if (nRank > 0) {
                int nvel = menu.selectedNotice.friendInfo.level;
                int[][] nRank2 = FunctionMenu.getInstance()
                        .getFunctionSubIds(nRank);
                if (nRank2 == null) {
                    if (nRank == 18) {
                        FriendNoticeMenu.instance.close();
                        // The boss scene level is at least 3; a city at level 1 enters level 3,
                        // and a city at level 5 enters level 5.
                        int level = 3;
                        if (CityScene.getInstance().cityInfo.getLevel() >= 3) {
                            level = CityScene.getInstance().cityInfo.getLevel();
                        }
                        CityScene.getInstance().enterBossScene(level, 0);
                    } else if (nRank == 62) {
                        // iconPath holds JSON text with tid, fid, title and url. Rank 62 leaves
                        // the menu open, and a parse failure is printed and ignored.
                        String mDatas = menu.selectedNotice.friendInfo.iconPath;
                        try {
                            JSONObject obj = new JSONObject(mDatas);
                            int tid = obj.optInt("tid");
                            int fid = obj.optInt("fid");
                            String title1 = obj.optString("title");
                            String url1 = obj.optString("url");
                            // Missing ids read as 0, so only a url is needed for the link case,
                            // which is opened with ACTION_VIEW after removing the marker text.
                            if (tid == 0 && fid == 0) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url1
                                        .trim()
                                        .replaceAll("/wap/out?url=",
                                                "")
                                        .replace("/wap/out?url=", "")
                                        .trim());
                                intent.setData(content_url);
                                MainActivity.instance.startActivity(intent);
                            } else {
                                // Otherwise the content activity is started for a result with
                                // request code 7, receiving both ids, a "from" value of 5, the
                                // title and the session key under two names.
                                Intent intent = new Intent();
                                intent.setClass(App.getInstance().getActivity(),
                                        XianmoBBSContentActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("tid", tid);
                                bundle.putInt("fid", fid);
                                bundle.putInt("from", 5);
                                bundle.putString("title", title1);
                                bundle.putString("username", GameData.sessionKey);
                                bundle.putString("sessionid", GameData.sessionKey);
                                intent.putExtras(bundle);
                                App.getInstance().getActivity()
                                        .startActivityForResult(intent, 7);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        FriendNoticeMenu.instance.close();
                        if (nRank == 3 || nRank == 4) {
                            FunctionMenu.getInstance().openFunction(nRank, null);
                        } else if (nRank == 46) {
                            CityScene.getInstance().openUI(nRank, 0, nvel);
                        } else {
                            CityScene.getInstance().isAvailable(nRank, 0);
                        }
                    }
                } else if (nRank2.length > 0 && nRank2[0].length >= 2
                        && nRank2[0][0] == 1) {
                    DialogUtil.showMessage("提示",
                            "该功能" + nRank2[0][1] + "级开启", null);
                } else {
                    DialogUtil.showMessage("提示", "该功能暂未开启", null);
                }
            }
        }
        return true;
    }
}
