/*
 * Renders the messages of one chat tab and turns presses on them into actions. Messages are JSON
 * objects read from chatScreen.channelMessages[tabIndex]. draw, onTouchEvent2 and getHeight2 each
 * repeat the same layout pass: measure the header, wrap the content to the channel list width less
 * 10 and the header width, and stack messages by their wrapped line count. A change to that layout
 * must therefore be made in all three. Presses mark a message for highlighting. Short taps play or
 * download voice clips, follow in-text links, or pick a player as target, and all results go into
 * the shared ChatRoomView's fields.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Downloader;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.util.Tools;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

/**
 * A widget whose drawing and hit tests are clipped against chatScreen.channelLists[tabIndex];
 * apart from two indexes, it reads everything from chatScreen on each call.
 */
class ChatListView extends Widget {
    /**
     * Index into both chatScreen.channelMessages and chatScreen.channelLists, so it must be valid
     * for both arrays before any draw, touch or size call.
     */
    private int tabIndex;
    final ChatRoomView chatScreen;
    /**
     * Index of the message under the current press, or -1 for none. It is set on
     * ACTION_DOWN/ACTION_MOVE, cleared on ACTION_UP/ACTION_CANCEL, and drives the highlight
     * rectangle in draw.
     */
    private int selectedIndex = -1;
    
    int highlightIndex = -1;

