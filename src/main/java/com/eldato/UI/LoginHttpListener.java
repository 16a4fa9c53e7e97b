/*
 * Handles every HTTP reply that the login screen receives and turns it into changes to that
 * screen, to shared GameData and static LoginScreen state, and into dialogs. onText is called with
 * a request code, a result code and the reply text, and it dispatches on both. Update checks
 * compare files already in the update directory against server sizes and store the findings as
 * string rows that later download steps read. Account, server-list and role replies chain into the
 * next request or screen. On every path that does not return early, LoginScreen.isSending is
 * cleared when the reply has been handled.
 */
package com.eldato.UI;

import android.os.Environment;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.util.Tools;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginHttpListener
  implements TextDataListener
{
  /**
   * Screen whose fields this listener reads and writes; all update, resource, server and input
   * state is kept there rather than here.
   */
  final LoginScreen loginPage;

  LoginHttpListener(LoginScreen loginScreen)
  {
    this.loginPage = loginScreen;
  }

  /**
   * Rejects names that would land outside baseDir, comparing canonical paths so that "..", "." and
   * symlinks are resolved first. For example, "../x.apk" under "/sd/game/update" resolves to
   * "/sd/game/x.apk" and throws. The check is done on canonical forms, but the returned string
   * joins the uncanonicalised baseDir and name, so callers get the path in the form they passed
   * in.
   */
  private static String resolveInside(String baseDir, String name) throws IOException
  {
    String basePath = new File(baseDir).getCanonicalPath();
    String targetPath = new File(baseDir, name).getCanonicalPath();
    // Adding the separator keeps a sibling such as "/sd/update2/a" from passing as inside
    // "/sd/update" on a plain prefix match.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!targetPath.startsWith(prefix))
      throw new IOException("invalid file name: " + name);
    // The IOException above is not handled here; it reaches the catch at the end of onText, which
    // clears the loading and sending flags without showing a dialog.
    return baseDir + "/" + name;
  }

  /**
   * A result of 0 means the request succeeded and act selects how strData is parsed. A result of 1
   * means strData carries a message to show or match. Any other value is treated as a connection
   * failure.
   */
  @Override
  public void onText(int act, int result, String strData)
  {
    try
    {
      DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + strData);
      String[] serverInfo;
      int patchState;
      JSONObject updateObj;
      // The three locals above are declared once for the whole method; serverInfo and patchState
      // are only ever given values inside the branches that use them.
      if (result == 0)
      {
        DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "联网成功");
        if (act == 101)
        {
          // Cleared first so that a "[]" reply, meaning no update, leaves no stale version info
          // behind.
          this.loginPage.newVersionNames = null;
          if (!strData.equals("[]"))
          {
            DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "strData=" + strData);
            updateObj = new JSONObject(strData);
            int updatetype = updateObj.optInt("updatetype");
            String ver = updateObj.optString("ver");
            String downpath = updateObj.optString("downpath");
            long apkfilesize = updateObj.optLong("apkfilesize");
            int mustupdate = updateObj.optInt("mustupdate");
            String patchdownpath = updateObj.optString("patchdownpath");
            // Type 1 downloads the whole APK. Type 2 downloads a patch and builds the APK from the
            // current one. Any other updatetype leaves newVersionNames null and only clears
            // isLoading.
            if (updatetype == 1)
            {
              DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "直接下载apk");
              String apkfilename = updateObj.optString("apkfilename");
              String filePath = resolveInside(Tools.getBasePath() + "/update", apkfilename);
              File file = new File(filePath);
              long curFileSize = 0L;
              // 0 = already complete, 1 = partially downloaded, 2 = download from scratch
              int apkState;
              if (file.exists())
              {
                if (file.length() == apkfilesize)
                {
                  apkState = 0;
                }
                else if (file.length() < apkfilesize)
                {
                  apkState = 1;
                  curFileSize = apkfilesize - file.length();
                }
                else
                {
                  apkState = 2;
                  curFileSize = apkfilesize;
                }
              }
              else
              {
                apkState = 2;
                curFileSize = apkfilesize;
              }
              // Row layout read by later download code: version, local path, download URL, full
              // size, mustupdate flag, file state, a "0" slot, bytes still to fetch, update type.
              // Patch updates add patch path, patch size and patch URL at indexes 9 to 11.
              this.loginPage.newVersionNames = new String[] { ver, filePath, downpath, new StringBuilder(String.valueOf(apkfilesize)).toString(), new StringBuilder(String.valueOf(mustupdate)).toString(), new StringBuilder(String.valueOf(apkState)).toString(), "0", "" + curFileSize, new StringBuilder(String.valueOf(updatetype)).toString() };
              DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "直接下载apk_客户端程序版本号=" + Tools.getVersionCode(GameData.clientVersion));
              DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", this.loginPage.newVersionNames, "直接下载apk_将下载的apk信息");
              if (apkState != 0)
              {
                long freeSize = CommonUtils.getAvailableExternalStorage();
                DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "直接下载apk_下载最新apk时卡剩余内存=" + freeSize);
                // Twice the full size is demanded even when only part is left to fetch; for a 50
                // MB package the card needs 100 MB free.
                long needSize = apkfilesize * 2L;
                DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "直接下载apk_下载最新apk需要内存=" + needSize);
                // A forced update (mustupdate 1) offers only one button, which starts the download
                // or reports the shortage. An optional update asks first, and StorageSpaceCallback
                // receives both sizes so the space check runs after the user agrees.
                if (mustupdate == 1)
                {
                  if (freeSize >= needSize)
                    DialogUtil.showMessage("提示", "程序版本：" + GameData.clientVersion + "|最新版：" + ver + "（大小：" + CommonUtils.formatFileSize(apkfilesize) + "）", new DownloadRetryCallback(this, downpath, filePath));
                  else
                    DialogUtil.showMessage("提示", "卡存储空间不足，无法下载程序包，请清理卡存储后再进入游戏即可", new DismissAltTwoCallback(this));
                }
                else
                {
                  DialogUtil.showConfirm("提示", "程序版本：" + GameData.clientVersion + "|最新版：" + ver + "，是否更新？（大小：" + CommonUtils.formatFileSize(apkfilesize) + "）", new StorageSpaceCallback(this, freeSize, needSize, downpath, filePath), new RunCallback(this));
                }
              }
              else
              {
                // State 0 needs no download, so the dialog goes straight to installing the
                // existing file.
                DialogUtil.showMessage("提示", "已下载完最新版：" + ver + "按确定直接安装即可", new MessageShowCallback(this, filePath));
              }
            }
            else if (updatetype == 2)
            {
              DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "下载补丁生成apk");
              String apkfilename = updateObj.optString("apkfilename");
              String patchfilename = updateObj.optString("patchfilename");
              long patchfilesize = updateObj.optLong("patchfilesize");
              String apkPath = resolveInside(Tools.getBasePath() + "/update", apkfilename);
              File apkFile = new File(apkPath);
              int apkState;
              // Unlike the patch and type 1 checks, any APK of the wrong size, larger or smaller,
              // counts only as not finished (state 1), because it is rebuilt from the patch rather
              // than resumed.
              if (apkFile.exists())
              {
                if (apkFile.length() == apkfilesize)
                  apkState = 0;
                else
                  apkState = 1;
              }
              else
                apkState = 1;
              DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "下载补丁生成apk_客户端程序版本号=" + Tools.getVersionCode(GameData.clientVersion));
              if (apkState != 0)
              {
                DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "需要补丁需要处理");
                long curFileSize = 0L;
                // The patch file is sized against patchfilesize with the same three states as the
                // APK above; only the patch is ever downloaded in this branch.
                String patchPath = resolveInside(Tools.getBasePath() + "/update", patchfilename);
                File file = new File(patchPath);
                if (file.exists())
                {
                  if (file.length() == patchfilesize)
                  {
                    patchState = 0;
                  }
                  else if (file.length() < patchfilesize)
                  {
                    patchState = 1;
                    curFileSize = patchfilesize - file.length();
                  }
                  else
                  {
                    patchState = 2;
                    curFileSize = patchfilesize;
                  }
                }
                else
                {
                  patchState = 2;
                  curFileSize = patchfilesize;
                }
                // Index 5 holds the patch state here, not the APK state, and the patch path, patch
                // size and patch URL are appended for the code that builds the APK.
                this.loginPage.newVersionNames = new String[] { ver, apkPath, downpath, new StringBuilder(String.valueOf(apkfilesize)).toString(), 
                  new StringBuilder(String.valueOf(mustupdate)).toString(), new StringBuilder(String.valueOf(patchState)).toString(), "0", new StringBuilder().append(curFileSize).toString(), 
                  new StringBuilder(String.valueOf(updatetype)).toString(), patchPath, "" + patchfilesize, patchdownpath };
                if (patchState != 0)
                {
                  long freeSize = CommonUtils.getAvailableExternalStorage();
                  DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "下载补丁生成apk_下载补丁时卡剩余内存=" + freeSize);
                  // The space check uses the patch size, but the dialog below still shows the full
                  // APK size beside the smaller patch size.
                  long needSize = patchfilesize * 2L;
                  DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "下载补丁生成apk_下载补丁需要内存=" + needSize);
                  if (mustupdate == 1)
                  {
                    if (freeSize >= needSize)
                      DialogUtil.showMessage("提示", "程序版本：" + GameData.clientVersion + "|最新版：" + ver + "（大小：" + CommonUtils.formatFileSize(apkfilesize) + "）|" + "<0xff00ff00>智能更新仅需下载" + CommonUtils.formatFileSize(patchfilesize) + "补丁文件</>", new PathDownloadCallback(this, patchdownpath, patchPath));
                    else
                      DialogUtil.showMessage("提示", "卡存储空间不足，无法下载补丁文件，请清理卡存储后再进入游戏即可", new ExitGameCallback(this));
                  }
                  else
                  {
                    DialogUtil.showConfirm("提示", "程序版本：" + GameData.clientVersion + "|最新版：" + ver + "，是否更新？（大小：" + CommonUtils.formatFileSize(apkfilesize) + "）|" + "<0xff00ff00>智能更新仅需下载" + CommonUtils.formatFileSize(patchfilesize) + "补丁文件</>", new PatchDownloadCallback(this, freeSize, needSize, patchdownpath, patchPath), new RetryCallback(this));
                  }
                }
                else
                {
                  DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "补丁已存在，开始生成新apk");
                  // With a complete patch on disk, the APK is generated at once and no dialog is
                  // shown.
                  this.loginPage.generateNewApk(apkPath, patchPath);
                }
              }
              else
              {
                DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "不需要补丁不需要处理直接安装apk");
                // The APK is already complete, so state is "0", nothing remains to fetch, and the
                // slot at index 6 is "1" instead of the usual "0".
                this.loginPage.newVersionNames = new String[] { ver, apkPath, downpath, 
                  new StringBuilder(String.valueOf(apkfilesize)).toString(), 
                  new StringBuilder(String.valueOf(mustupdate)).toString(), "0", "1", "0", 
                  new StringBuilder(String.valueOf(updatetype)).toString() };
                DialogUtil.showMessage("提示", "已下载完最新版：" + ver + "按确定直接安装即可", new MessageRetryCallback(this, apkPath));
              }
              DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", this.loginPage.newVersionNames, "下载补丁生成apk_将下载的补丁信息");
            }
          }
          else
          {
            DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "程序包已是最新版，毋须更新");
            this.loginPage.setCheckResPhase();
          }
          // Cleared once this reply is parsed, even while an update dialog is still open or
          // generateNewApk is running.
          this.loginPage.isLoading = false;
        }
        else if (act == 102)
        {
          // The list is rebuilt from scratch and the cursor reset, so downloadNextResource begins
          // at the first row of this reply.
          this.loginPage.resourceList = null;
          this.loginPage.resourceIndex = 0;
          long totalResFileSize = 0L;
          if (!strData.equals("[]"))
          {
            JSONArray allResArr = new JSONArray(strData);
            for (int i = 0; i < allResArr.length(); i++)
            {
              // Each entry is an array of name, file name, URL, size and an int flag; the flag is
              // copied into index 4 of the row.
              JSONArray singleResArr = allResArr.optJSONArray(i);
              String resname = singleResArr.optString(0);
              String resfilename = singleResArr.optString(1);
              String resdownpath = singleResArr.optString(2);
              long resfilesize = singleResArr.optLong(3);
              int resisprologue = singleResArr.optInt(4);
              long curFileSize = 0L;
              String filePath = resolveInside(Tools.getBasePath() + "/update", resfilename);
              File file = new File(filePath);
              int resState;
              if (file.exists())
              {
                if (file.length() == resfilesize)
                {
                  resState = 0;
                }
                else if (file.length() < resfilesize)
                {
                  resState = 1;
                  curFileSize = resfilesize - file.length();
                }
                else
                {
                  resState = 2;
                  curFileSize = resfilesize;
                }
              }
              else
              {
                resState = 2;
                curFileSize = resfilesize;
              }
              // Only bytes still to fetch are summed; the total is not stored anywhere.
              totalResFileSize += curFileSize;
              // Same column order as the update row, with the int flag from entry index 4 in place
              // of mustupdate; rows in state 0 are kept in the list as well.
              String[] resInfo = { resname, filePath, resdownpath, 
                new StringBuilder(String.valueOf(resfilesize)).toString(), 
                new StringBuilder(String.valueOf(resisprologue)).toString(), 
                new StringBuilder(String.valueOf(resState)).toString(), "0", 
                new StringBuilder(String.valueOf(curFileSize)).toString() };
              this.loginPage.resourceList = Tools.appendStringRow(this.loginPage.resourceList, resInfo);
            }
            DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", this.loginPage.resourceList, "下载的资源更新包的信息");
            // A non-empty list starts the sequential download; a "[]" reply skips it and goes
            // straight to onUnzipFinished as if unpacking were done.
            this.loginPage.downloadNextResource();
          }
          else
          {
            DebugLog.logDebug(LoginScreen.logTag, "HttpListener_Login", "资源包已是最新版，毋须更新");
            this.loginPage.onUnzipFinished();
          }
          this.loginPage.isLoading = false;
        }
        else if (act == 103)
        {
          this.loginPage.resourceList = null;
          this.loginPage.resourceIndex = 0;
          long totalResFileSize = 0L;
          // Unlike act 102, the reply is a single entry, not a list, and "[]" is not treated
          // specially.
          JSONArray resArr = new JSONArray(strData);
          String resname = resArr.optString(0);
          String resfilename = resArr.optString(1);
          String resdownpath = resArr.optString(2);
          long resfilesize = resArr.optLong(3);
          long curFileSize = 0L;
          String filePath = resolveInside(Tools.getBasePath() + "/update", resfilename);
          File file = new File(filePath);
          int resState;
          if (file.exists())
          {
            if (file.length() == resfilesize)
            {
              resState = 0;
            }
            else if (file.length() < resfilesize)
            {
              resState = 1;
              totalResFileSize += resfilesize - file.length();
              curFileSize = totalResFileSize;
            }
            else
            {
              resState = 2;
              totalResFileSize += resfilesize;
              curFileSize = totalResFileSize;
            }
          }
          else
          {
            // fall back to a package placed in the root of external storage
            filePath = resolveInside(Environment.getExternalStorageDirectory().getPath(), resfilename);
            file = new File(filePath);
            if (!file.exists())
            {
              resState = 2;
              totalResFileSize += resfilesize;
              curFileSize = totalResFileSize;
              // When the package is in neither place, the path is pointed back at the update
              // directory so the download is written there, not to the storage root.
              filePath = resolveInside(Tools.getBasePath() + "/update", resfilename);
            }
            else if (file.length() == resfilesize)
            {
              resState = 0;
            }
            else if (file.length() < resfilesize)
            {
              resState = 1;
              totalResFileSize += resfilesize - file.length();
              curFileSize = totalResFileSize;
            }
            else
            {
              resState = 2;
              totalResFileSize += resfilesize;
              curFileSize = totalResFileSize;
            }
          }
          // The flag column is always "1" for this whole package, instead of a value read from the
          // reply.
          String[] resInfo = { resname, filePath, resdownpath, new StringBuilder(String.valueOf(resfilesize)).toString(), 
            new StringBuilder(String.valueOf(1)).toString(), new StringBuilder(String.valueOf(resState)).toString(), "0", 
            new StringBuilder(String.valueOf(curFileSize)).toString() };
          this.loginPage.resourceList = Tools.appendStringRow(this.loginPage.resourceList, resInfo);
          DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", this.loginPage.resourceList, "下载的完整资源包的信息");
          this.loginPage.downloadNextResource();
          this.loginPage.isLoading = false;
        }
        else if (act == 141)
        {
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "注册成功");
          // Credentials come from the registration inputs just submitted and are copied into the
          // login inputs before the follow-up login request.
          GameData.account = this.loginPage.registerAccountInput.getText();
          GameData.password = this.loginPage.registerPasswordInput.getText();
          this.loginPage.loginAccountInput.setText(GameData.account);
          this.loginPage.loginAccountInput.setText(GameData.account);
          this.loginPage.loginPasswordInput.setText(GameData.password);
          this.loginPage.rememberUser(GameData.account, GameData.password, GameData.savePassword, GameData.autoLogin, GameData.sessionKey, GameData.serverId, GameData.accountExtra, GameData.accountOption);
          this.loginPage.sendLogin(App.getExtraInfo());
          // Returns early, so the isSending reset at the end of onText is skipped while sendLogin
          // is in progress.
          return;
        }
        else if (act == 142)
        {
          LoginScreen.isLoggedIn = true;
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "登录成功");
          JSONArray sendUserArr = new JSONArray(strData);
          GameData.sessionKey = sendUserArr.optString(0);
          // Reply layout: index 0 is the session key and index 1 is 1 when the account is already
          // activated.
          this.loginPage.isReady = (sendUserArr.optInt(1) == 1);
          ExchangeActivityPanel.loadConfig();
          if (App.isServerChannel())
          {
            // Only on the server channel do indexes 4 to 6 count; a non-empty string marks
            // identity, phone or mail as bound.
            GameData.identityBound = (!sendUserArr.optString(4).equals(""));
            GameData.phoneBound = (!sendUserArr.optString(5).equals(""));
            GameData.mailBound = (!sendUserArr.optString(6).equals(""));
            DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "是否绑定身份证=" + GameData.identityBound);
            DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "是否绑定手机=" + GameData.phoneBound);
            DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "是否绑定邮箱=" + GameData.mailBound);
          }
          GameData.currentAccount = GameData.account;
          this.loginPage.rememberUser(GameData.account, GameData.password, GameData.savePassword, GameData.autoLogin, GameData.sessionKey, GameData.serverId, GameData.accountExtra, GameData.accountOption);
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "是否有帐号激活过程=" + App.musicEnabled);
          // With this flag off, activation is never checked and the server list is requested at
          // once; with it on, a not-yet-activated account goes to the activation screen, and that
          // path does fall through to the isSending reset.
          if (!App.musicEnabled)
          {
            this.loginPage.sendGetServerList();
            return;
          }
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "是否已激活=" + this.loginPage.isReady);
          if (this.loginPage.isReady)
          {
            this.loginPage.sendGetServerList();
            return;
          }
          this.loginPage.goToActivate();
        }
        else if (act == 203)
        {
          LoginScreen.serverList = null;
          this.loginPage.lastServerIds = null;
          JSONArray allUserArr = new JSONArray(strData);
          // Index 0 of the reply lists servers as nine-field rows whose first field is the server
          // id; index 1 lists the ids of recently played servers.
          JSONArray serverArr = allUserArr.optJSONArray(0);
          for (int i = 0; (serverArr != null) && (i < serverArr.length()); i++)
          {
            JSONArray userArr = serverArr.optJSONArray(i);
            serverInfo = new String[] { userArr.optString(0), userArr.optString(1), userArr.optString(2), userArr.optString(3), 
              userArr.optString(4), userArr.optString(5), userArr.optString(6), userArr.optString(7), userArr.optString(8) };
            LoginScreen.serverList = Tools.appendStringRow(LoginScreen.serverList, serverInfo);
          }
          JSONArray lastArr = allUserArr.optJSONArray(1);
          // Unlike the server array, this one is not checked for null, so a reply without index 1
          // ends in the catch before the screen switches.
          for (int i = 0; i < lastArr.length(); i++)
          {
            int id = lastArr.getInt(i);
            this.loginPage.lastServerIds = Tools.appendInt(this.loginPage.lastServerIds, id);
          }
          DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", LoginScreen.serverList, "排列前的服务器列表");
          DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", this.loginPage.lastServerIds, "玩家最近玩过的服务器id");
          if (LoginScreen.serverList != null)
          {
            // recently played servers first, then the rest in their original order
            String[][] lastServerList = (String[][])null;
            if (this.loginPage.lastServerIds != null)
            {
              for (int i = 0; i < this.loginPage.lastServerIds.length; i++)
                for (int j = LoginScreen.serverList.length - 1; j >= 0; j--)
                  if (this.loginPage.lastServerIds[i] == Tools.parseInt(LoginScreen.serverList[j][0]))
                  {
                    lastServerList = Tools.appendStringRow(lastServerList, LoginScreen.serverList[j]);
                    break;
                  }
            }
            // Ids are compared as strings here but as parsed ints above, so rows match only when
            // the id text parses back to the same string.
            for (int i = 0; i < LoginScreen.serverList.length; i++)
            {
              boolean repeat = false;
              for (int j = 0; (lastServerList != null) && (j < lastServerList.length); j++)
                if (LoginScreen.serverList[i][0].equals(lastServerList[j][0]))
                {
                  repeat = true;
                  break;
                }
              if (!repeat)
                lastServerList = Tools.appendStringRow(lastServerList, LoginScreen.serverList[i]);
            }
            LoginScreen.serverList = lastServerList;
            DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", LoginScreen.serverList, "排列后的服务器列表");
          }
          // The switch screen opens even when no servers were returned and serverList stays null.
          this.loginPage.goToSwitchAccount();
        }
        else if (act == 206)
        {
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "角色登录服务器成功，已创建角色");
          DebugLog.logArray(LoginScreen.logTag, "HttpListener_Login", this.loginPage.pendingLines, "选中进入的服务器信息");
          // pendingLines is a server row in the act 203 layout: index 0 id, 1 name, 5 and 6 host
          // parts, 7 port, and these three feed setServerUrl.
          if (this.loginPage.pendingLines != null)
          {
            NetManager.setServerUrl(this.loginPage.pendingLines[5], this.loginPage.pendingLines[6], Tools.parseInt(this.loginPage.pendingLines[7]));
            GameData.serverId = Tools.parseInt(this.loginPage.pendingLines[0]);
            GameData.serverName = this.loginPage.pendingLines[1];
            GameData.serverHost = this.loginPage.pendingLines[5];
          }
          // Stored globally, and the server clock is taken from it before the game is entered.
          GameData.responseJson = new JSONObject(strData);
          GameData.setServerTimeByJson(GameData.responseJson);
          GameData.currentServerId = GameData.serverId;
          this.loginPage.rememberUser(GameData.account, GameData.password, GameData.savePassword, GameData.autoLogin, GameData.sessionKey, GameData.serverId, GameData.accountExtra, GameData.accountOption);
          this.loginPage.enterGame();
          this.loginPage.isConnecting = true;
          // The callback is created only once per screen and reused if the socket connection is
          // tried again.
          if (this.loginPage.socketHelper == null)
            this.loginPage.socketHelper = new ConnectCallback(this.loginPage);
          App.getInstance().runTasks(this.loginPage.socketHelper, App.getInstance().getLoginTask());
        }
        else if (act == 204)
        {
          JSONArray allUserArr = new JSONArray(strData);
          JSONArray maleArr = allUserArr.optJSONArray(0);
          // Names are appended to any lists already held rather than replacing them, and a random
          // name is filled in only once both lists are non-empty.
          for (int i = 0; (maleArr != null) && (i < maleArr.length()); i++)
            this.loginPage.maleNames = Tools.appendString(this.loginPage.maleNames, maleArr.getString(i));
          JSONArray femaleArr = allUserArr.optJSONArray(1);
          for (int i = 0; (femaleArr != null) && (i < femaleArr.length()); i++)
            this.loginPage.femaleNames = Tools.appendString(this.loginPage.femaleNames, femaleArr.getString(i));
          if ((this.loginPage.maleNames != null) && (this.loginPage.femaleNames != null))
            this.loginPage.roleNameInput.setText(this.loginPage.randomName(this.loginPage.roleRenderer.getGender()));
        }
        else if (act == 205)
        {
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "创建角色成功进入游戏");
          // selectUser sends the role login again for the current server, and the return skips the
          // isSending reset so that request is not marked finished.
          this.loginPage.selectUser(GameData.serverId);
          GameData.newRoleCreated = true;
          return;
        }
        else if (act == 143)
        {
          JSONArray allUserArr = new JSONArray(strData);
          // The account assigned by the server also serves as its password, and saving the
          // password is forced on so the pair survives a restart.
          GameData.account = allUserArr.optString(0);
          GameData.password = GameData.account;
          GameData.sessionKey = allUserArr.optString(1);
          GameData.savePassword = true;
          this.loginPage.loginAccountInput.setText(GameData.account);
          this.loginPage.loginAccountInput.setText(GameData.account);
          this.loginPage.loginPasswordInput.setText(GameData.password);
          this.loginPage.savePasswordCheck.setChecked(GameData.savePassword);
          this.loginPage.rememberUser(GameData.account, GameData.password, GameData.savePassword, GameData.autoLogin, GameData.sessionKey, GameData.serverId, GameData.accountExtra, GameData.accountOption);
          DialogUtil.showMessage("提示", "系统分配的账号和密码为“" + GameData.account + "”，点击确定进入游戏修改账号和密码，请妥善保存好自己的账号", new ReloginCallback(this));
        }
        else if (act == 201)
        {
          DialogUtil.showMessage("提示", "您的账号已成功激活，欢迎进入游戏体验！|请随时关注官方论坛了解最新游戏资讯。", new FlagSetCallback(this));
        }
        else if (act == 144)
        {
          DialogUtil.showMessage("提示", "新密码将以短信发送到您绑定的手机上，请注意查收", null);
        }
        else if (act == 145)
        {
          DialogUtil.showMessage("提示", "修改密码的链接将发送到您绑定的邮箱，请登录邮箱查看邮件", null);
        }
        else if (act == 122)
        {
          JSONArray noticeListArr = new JSONArray(strData);
          // Index 1 is the server's current time, used below to drop expired notices; index 0
          // lists notices as id, title, content, start and end.
          LoginScreen.lastNoticeTime = noticeListArr.optLong(1);
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "从服务端获取公告数据如下-----------");
          JSONArray singleNoticeArr = noticeListArr.optJSONArray(0);
          for (int i = 0; (singleNoticeArr != null) && (i < singleNoticeArr.length()); i++)
          {
            JSONArray noticeArr = singleNoticeArr.optJSONArray(i);
            SystemNotice notice = new SystemNotice(this.loginPage);
            notice.id = noticeArr.optInt(0);
            notice.title = noticeArr.optString(1);
            notice.content = noticeArr.optString(2);
            notice.startTime = noticeArr.optLong(3);
            notice.endTime = noticeArr.optLong(4);
            notice.printInfo();
            boolean isExist = false;
            // The loop does not stop at the first match, so every stored notice with the same id
            // is updated in place instead of a duplicate being added.
            for (int j = 0; (LoginScreen.sysNotices != null) && (j < LoginScreen.sysNotices.length); j++)
              if (notice.id == LoginScreen.sysNotices[j].id)
              {
                LoginScreen.sysNotices[j].title = notice.title;
                LoginScreen.sysNotices[j].content = notice.content;
                LoginScreen.sysNotices[j].startTime = notice.startTime;
                LoginScreen.sysNotices[j].endTime = notice.endTime;
                isExist = true;
              }
            if (!isExist)
              LoginScreen.sysNotices = LoginScreen.appendNotice(LoginScreen.sysNotices, notice);
          }
          DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "去掉过期后的公告数据如下-----------");
          SystemNotice[] newNoticeList = (SystemNotice[])null;
          // A notice is kept only while its end time is after the server time; for example, with
          // time 1000, an end of 1000 is dropped and 1001 is kept. An empty result leaves
          // sysNotices null.
          for (int i = 0; (LoginScreen.sysNotices != null) && (i < LoginScreen.sysNotices.length); i++)
            if ((LoginScreen.sysNotices[i] != null) && (LoginScreen.lastNoticeTime < LoginScreen.sysNotices[i].endTime))
            {
              newNoticeList = LoginScreen.appendNotice(newNoticeList, LoginScreen.sysNotices[i]);
              LoginScreen.sysNotices[i].printInfo();
            }
          LoginScreen.sysNotices = newNoticeList;
          Tools.shellSort(LoginScreen.sysNotices, 1);
          this.loginPage.saveSysNotice();
        }
      }
      else if (result == 1)
      {
        if (act == 206)
        {
          // strData is compared with exact server messages, so any other wording falls to the
          // plain message dialog.
          if (strData.equals("尚未创建角色"))
          {
            DebugLog.logInfo(LoginScreen.logTag, "HttpListener_Login", "角色登录服务器，未创建角色");
            this.loginPage.goToCreateRole();
          }
          else if (strData.equals("角色已被冻结"))
          {
            if (strData.equals("角色已被冻结"))
              DialogUtil.showConfirm("提示", "您的角色已被冻结，是否联系游戏客服人员？", new ResetCallback(this), null);
          }
          else
          {
            DialogUtil.showMessage("提示", strData, null);
          }
        }
        else if ((act == 101) || (act == 102) || (act == 103))
        {
          this.loginPage.isLoading = false;
          DebugLog.logVerbose("HTTP", "--------------------1---------------------");
          // An empty or null message shows a blank dialog; a message that starts with the
          // maintenance text gets a suffix asking the player to come back later.
          DialogUtil.showMessage("提示", !CommonUtils.isNullOrEmpty(strData) ? strData.startsWith("系统维护") ? strData + "，请稍后进入游戏" : strData : "", new ErrorDismissAltCallback(this));
        }
        else
        {
          DebugLog.logVerbose("HTTP", "--------------------5---------------------");
          // A failed login while auto-login runs from the cover screen exits the game instead of
          // leaving it waiting there. Act 104 failures are never shown.
          if ((act == 142) && (LoginScreen.state == LoginScreen.STATE_COVER) && (GameData.autoLogin))
            this.loginPage.exitGame();
          if (act != 104)
            DialogUtil.showMessage("提示", strData, null);
        }
        // Checked after the dialogs above, so for these request codes a not-logged-in reply can
        // stack a second dialog that leads back to the login screen.
        if ((strData.equals("尚未登录帐号")) && ((act == 206) || (act == 204) || (act == 205) || (act == 201)))
          DialogUtil.showMessage("提示", "尚未登录帐号，将回到重新登录界面", new BackToLoginCallback(this));
      }
      else
      {
        DebugLog.logVerbose("HTTP", "--------------------2---------------------");
        // When the device reports network type 0, a fixed no-network message replaces the server
        // text.
        DialogUtil.showMessage("提示", LoginScreen.getNetworkType() == 0 ? "无网络连接，请开启网络后重新启动游戏" : strData, new DismissAltCallback(this));
      }
      LoginScreen.isSending = false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.loginPage.isLoading = false;
      LoginScreen.isSending = false;
    }
  }
}
