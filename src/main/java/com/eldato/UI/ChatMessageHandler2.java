/*
 * Receives server push events and routes each event type into the chat view and the UI around it.
 * Typed system messages are expanded from the view's sysMsgTable, player chat is posted directly,
 * and friend add, remove, online, offline and level-up pushes update Partner records and show
 * dialogs. The type-0 event requests the friend list over the network. For event 801 it either
 * posts a chat line with a replay link or queues a notice whose callback opens a battle overlay.
 * Every path works on the owning ChatRoomView, which must outlive this listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatMessageHandler2 implements PulseListener {
	final ChatRoomView owner;

	ChatMessageHandler2(ChatRoomView chatscreen) {
		owner = chatscreen;
	}

	@Override
	public void onEvent(int type, String info, boolean first, long pulsetime) {

		String content;
		// Type 352 carries a JSON object whose "content" array starts with a message id. The
		// remaining elements fill that id's template.
		if(type == 352){
			try {
				JSONObject json = new JSONObject(info);
				int _channel = json.optInt("channel");

				String name = json.optString("pname");
				int id = json.optInt("pid");
				int vip = json.optInt("vip");
				int jjcking = json.optInt("jjcking");
				JSONArray args = json.optJSONArray("content");
				JSONArray jsonarray = args;
				if(args != null) {
					int msgId = jsonarray.optInt(0);
					// Rows of sysMsgTable hold the id, the template and a target channel. Only the
					// first row whose id matches is used, because every branch below returns. No
					// match, or a null table, posts nothing.
					for(int i = 0;owner.sysMsgTable != null && i < owner.sysMsgTable.length ; i++)
						if(Tools.parseInt(owner.sysMsgTable[i][0]) == msgId) {
							content = owner.sysMsgTable[i][1];
							// Element 0 is the id, so placeholders are numbered from 1. For
							// example, content [7, "A", "B"] sends "(1)" with "A" and "(2)" with
							// "B" to Tools.replaceAllLiteral on the template.
							for(int j = 1; j < jsonarray.length();j ++) {
								content = Tools.replaceAllLiteral(content, (new StringBuilder()).append("(").append(j).append(")").toString(), jsonarray.optString(j));
							}

							// Channel 5 always scrolls the text in the city scene. It also posts
							// to the chat view when the row's channel is positive, converting
							// "<0xff" markup to "<c=" first. The view channel is the row value
							// minus one, so row channel 3 becomes view channel 2.
							if(_channel == 5) {
								if(CityScene.getInstance() != null)
									CityScene.getInstance().addScrollInfo(content);

								int channel = Tools.parseInt(owner.sysMsgTable[i][2]);
								// For row channel 3 the message is posted only if the sender's
								// name is in the guild list held by the view. For example, "pname"
								// not being a member drops the message after the city scroll.
								if(channel == 3) {
									if(owner.hasGuildMember(name) && channel > 0)
										owner.addChatMessage(channel - 1, null, 0, 0, null, 0, 0, content.replaceAll("<0xff", "<c="), name, id, null, 0, 0, vip,jjcking);

									return;
								}
								if(channel > 0)
									owner.addChatMessage(channel - 1, null, 0, 0, null, 0, 0, content.replaceAll("<0xff", "<c="), name, id, null, 0, 0, vip,jjcking);

								return;
							}
							// Channel 1 writes to history, not live chat. A positive row channel
							// maps to history channel minus one. Row channel 3 is kept only if the
							// current role's faction has a member whose id equals "pid". A
							// non-positive row channel posts live on channel 1.
							if(_channel == 1) {
								int channel = Tools.parseInt(owner.sysMsgTable[i][2]);
								if(channel > 0) {
									if(channel == 3) {
										if(GameData.getInstance().hasGuildLeader() && GameData.getInstance().roles[GameData.roleIndex].faction != null) {
											FarmStatus members[] = GameData.getInstance().roles[GameData.roleIndex].faction.members;
											for(int k = 0; members != null && k < members.length; k++)
												if(members[k] != null && members[k].id == id) {
													owner.addHistoryMessage(channel - 1, null, 0, 0, null, 0, 0, content, name, id, null, 0, 0, vip);
													return;
												}

										}
										return;
									} else {
										owner.addHistoryMessage(channel - 1, null, 0, 0, null, 0, 0, content, name, id, null, 0, 0, vip);
										return;
									}
								} else {
									DebugLog.logVerbose("ChatRoomView ==", " =================4");
									owner.addChatMessage(_channel, null, 0, 0, null, 0, 0, content, name, id, null, 0, 0, vip,jjcking);
									return;
								}
							}
							// Message id 26 is skipped when the sender is the current role itself.
							// Every other id on the remaining channels is posted to the packet's
							// own channel.
							if(msgId == 26) {
								if(id != GameData.getInstance().roles[GameData.roleIndex].getRoleId())
									owner.addChatMessage(_channel, null, 0, 0, null, 0, 0, content, name, id, null, 0, vip, 0,jjcking);

							} else {
								owner.addChatMessage(_channel, null, 0, 0, null, 0, 0, content, name, id, null, 0, vip, 0,jjcking);
							}
							return;
						}

				}
			}catch(Exception e){
				e.printStackTrace();

			}

		} else if(type == 351) {
			// Type 351 is a direct chat line carrying sender, recipient, optional voice clip data
			// and its length in seconds.
			try {
				JSONObject json = new JSONObject(info);
				int channel = json.optInt("channel");
				String sname = json.optString("sname");
				int sid = json.optInt("sid");
				int ssex = json.optInt("ssex");
				content = json.optString("content");
				String name = json.optString("pname");
				int id = json.optInt("pid");
				String v = json.optString("voice");
				int volume = json.optInt("voicesecond");
				int jjcking = json.optInt("jjcking");
				int vip = json.optInt("v");
				// A missing or zero voice length is raised to 1 second before posting.
				if(volume == 0)
					volume = 1;
				owner.addChatMessage(channel, sname, sid, ssex, null, 0, 0, content, name, id, v, volume, vip,0,jjcking);
				// Only channel 3 also plays the new-message sound.
				if(channel == 3)
					App.getInstance().playSound(GameData.newMessageSound, 100, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if(type == 0) {
			// Type 0 asks the server for the friend list. The payload is a short 2201 followed by
			// the session key as modified UTF-8 with a two-byte length, and an empty string when
			// there is no key. The reply goes to the view's responseHandler; FriendNetListener's
			// act-2201 branch is what turns such a reply into Partner records.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(outputStream);
			try {
				dos.writeShort(2201);
				dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				NetManager.send(2201, outputStream.toByteArray(), owner.responseHandler);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if(type == 401) {
			// Type 401 info is "id,name,extra". The matching Partner is locked, and a channel-4
			// line plus a dialog name the sender. The third field is parsed but not used.
			String args[] = Tools.split2(info, ",");
			if(args != null) {
				int playerid = Tools.parseInt(args[0]);
				Partner p = Partner.findById(playerid);
				if(p != null)
					p.setLocked(true);
				String pname = args[1];
				Tools.parseInt(args[2]);
				owner.addChatMessage(4, null, 0, 0, null, 0, 0, (new StringBuilder()).append(pname).append("加你为好友").toString(), pname, playerid, null, 0, 0, 0,0);
				DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder()).append(pname).append("加你为好友").toString(), null);
			}

		} else if(type == 402) {
			// Type 402 mirrors 401 with the same field layout, but it unlocks the Partner. The
			// third field is passed as the fourth argument of addChatMessage.
			String args[] = Tools.split2(info, ",");
			if(args != null) {
				int playerid = Tools.parseInt(args[0]);
				Partner p = Partner.findById(playerid);
				if(p != null)
					p.setLocked(false);
				String pname = args[1];
				int vip = Tools.parseInt(args[2]);
				owner.addChatMessage(4, null, 0, vip, null, 0, 0, (new StringBuilder()).append(pname).append("\u548c\u4f60\u89e3\u9664\u597d\u53cb\u4e86").toString(), pname, playerid, null, 0, 0, 0,0);
				DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder()).append(pname).append("\u548c\u4f60\u89e3\u9664\u597d\u53cb\u4e86").toString(), null);
			}

		} else if(type == 501) {
			// Types 501 and 502 carry only a player id. They set the Partner flag true or false,
			// and they show a dialog only when Partner knows a name for that id.
			int playerid = Tools.parseInt(info);
			Partner.setFlagById(playerid, true);
			String name = Partner.getNameById(playerid);
			if(name != null)
				DialogUtil.showMessage("", (new StringBuilder()).append("你的好友").append(name).append("上线了").toString(), null);
		} else if(type == 502) {
			int playerid = Tools.parseInt(info);
			Partner.setFlagById(Tools.parseInt(info), false);
			String name = Partner.getNameById(playerid);
			if(name != null)
				DialogUtil.showMessage("", (new StringBuilder()).append("你的好友").append(name).append("下线了").toString(), null);
		} else if(type == 504) {
			// Type 504 needs at least two comma fields, an id and a level. An unknown partner is
			// ignored; a known one gets the new power and a dialog.
			String info3[] = Tools.split2(info, ",");
			if(info3 != null && info3.length >= 2) {
				int playerid = Tools.parseInt(info3[0]);
				int level = Tools.parseInt(info3[1]);
				Partner p = Partner.findById(playerid);
				if(p != null) {
					p.setPower(level);
					DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder()).append("你的好友").append(p.getName()).append("升到").append(level).append("级了").toString(), null);
				}
			}
		} else if(type == 353) {
			if(CityScene.getInstance() != null)
				CityScene.getInstance().addScrollInfo(info);
		} else if(type == 801) {
			try {
				// Type 801 info is a JSON array whose element 0 also becomes the view's
				// bufferSize. Entries of length 2 or less set bufferSize and do nothing else. Any
				// exception in this branch is swallowed without logging.
				JSONArray jsonArray = new JSONArray(info);
				DebugLog.logVerbose("ChatRoomView", "jsonArray ==>" + jsonArray);
				owner.bufferSize = Tools.parseInt(jsonArray.optString(0));
				// On the first delivery a line is posted to chat channel 3. It contains element 1
				// as the winner's name, a random taunt picked from compareChatWords at an index
				// between 0 and length-1, and a link whose payload is the array's last element.
				if(first) {
					if(jsonArray != null && jsonArray.length() > 2) {
						int n = CommonUtils.randomInt(0, GameData.compareChatWords.length - 1);
						String showStr = jsonArray.optString(1) + "在切磋中战胜了你！" + GameData.compareChatWords[n] + "<a=[" + 9 + "," + jsonArray.optString(jsonArray.length() - 1) + "]>观看战报</>";
						owner.addChatMessage(3, null, Tools.parseInt(jsonArray.optString(0)), 0, null, 0, 0, showStr, jsonArray.optString(1), jsonArray.optInt(0), null, 0, 0, 0,0);
					}
				} else if(jsonArray != null && jsonArray.length() > 2) {
					// Later deliveries compare element 2 with spacingA or spacingB to choose which
					// accept callback the notice gets. Neither match queues nothing. The last
					// element is passed to the callback as its id.
					int reportid = jsonArray.optInt(jsonArray.length() - 1);
					if(jsonArray.optInt(2) == owner.spacingA) {
						int n = CommonUtils.randomInt(0, GameData.compareChatWords.length - 1);
						NoticeCenter.getInstance().addNotice(jsonArray.optString(1) + "向你炫耀", jsonArray.optString(1) + "在切磋中战胜了你！" + GameData.compareChatWords[n], 0, GameData.getServerTime(), 0, "观看", new ChatAcceptCallback(this, reportid));
					} else if(jsonArray.optInt(2) == owner.spacingB) {
						int n = CommonUtils.randomInt(0, GameData.compareChatWords.length - 1);
						NoticeCenter.getInstance().addNotice(jsonArray.optString(1) + "向你炫耀", jsonArray.optString(1) + "在切磋中战胜了你！" + GameData.compareChatWords[n], 0, GameData.getServerTime(), 0, "观看", new ChatAcceptCallbackAlt(this, reportid));
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