    public ChatListView(ChatRoomView screen, Context context) {
        super(context);
        this.chatScreen = screen;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Walks messages top to bottom with a running line count, so each message starts at getY()
     * plus the lines before it times lineHeight. For example, after messages of 2 and 3 lines the
     * third starts at getY() + 5 * lineHeight.
     */
    @Override
    public void draw(GL10 gl) {
        Vector messages = this.chatScreen.channelMessages[this.tabIndex];
        this.chatScreen.textPaint.setTextSize(ChatRoomView.chatFontSize);
        ItemList list = this.chatScreen.channelLists[this.tabIndex];
        int lineOffset = 0;
        // One wrapped line is font height plus lineGap, the same unit that onTouchEvent2 and
        // getHeight2 use.
        int lineHeight = Tools.getFontHeight(this.chatScreen.textPaint) + this.chatScreen.lineGap;

        for(int index = 0; messages != null && index < messages.size(); ++index) {
            JSONObject message = (JSONObject)messages.elementAt(index);
            // Null entries are skipped without advancing lineOffset, so they take no vertical
            // space.
            if (message != null) {
                String content = message.optString("content");
                String senderName = message.optString("sname");
                int channel = message.optInt("channel");
                int arenaKing = message.optInt("jjcking");
                // The JSON channel is one-based, and the header helpers receive it minus one.
                int prefixWidth = this.chatScreen.measureHeaderWidth(channel - 1, message, this.chatScreen.textPaint);
                // The wrap width leaves a 10-pixel margin plus the header width, matching the
                // width used for hit testing and for getHeight2.
                Vector lines = this.chatScreen.getWrappedLines(content, list.getWidth2() - 10 - prefixWidth, this.chatScreen.textPaint);
                int lineCount = lines.size();
                int messageY = this.getY() + lineOffset * lineHeight;
                // Highlight the message currently pressed
                if (this.selectedIndex != -1 && this.selectedIndex == index) {
                    // The highlight spans the widget's full width and every line of the pressed
                    // message, starting 3 pixels above its first line.
                    GlDrawer.getInstance(gl).drawRect(gl, this.getX(), messageY - 3, this.getWidth2(), lineCount * (Tools.getFontHeight(this.chatScreen.textPaint) + this.chatScreen.lineGap), 1593835520, true);
                }

                // Only draw messages inside the visible list area
                if (messageY < list.getY() + list.getHeight2() && lineCount * lineHeight + messageY > list.getY()) {
                    // Reached only for messages that overlap the list's vertical range; the others
                    // are still wrapped above so the offset stays right.
                    this.chatScreen.drawHeader(gl, channel - 1, message, this.getX() + 0, messageY, this.chatScreen.textPaint);
                    // -1 is the default text color. Messages with an empty sender name switch to
                    // -256, and senders with jjcking 1 switch to -65300.
                    int color = -1;
                    if (senderName == null || senderName.equals("")) {
                        color = -256;
                    } else if (arenaKing == 1) {
                        color = -65300;
                    }

                    this.chatScreen.drawWrappedText(gl, content, color, this.getX() + 0 + prefixWidth, messageY, list.getWidth2() - 10 - prefixWidth, true, true, 0, this.chatScreen.textPaint);
                }

                // Advances by the wrapped line count even when the message was not drawn for lying
                // outside the list.
                lineOffset += lineCount;
            }
        }

    }

    /**
     * Actions 0 and 2 (ACTION_DOWN, ACTION_MOVE) only update the highlight. Every other action
     * takes the first branch, where an ACTION_UP with list press distance under 10 is treated as a
     * tap. It returns true once a tapped message consumes the tap.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        ItemList list = this.chatScreen.channelLists[this.tabIndex];
        Vector messages = this.chatScreen.channelMessages[this.tabIndex];
        // Hit testing measures with plainPaint set to chatFontSize, the font size draw uses on
        // textPaint.
        this.chatScreen.plainPaint.setTextSize(ChatRoomView.chatFontSize);
        // Release or cancel ends the press, so the highlight is gone on the next draw.
        if (event.getAction() == 1 || event.getAction() == 3) {
            this.selectedIndex = -1;
        }

        if (event.getAction() != 0 && event.getAction() != 2) {
            // A press distance below 10 separates a tap from a scroll drag; drags are released
            // without any action.
            if (event.getAction() == 1 && list.getPressDistance() < 10) {
                int lineOffset = 0;
                int lineHeight = Tools.getFontHeight(this.chatScreen.plainPaint) + this.chatScreen.lineGap;

                for(int index = 0; messages != null && index < messages.size(); ++index) {
                    JSONObject message = (JSONObject)messages.elementAt(index);
                    if (message != null) {
                        String senderName = message.optString("sname");
                        int senderId = message.optInt("sid");
                        int senderSex = message.optInt("ssex");
                        String receiverName = message.optString("rname");
                        int receiverId = message.optInt("rid");
                        int receiverSex = message.optInt("rsex");
                        String content = message.optString("content");
                        // Converted to zero-based here, so channel 2 below means JSON channel 3.
                        int channel = message.optInt("channel") - 1;
                        int playerId = message.optInt("pid");
                        int receiverVip = message.optInt("rvip");
                        int senderVip = message.optInt("svip");
                        String playerName = message.optString("pname");
                        int prefixWidth = this.chatScreen.measureHeaderWidth(channel, message, this.chatScreen.plainPaint);
                        int textX = this.getX() + prefixWidth;
                        int messageY = this.getY() + lineOffset * lineHeight;
                        // True when the tap lies left of where the message text starts, that is,
                        // on the header.
                        boolean onPrefix = event.getX() < this.getX() + prefixWidth;
                        Vector lines = this.chatScreen.getWrappedLines(content, list.getWidth2() - 10 - prefixWidth, this.chatScreen.plainPaint);
                        int lineCount = lines.size();
                        // The tap must fall inside the visible list and inside this message's
                        // block of lineCount lines.
                        if (Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, list.getX(), list.getY(), list.getWidth2(), list.getHeight2())
                                && Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, this.getX(), messageY, this.getWidth2(), lineCount * lineHeight)) {
                            // Scans segments line by line, accumulating segmentX so each segment's
                            // box starts where the previous one ended on the same line. Only
                            // segment types 2 and 3 react to a tap.
                            for(int line = 0; lines != null && line < lines.size(); ++line) {
                                Vector segments = (Vector)lines.elementAt(line);
                                int segmentX = 0;

                                for(int segmentIndex = 0; segments != null && segmentIndex < segments.size(); ++segmentIndex) {
                                    TextSegment segment = (TextSegment)segments.elementAt(segmentIndex);
                                    int segmentWidth = segment.measureWidth(this.chatScreen.plainPaint);
                                    if ((segment.type == 2 || segment.type == 3) && Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, textX + segmentX, messageY + line * lineHeight, segmentWidth, lineHeight)) {
                                        // Voice segment: play it if cached, otherwise download it
                                        if (segment.type == 2) {
                                            // While a clip is already playing, the tap is consumed
                                            // without starting another.
                                            if (this.chatScreen.isPlaying) {
                                                return true;
                                            }

                                            // A non-null result means the clip can be played at
                                            // once. Null leads to the download path.
                                            short[] samples = ChatRoomView.loadVoice(segment.link);
                                            if (samples != null) {
                                                this.chatScreen.voiceFileName = senderName;
                                                this.chatScreen.voicePlayer.setListener(new VoicePlayListener(this));
                                                this.chatScreen.voicePlayer.play(samples);
                                                this.chatScreen.playButton.setText("停止");
                                                this.chatScreen.playButton.setIcon(ResourcePool.getTexture("/ui/btnicon_stop.png", 2));
                                                this.chatScreen.playButton.setEnabled(true);
                                            } else if (!segment.link.startsWith("L") && !this.chatScreen.isDownloadingVoice) {
                                                // The flag keeps a second download from starting
                                                // while one is pending. Links starting with "L" are
                                                // never downloaded.
                                                this.chatScreen.isDownloadingVoice = true;
                                                this.chatScreen.voiceFileName = senderName;
                                                Downloader downloader = new Downloader();
                                                // The clip path joins serverHost, the sender id and
                                                // the link name, and the download result is
                                                // delivered to chatScreen.statusHandler.
                                                downloader.downloadWithCallback(2, segment.link, "http://" + GameData.serverHost + "cache/voice/" + senderId + "/" + segment.link + ".dat", this.chatScreen.statusHandler);
                                                App.getInstance().getLoadView().showConnecting();
                                            }

                                            // A voice tap is consumed whether playback, a download
                                            // or nothing was started.
                                            return true;
                                        }

                                        // Link segment: the first value selects the action
                                        if (segment.type == 3) {
                                            // No link action runs while a boss is active.
                                            if (CityScene.getInstance().bossActive) {
                                                DialogUtil.showMessage("提示", "BOSS地图中不能进行此操作！", null);
                                                return true;
                                            }

                                            // colors[0] picks the action and the following values
                                            // carry its arguments. A null or empty array still
                                            // consumes the tap below.
                                            if (segment.colors != null && segment.colors.length > 0) {
                                                if (segment.colors[0] == 1) {
                                                    // Action 1 opens the battle report numbered
                                                    // colors[1] and puts CityScene in state 19.
                                                    int reportId = segment.colors[1];
                                                    MapEvent.getInstance(this.getContext()).openBattleReport(reportId);
                                                    MapEvent.getActiveInstance().setGravity(31);
                                                    CityScene.getInstance().state = 19;
                                                } else if (segment.colors[0] == 2) {
                                                    // Action 2 passes colors[1] to openUI.
                                                    CityScene.getInstance().openUI(52, 31, segment.colors[1]);
                                                } else if (segment.colors[0] == 4) {
                                                    // Action 4 joins the guild team battle whose cropId
                                                    // equals colors[1]. alreadyInTeam and joinResult
                                                    // carry the outcome out of the labelled block.
                                                    boolean alreadyInTeam = false;
                                                    int joinResult = -1;
                                                    // Breaking out of teamCheck ends the search at a
                                                    // decisive entry. A joinResult of 0 does not break,
                                                    // so later entries can still mark the role as
                                                    // already teamed, and that check takes precedence
                                                    // below.
                                                    teamCheck: {
                                                        // Without a shared GuildActivityScreen nothing is
                                                        // searched, joinResult stays -1, and the team is
                                                        // reported as missing.
                                                        if (GuildActivityScreen.getSharedInstance() != null) {
                                                            for(int member = 0; GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null && member < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length; ++member) {
                                                                if (GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[member] != null) {
                                                                    // The role counts as already teamed when its id
                                                                    // equals an entry's cropId or plotIndex.
                                                                    if (GameData.getInstance().roles[GameData.roleIndex].getId() == GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[member].cropId || GameData.getInstance().roles[GameData.roleIndex].getId() == GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[member].plotIndex) {
                                                                        alreadyInTeam = true;
                                                                        break teamCheck;
                                                                    }

                                                                    if (GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[member].cropId == segment.colors[1]) {
                                                                        joinResult = 0;
                                                                        // An entry with two or more filled slots is full:
                                                                        // result 1 when this role is its plotIndex,
                                                                        // otherwise 2.
                                                                        if (GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[member].countSlots() >= 2) {
                                                                            if (GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[member].plotIndex == GameData.getInstance().roles[GameData.roleIndex].getId()) {
                                                                                joinResult = 1;
                                                                            } else {
                                                                                joinResult = 2;
                                                                            }
                                                                            break teamCheck;
                                                                        }

                                                                        // Result 4 shows its own level dialog, which is why
                                                                        // the chain below has no branch for it.
                                                                        if (GameData.getInstance().roles[GameData.roleIndex].getLevel() < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[member].yieldMin) {
                                                                            joinResult = 4;
                                                                            DialogUtil.showMessage("帮派组队战", "主角等级尚不满足参加帮派组队战的条件", null);
                                                                            break teamCheck;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // For example, with role id 7 and colors[1] = 12, an
                                                    // entry with cropId 12, one filled slot and yieldMin
                                                    // at or below the role level yields result 0, which
                                                    // opens the team screen for team 12.
                                                    if (alreadyInTeam) {
                                                        DialogUtil.showMessage("聊天室", "无法加入队伍，请先离开所在的队伍", null);
                                                    } else if (joinResult == 0) {
                                                        GuildActivityScreen.getSharedInstance().setTeamId(segment.colors[1]);
                                                        GuildActivityScreen.getSharedInstance().setGravity(31);
                                                        CityScene.getInstance().state = 53;
                                                    } else if (joinResult == -1) {
                                                        DialogUtil.showMessage("聊天室", "无法加入队伍，队伍不存在或已解散", null);
                                                    } else if (joinResult == 1) {
                                                        DialogUtil.showMessage("聊天室", "无法加入队伍，已经在队伍中", null);
                                                    } else if (joinResult == 2) {
                                                        DialogUtil.showMessage("聊天室", "无法加入队伍，队伍人数已满", null);
                                                    }
                                                } else if (segment.colors[0] == 3) {
                                                    // Action 3 opens the photo screen with colors[1] and
                                                    // colors[2], then puts CityScene in state 43.
                                                    SocialPhotoScreen.open(this.getContext(), segment.colors[1], segment.colors[2]);
                                                    SocialPhotoScreen.getInstance().setGravity(31);
                                                    CityScene.getInstance().state = 43;
                                                } else if (segment.colors[0] == 5) {
                                                    // Actions 5, 6 and 7 differ only in the first
                                                    // argument passed to isAvailable.
                                                    CityScene.getInstance().isAvailable(22, 31);
                                                } else if (segment.colors[0] == 6) {
                                                    CityScene.getInstance().isAvailable(25, 31);
                                                } else if (segment.colors[0] == 7) {
                                                    CityScene.getInstance().isAvailable(19, 31);
                                                } else if (segment.colors[0] == 8) {
                                                    // Actions 8 and 9 run identical steps. They are
                                                    // blocked while bossWaiting; otherwise they build a
                                                    // fresh BattleScreen3 as swapView and switch
                                                    // chatScreen to state 5.
                                                    if (CityScene.getInstance().bossWaiting) {
                                                        DialogUtil.showMessage("提示", "在副本中，不能查看切磋！", null);
                                                        return true;
                                                    }

                                                    this.chatScreen.swapView = null;
                                                    this.chatScreen.swapView = new BattleScreen3(this.chatScreen, true, false);
                                                    this.chatScreen.swapView.needInit = true;
                                                    // extraR is overwritten only when the link carries a
                                                    // second value.
                                                    if (segment.colors.length > 1) {
                                                        this.chatScreen.extraR = segment.colors[1];
                                                    }

                                                    this.chatScreen.extraFlag = true;
                                                    this.chatScreen.state = 5;
                                                    this.chatScreen.swapView.state = 1;
                                                } else if (segment.colors[0] == 9) {
                                                    if (CityScene.getInstance().bossWaiting) {
                                                        DialogUtil.showMessage("提示", "在副本中，不能查看切磋！", null);
                                                        return true;
                                                    }

                                                    this.chatScreen.swapView = null;
                                                    this.chatScreen.swapView = new BattleScreen3(this.chatScreen, true, false);
                                                    this.chatScreen.swapView.needInit = true;
                                                    if (segment.colors.length > 1) {
                                                        this.chatScreen.extraR = segment.colors[1];
                                                    }

                                                    this.chatScreen.extraFlag = true;
                                                    this.chatScreen.state = 5;
                                                    this.chatScreen.swapView.state = 1;
                                                }
                                            }

                                            // A tapped link is consumed even when colors[0]
                                            // matched no action.
                                            return true;
                                        }
                                    }

                                    // Segments that were missed or are not interactive still
                                    // advance segmentX.
                                    segmentX += segmentWidth;
                                }
                            }

                            // Open the actions for the sender, receiver or mentioned player
                            if (onPrefix || playerId != 0 && playerId != GameData.getInstance().roles[0].roleId) {
                                // On channel 2 the target is the receiver when receiverId > 0,
                                // otherwise the sender. Other channels try the sender, then the
                                // mentioned player pid, skipping ids that are zero or equal to the
                                // first role's roleId.
                                if (channel == 2) {
                                    if (receiverId > 0) {
                                        this.chatScreen.targetName = receiverName;
                                        this.chatScreen.targetId = receiverId;
                                        this.chatScreen.targetSex = receiverSex;
                                        this.chatScreen.targetVip = receiverVip;
                                        // The secret button is disabled only for ids Partner
                                        // contains whose flag is false; ids it does not contain
                                        // enable it.
                                        if (Partner.containsId(this.chatScreen.targetId)) {
                                            if (Partner.isFlagById(this.chatScreen.targetId)) {
                                                this.chatScreen.secretButton.setEnabled(true);
                                            } else {
                                                this.chatScreen.secretButton.setEnabled(false);
                                            }
                                        } else {
                                            this.chatScreen.secretButton.setEnabled(true);
                                        }

                                        this.chatScreen.secretButton.setVisible(true);
                                        this.chatScreen.state = 3;
                                        return true;
                                    }

                                    this.chatScreen.targetName = senderName;
                                    this.chatScreen.targetId = senderId;
                                    this.chatScreen.targetSex = senderSex;
                                    this.chatScreen.targetVip = senderVip;
                                    if (Partner.containsId(this.chatScreen.targetId)) {
                                        if (Partner.isFlagById(this.chatScreen.targetId)) {
                                            this.chatScreen.secretButton.setEnabled(true);
                                        } else {
                                            this.chatScreen.secretButton.setEnabled(false);
                                        }
                                    } else {
                                        this.chatScreen.secretButton.setEnabled(true);
                                    }

                                    this.chatScreen.secretButton.setVisible(true);
                                    this.chatScreen.state = 3;
                                    return true;
                                }

                                if (senderId != 0 && senderId != GameData.getInstance().roles[0].roleId) {
                                    this.chatScreen.targetName = senderName;
                                    this.chatScreen.targetId = senderId;
                                    this.chatScreen.targetSex = senderSex;
                                    this.chatScreen.targetVip = senderVip;
                                    if (Partner.containsId(this.chatScreen.targetId)) {
                                        if (Partner.isFlagById(this.chatScreen.targetId)) {
                                            this.chatScreen.secretButton.setEnabled(true);
                                        } else {
                                            this.chatScreen.secretButton.setEnabled(false);
                                        }
                                    } else {
                                        this.chatScreen.secretButton.setEnabled(true);
                                    }

                                    this.chatScreen.secretButton.setVisible(true);
                                    this.chatScreen.state = 3;
                                    return true;
                                }

                                // A pid target carries no sex or vip in the message, so both are
                                // set to 0.
                                if (playerId != 0 && playerId != GameData.getInstance().roles[0].roleId) {
                                    this.chatScreen.targetName = playerName;
                                    this.chatScreen.targetId = playerId;
                                    this.chatScreen.targetVip = 0;
                                    this.chatScreen.targetSex = 0;
                                    if (Partner.containsId(this.chatScreen.targetId)) {
                                        if (Partner.isFlagById(this.chatScreen.targetId)) {
                                            this.chatScreen.secretButton.setEnabled(true);
                                        } else {
                                            this.chatScreen.secretButton.setEnabled(false);
                                        }
                                    } else {
                                        this.chatScreen.secretButton.setEnabled(true);
                                    }

                                    this.chatScreen.secretButton.setVisible(true);
                                    this.chatScreen.state = 3;
                                    return true;
                                }

                                // A header tap that finds no usable target is still consumed.
                                return true;
                            }
                        }

                        // A message that did not consume the tap advances the offset, so the next
                        // message's block is placed correctly.
                        lineOffset += lineCount;
                    }
                }
            }
        } else {
            // On a press or drag, finds the message block under the finger and records its index
            // for the highlight.
            int lineOffset = 0;

            for(int index = 0; messages != null && index < messages.size(); ++index) {
                JSONObject message = (JSONObject)messages.elementAt(index);
                if (message != null) {
                    String content = message.optString("content");
                    int prefixWidth = this.chatScreen.measureHeaderWidth(message.optInt("channel") - 1, message, this.chatScreen.plainPaint);
                    Vector lines = this.chatScreen.getWrappedLines(content, list.getWidth2() - 10 - prefixWidth, this.chatScreen.plainPaint);
                    int lineCount = lines.size();
                    // Unlike the tap branch, this block test spans the list's x and width rather
                    // than this widget's.
                    if (Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, list.getX(), list.getY(), list.getWidth2(), list.getHeight2()) && Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, list.getX(), this.getY() + (Tools.getFontHeight(this.chatScreen.plainPaint) + this.chatScreen.lineGap) * lineOffset, list.getWidth2(), (Tools.getFontHeight(this.chatScreen.plainPaint) + this.chatScreen.lineGap) * lineCount)) {
                        // Stops at the first matching message; when no block matches,
                        // selectedIndex keeps its earlier value.
                        this.selectedIndex = index;
                        break;
                    }

                    lineOffset += lineCount;
                }
            }
        }

        // Highlight updates and taps that nothing consumed report false.
        return false;
    }

    @Override
    public int getWidth2() {
        // The width follows the channel list of the current tab.
        return this.chatScreen.channelLists[this.tabIndex].getWidth2();
    }

    /**
     * Total content height: the sum over non-null messages of wrapped lines times lineHeight,
     * using the same wrap width as draw. For example, messages of 2 and 3 lines with a lineHeight
     * of 20 give 100.
     */
    @Override
    public int getHeight2() {
        Vector messages = this.chatScreen.channelMessages[this.tabIndex];
        this.chatScreen.textPaint.setTextSize(ChatRoomView.chatFontSize);
        int height = 0;

        for(int index = 0; messages != null && index < messages.size(); ++index) {
            JSONObject message = (JSONObject)messages.elementAt(index);
            if (message != null) {
                String content = message.optString("content");
                int prefixWidth = this.chatScreen.measureHeaderWidth(message.optInt("channel") - 1, message, this.chatScreen.textPaint);
                Vector lines = this.chatScreen.getWrappedLines(content, this.chatScreen.channelLists[this.tabIndex].getWidth2() - 10 - prefixWidth, this.chatScreen.textPaint);
                height += lines.size() * (Tools.getFontHeight(this.chatScreen.textPaint) + this.chatScreen.lineGap);
            }
        }

        return height;
    }

    /**
     * Nothing to release here: the view holds only two indexes and its chatScreen reference.
     */
    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }
}
