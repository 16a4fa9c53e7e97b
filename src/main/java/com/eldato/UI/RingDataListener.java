/*
 * Handles network text replies. A successful act 1404 reply is parsed into the static race state
 * on GameContext (day count, per-difficulty stakes, times and reward values), and
 * GameContext.checkRaceStatus is then called.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;
import org.json.JSONObject;

class RingDataListener implements TextDataListener {
    @Override
    public void onText(int act, int result, String data) {
        try {
            DebugLog.logVerbose("联网", String.valueOf(GameContext.TAG) + "联网监听act=" + ((String) NetManager.cmdNames.get(Integer.valueOf(act))) + ",result=" + result + ",strData=" + data);
            // Act 1404 carries the hint ring data, indexed by "diff"
            if (result == 0 && act == 1404) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray jarrayAct = json.optJSONArray("1");
                    if (jarrayAct != null) {
                        // Element 1 of array "1" becomes a day count in groups of three: 7 gives
                        // (7 - 1) / 3 = 2.
                        GameContext.dayCount = (jarrayAct.getInt(1) - 1) / 3;
                    }
                    JSONArray jarray = json.optJSONArray("3");
                    // Stakes and times are cleared first, so a missing or empty "3" array leaves
                    // them null while rewardStatus keeps its earlier value.
                    GameContext.todayStakes = null;
                    GameContext.timeCache = null;
                    if (jarray != null && jarray.length() > 0) {
                        GameContext.rewardStatus = new int[3][];
                        GameContext.todayStakes = new int[3][];
                        GameContext.timeCache = new long[3];
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj = jarray.getJSONObject(i);
                            // diff indexes three-slot arrays, so it must be 0 to 2; other values
                            // throw, are caught below, and skip checkRaceStatus.
                            int diff = jobj.getInt("diff");
                            long ractime = jobj.optLong("ractime");
                            GameContext.timeCache[diff] = ractime;
                            GameContext.todayStakes[diff] = new int[2];
                            // waynum is stored zero-based: 3 becomes 2.
                            GameContext.todayStakes[diff][0] = jobj.optInt("waynum") - 1;
                            JSONArray jarray2 = jobj.optJSONArray("sprdata");
                            if (jarray2 != null) {
                                // sprdata is read in triples, keeping the first value of each; 18
                                // elements fill all six slots.
                                int len = jarray2.length() / 3;
                                GameContext.rewardStatus[diff] = new int[6];
                                for (int j = 0; j < len; j++) {
                                    GameContext.rewardStatus[diff][j] = jarray2.optInt((j * 3) + 0);
                                }
                            }
                        }
                    }
                    GameContext.checkRaceStatus();
                } catch (Exception e) {
                    DebugLog.print(String.valueOf(GameContext.TAG) + "处理提示光圈的时候报异常了");
                }
            }
        } catch (Exception e2) {
            DebugLog.print(String.valueOf(GameContext.TAG) + "处理提示光圈的时候报异常了");
        }
    }
}
