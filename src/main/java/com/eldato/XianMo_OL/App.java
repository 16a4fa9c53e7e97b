/*
 * Application singleton that holds global settings and the shared Android objects of the game. The
 * constructor publishes the instance through a static so any class can reach it, and onCreate
 * captures the application context. The activity must then call init, which inflates the layout,
 * scales drawing to an 800x480 virtual view, loads saved and channel data, and picks the server
 * and first screen from runMode. The other methods send disconnects, quit prompts, music, sound
 * effects and the intro video to the views and scenes that init set up. Debug overlay text is kept
 * in a bounded static list.
 */
package com.eldato.XianMo_OL;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.duokubridge.PlatformBridge;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.GLEditText;
import com.eldato.UI.GLGameView;
import com.eldato.UI.GLLoadView;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.MyVideoView;
import com.eldato.UI.ScrollBar;
import com.eldato.UI.TreasureHuntScreen;
import com.eldato.bbs.BbsApi;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.util.SoundPlayer;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class App extends Application 
{
    private static final String logTag=App.class.getSimpleName()+" ";
	private static App instance;
	/** 运行模式(1、2、3)，1、2 时强制开启调试日志 */
	public static byte runMode=3;
	/** 传给NetManager.selectServer的服务器模式 */
	public static byte gameMode=6;
	/** 是否输出调试日志 */
	private static boolean useLogout=false;
	public static boolean musicEnabled=true;
	public static boolean effectEnabled=true;
	/** 可用的渠道数组 */
	public static String[] channelCodes={"000","999"};
	/** 当前渠道号 */
	public static String channelId="017";
	/**
	 * Opaque text stored by setExtraInfo and returned unchanged by getExtraInfo.
	 */
	private static String extraInfo="";
	/** 服务器渠道号 */
	public static String serverChannelId="017";
	public static boolean featureFlag=false;
	public static boolean sdkEnabled=true;
	public static String websiteName="官方网站";
	public static String websiteUrl="http://game.example";
	public static String servicePhone="000-00000000";
	
	/**
	 * True when channelId ends in "000" or "001", or when Tools.parseInt gives more than 100. For
	 * example "001" and "2001" pass on the suffix alone.
	 */
	public static boolean isValidChannel()
	{
		return channelId.endsWith("000")||channelId.endsWith("001")||Tools.parseInt(channelId)>100;
	}
	
	/**
	 * Matches on the suffix only, so the default "017" gives false and "1001" gives true.
	 */
	public static boolean isServerChannel()
	{
		return serverChannelId.endsWith("001");
	}

	/** 通用调试文本框 */
	private static Paint debugPaint=Tools.createDefaultPaint();
	/**
	 * Raw Vector of String lines, created on first use, capped at 15 entries by addDebugLine and
	 * read by drawDebugLines.
	 */
	private static Vector debugLines;
	public static void setExtraInfo(String s)
	{
		extraInfo=s;
	}
	
	public static String getExtraInfo()
	{
		return extraInfo;
	}
	
	/**
	 * Draws nothing unless CityScene.showNetTime is set. The first row shows the current
	 * host:port, and stored line i is drawn at yPixel+(i+1)*fontHeight beneath it. Any exception
	 * in the loop is swallowed so the rest of the frame still renders.
	 */
	public static void drawDebugLines(GL10 gl,int xPixel,int yPixel)
	{
		if(CityScene.showNetTime)
		{
			GlDrawer.getInstance(gl).drawText4(gl,"["+NetManager.backupHosts[NetManager.serverIndex]+":"+NetManager.ports[NetManager.serverIndex]+"]",xPixel,yPixel,Color.WHITE,Color.BLACK,20,debugPaint);
			try
			{
				for(int i=0;debugLines!=null&&i<debugLines.size();i++)
				{
					String s=(String)debugLines.elementAt(i);
					GlDrawer.getInstance(gl).drawText4(gl,s,xPixel,yPixel+(i+1)*Tools.getFontHeight(debugPaint),Color.WHITE,Color.BLACK,20,debugPaint);
				}
			} catch(Exception ex)
			{
			}
		}
	}
	
	/**
	 * 添加调试文本框信息
	 * @param s
	 */
	public static void addDebugLine(String s)
	{
		// Lines passed in while showNetTime is off are dropped, not queued.
		if(CityScene.showNetTime)
		{
			if(debugLines==null)
			{
				debugLines=new Vector();
			}
			debugLines.add(s);
			// Once the 16th line is added, the oldest is removed, so at most 15 remain.
			if(debugLines.size()>15)
			{
				debugLines.remove(0);
			}
		}
	}
	
	public static App getInstance()
	{
		return instance;
	}
	
	/**
	 * The instance is published at construction, so getInstance works before onCreate, but
	 * appContext stays null until onCreate runs.
	 */
	public App()
	{
		super();
		instance=this;
	}
	
	Context appContext;
	Activity activity;
	private ViewGroup rootView;
	private GLGameView gameView;
	private GLLoadView loadView;
	private SoundPlayer musicPlayer;
	private SoundPlayer2 soundPlayer;
	private AudioManager audioManager;

	/**
	 * The steps run in a fixed order. Any running battle is ended, user data is saved and logout
	 * is sent, all before the socket is closed. Then the voice cache is deleted, the activity
	 * finishes and the process is killed.
	 */
	public void shutdown()
	{
		if(CityScene.getInstance()!=null&&CityScene.getInstance().battle!=null)
		{
			CityScene.getInstance().battle.forceEnd();
		}
		LoginScreen.saveUserData(GameData.recordName);
		LoginScreen.sendLogOut();
		Tools.deleteFile(new File(Tools.getCacheDir() + "/voice").getAbsolutePath());
		cancelNetworkTasks();
		activity.finish();
		System.exit(0);
	}
	
	private ServerMessageHandler netHandler;

	private ConnectionCheckListener loginTask;

	/**
	 * Three cases. With network type 0 the message is replaced by a no-network text and shown
	 * whatever the mode. In idle mode it returns silently. In active mode it marks sync failed
	 * (-3), stops the sync timer and prompts a re-login, on the load view if it is visible or else
	 * in a dialog. Other modes do nothing.
	 */
	public void disconnectAndPrompt(String message)
	{
		if(LoginScreen.getNetworkType()==0)
		{
			message="无网络连接，请开启网络后重新启动游戏";
			DialogUtil.showMessage("提示",message,new AppListener(this));
		}
		else if(GLGameView.mode==GLGameView.stateIdle)
		{
			return;
		}
		else if(GLGameView.mode==GLGameView.stateActive)
		{
			GameData.getInstance().isSynchronizeFailed=-3;
			if(GameData.getInstance().syncTimer!=null)
				GameData.getInstance().syncTimer.setFinished(true);
			if(getInstance().getLoadView().getVisibility()==View.VISIBLE)
			{
				getInstance().getLoadView().showAlertReLogin(message);
			}
			else
			{
				DialogUtil.showMessage("提示",message,new AppListener2(this));
			}
		}
	}

	/**
	 * 退出游戏
	 * 
	 * @param message
	 */
	public void quitGame(String message)
	{
		// Same as the active-mode disconnect path, but it shows an exit prompt instead of a
		// re-login one.
		GameData.getInstance().isSynchronizeFailed=-3;
		if(GameData.getInstance().syncTimer!=null)
			GameData.getInstance().syncTimer.setFinished(true);
		if(getInstance().getLoadView().getVisibility()==View.VISIBLE)
		{
			getInstance().getLoadView().showAlertExit(message);
		}
		else
		{
			DialogUtil.showMessage("退出游戏",message,new AppExitListener(this));
		}
	}
	
	/**
	 * 确认退出游戏
	 * 
	 * @param message
	 *            提示说明
	 */
	public void promptQuit(String message)
	{
		// Uses the load view's own prompt while it is visible, because a dialog would otherwise
		// appear over it.
		if(getInstance().getLoadView().getVisibility()==View.VISIBLE)
		{
			getInstance().getLoadView().showAskExit(message);
		}
		else
		{
			DialogUtil.showConfirmSized("退出游戏",message,new AppCallback(this),null,-1);
		}
	}
	
	public void initSdk()
	{
		PlatformBridge.showForumPrompt();
	}
	
	/**
	 * 询问是否打开官方网站
	 */
	public void askOpenWebsite()
	{
		DialogUtil.showConfirm("提示","是否打开"+websiteName+"？",new OpenUrlAction(this),null);
	}
	
	/**
	 * 询问是否拨打客服电话
	 */
	public void askCallService()
	{
		DialogUtil.showConfirm("提示","是否拨打游戏客服电话？",new DialPhoneAction(this),null);
	}
	
	public void cancelNetworkTasks()
	{
		SocketConnection.getInstance().disconnect();
	}
	
	/**
	 * 启动时进行的操作
	 * 
	 * @param activity
	 */
	public void init(Activity activity)
	{
		// The activity is stored before the guard, so a recreated activity is recorded even though
		// the rest of the setup is skipped.
		this.activity=activity;
		// rootView acts as the done flag, so the heavy setup runs once per process.
		if(rootView!=null)
			return;
		Tools.init(this);
		Tools.setBasePath("/studio/xianmo");
		// Run modes 1 and 2 force debug logging on.
		if(runMode==1||runMode==2)
		{
			useLogout=true;
		}
		ActLogger.debugEnabled=useLogout;
		DebugLog.verbose=useLogout;
		// 显示资源日志
		ResourcePool.setDebug(useLogout);
		// 测试Log日志
		String config=Tools.readTextResource("/data/config.txt");
		if(!CommonUtils.isNullOrEmpty(config))
		{
			// The config file may set logging, but modes 1 and 2 still force it back on
			// afterwards.
			useLogout=Tools.isTrueValue(config,"isUseLogout");
			if(runMode==1||runMode==2)
			{
				useLogout=true;
			}
			ActLogger.debugEnabled=useLogout;
			DebugLog.verbose=useLogout;
			// 显示资源日志
			ResourcePool.setDebug(useLogout);
			DebugLog.logDebugCall(logTag, "init", "isUseLogout="+useLogout);
		}
		LayoutInflater inflater=activity.getLayoutInflater();
		rootView=(ViewGroup)inflater.inflate(R.layout.main,null);
		gameView=(GLGameView)rootView.findViewById(R.id.gLGameView);
		gameView.setFpsLimit(35);
		// The reported size may be portrait. The next check swaps it, so the stored screen size is
		// always landscape: 480x800 becomes 800x480.
		int screenWidth=activity.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight=activity.getWindowManager().getDefaultDisplay().getHeight();
		GlDrawer.setScreenSize(screenWidth,screenHeight);
		if(screenWidth<screenHeight)
		{
			GlDrawer.setScreenSize(screenHeight,screenWidth);
		}

		GlDrawer.setViewSize(800,480);

		// Scale factors map the 800x480 virtual view to real pixels. A 1280x720 screen gives
		// scaleX 1.6 and scaleY 1.5.
		GlDrawer.setScaleX(1.0f*GlDrawer.getScreenWidth()/GlDrawer.getViewWidth());
		GlDrawer.setScaleY(1.0f*GlDrawer.getScreenHeight()/GlDrawer.getViewHeight());
		DebugLog.logVerbose("App","三星盖世4.1.2用前置输入框");
		GLEditText.initEditText((EditText)rootView.findViewById(R.id.editTextFrontProxy));
		loadView=(GLLoadView)rootView.findViewById(R.id.gLLoadView);
		// The load view redraws only on request and starts hidden, and the back-key and prompt
		// routing test its visibility.
		loadView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		loadView.setVisibility(View.INVISIBLE);
		// Relies on appContext, which is set in onCreate, so init must not run before the
		// Application is created.
		CityScene.getInstance(appContext);
		audioManager=(AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		
		// 加载滚动条图片
		ScrollBar.setThumbHorizontal(ResourcePool.getTexture("/ui/menu_bar04.png",2));
		ScrollBar.setThumbVertical(ResourcePool.getTexture("/ui/menu_bar02.png",2));
		ScrollBar.setTrackHorizontal(ResourcePool.getTexture("/ui/menu_bar03.png",2));
		ScrollBar.setTrackVertical(ResourcePool.getTexture("/ui/menu_bar01.png",2));
		
		// Stored user data is loaded only when a save record exists. Game data is loaded in either
		// case.
		if(GameData.hasSaveRecord(this))
			LoginScreen.loadUserData(GameData.recordName);
		GameData.loadGameData();
		LoginScreen.createInstance(this);
		LoginScreen.loadSysNotice();
		// For a valid channel, if channel.bin is missing and so is its swapped-extension twin, the
		// asset copy is installed and read. If a file exists, it is read and any invalid id read
		// from it is forced to "001". For an invalid channel the id is just appended, so the
		// defaults {"000","999"} with "017" become {"000","999","017"}.
		if(isValidChannel())
		{
			String channelPath=Tools.getBasePath()+"data/channel.bin";
			if(!new File(channelPath).exists())
			{
				String oldChannelPath=CommonUtils.swapExtension(channelPath);
				if(!new File(oldChannelPath).exists())
				{
					CommonUtils.copyAssetFile(this,"channel.bin",channelPath,true);
					LoginScreen.loadChannelId();
				}
				else
				{
					LoginScreen.loadChannelId();
					if(!isValidChannel())
					{
						System.out.println("channel.txt文件内容不是官方渠道，强行替换成001");
						// The rejected id is removed and "001" is added only if it is absent, so
						// no duplicate appears.
						channelCodes=CommonUtils.removeString(channelCodes,channelId);
						channelId="001";
						if(!CommonUtils.containsString(channelCodes,channelId))
						{
							channelCodes=Tools.appendString(channelCodes,channelId);
						}
					}
				}
				
			}
			else
			{
				LoginScreen.loadChannelId();
				if(!isValidChannel())
				{
					System.out.println("channel.bin文件内容不是官方渠道，强行替换成001");
					channelCodes=CommonUtils.removeString(channelCodes,channelId);
					channelId="001";
					if(!CommonUtils.containsString(channelCodes,channelId))
					{
						channelCodes=Tools.appendString(channelCodes,channelId);
					}
				}
			}
		}
		else
		{
			channelCodes=Tools.appendString(channelCodes,channelId);
		}
		// Mode 1 uses the first channel code and gameMode 0 and opens options. Mode 2 uses
		// gameMode 1 and the logo. Mode 3 uses the alternate BBS URL, turns off pay test mode and
		// uses gameMode 6. Any other value selects no server and opens no screen.
		if(App.runMode==1)
		{
			BbsApi.serverUrl=BbsApi.defaultUrl;
			App.channelId=App.channelCodes[0];
			App.gameMode=0;
			NetManager.selectServer(gameMode);
			LoginScreen.getInstance().goToOptions();
		}
		else if(App.runMode==2)
		{
			BbsApi.serverUrl=BbsApi.defaultUrl;
			App.channelId=App.channelCodes[0];
			App.gameMode=1;
			NetManager.selectServer(gameMode);
			LoginScreen.getInstance().openLogo();
		}
		else if(App.runMode==3)
		{
			BbsApi.serverUrl=BbsApi.alternateUrl;
			PayRequest.testMode=false;
			App.gameMode=6;
			NetManager.selectServer(gameMode);
			LoginScreen.getInstance().openLogo();
		}
	}

	/**
	 * Returns at once; the work and both listener callbacks run on the new AppStartThread.
	 */
	public void runTasks(TextDataListener progressListener,TextDataListener secondListener)
	{
		AppStartThread appStartThread=new AppStartThread(this);
		appStartThread.setFirstListener(progressListener);
		appStartThread.setSecondListener(secondListener);
		appStartThread.start();
	}

	public void setSoundPlayer(SoundPlayer2 soundPlayer)
	{
		this.soundPlayer=soundPlayer;
	}
	
	/**
	 * Gated by CityScene.cfgMusicEnabled. soundId indexes both soundTable and musicIds in the log
	 * call before the null check, so it must be in range even when no player is set.
	 */
	public void playSound(int soundId,int volume,int times)
	{
		if(CityScene.cfgMusicEnabled)
		{
			SoundPlayer2 soundPlayer=App.getInstance().getSoundPlayer();
			DebugLog.logCall(logTag,"playSound","播放音效="+GameData.soundTable[soundId][1]+",id="+GameData.musicIds[soundId]+",loop="+times);
			if(soundPlayer!=null)
				soundPlayer.playWithLoop(GameData.musicIds[soundId],volume,times);
		}
	}
	
	/**
	 * Gated by CityScene.cfgSoundEnabled. One SoundPlayer is created lazily and reused, and each
	 * call loads "music/"+music into it before playing.
	 */
	public void playMusic(String music,int volume,boolean isLoop)
	{
		if(CityScene.cfgSoundEnabled)
		{
			if(musicPlayer==null)
			{
				musicPlayer=new SoundPlayer();
			}
			if(musicPlayer!=null)
			{
				musicPlayer.load("music/"+music);
				musicPlayer.play(isLoop);
			}
		}
	}

	public void onDisconnected()
	{
		disconnectAndPrompt("已断开连接，请重新登录。");
	}
	
	/**
	 * Lazily creates one listener and returns the same one on every later call.
	 */
	public TextDataListener getLoginTask()
	{
		if(loginTask==null)
			loginTask=new ConnectionCheckListener(this);
		return loginTask;
	}
	
	/**
	 * Compares against the top task's top activity by substring, so any part of the component name
	 * matches. A null or empty name gives false.
	 */
	public boolean isActivityOnTop(String activityName)
	{
		DebugLog.logDebugCall(logTag,"isTopActivy","检测的Activity="+activityName);
		if(CommonUtils.isNullOrEmpty(activityName))
			return false;
		boolean isTop=false;
		ActivityManager am=(ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList=am.getRunningTasks(1);
		String topActivyStack=null;
		if(taskList!=null)
		{
			ActivityManager.RunningTaskInfo task=taskList.get(0);
			topActivyStack=task.topActivity.toString();
			DebugLog.logDebugCall(logTag,"isTopActivy","栈顶的Activity="+topActivyStack);
		}
		if(topActivyStack==null)
			return isTop;
		int index=topActivyStack.indexOf(activityName);
		DebugLog.logDebugCall(logTag,"isTopActivy","index="+index);
		if(index>=0)
		{
			isTop=true;
		}
		return isTop;
	}

	/**
	 * Lazily creates one handler that is shared by all callers.
	 */
	public PulseListener getNetHandler()
	{
		if(netHandler==null)
		{
			netHandler=new ServerMessageHandler(this);
		}
		return netHandler;
	}

	public Context getAppContext()
	{
		return appContext;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public ViewGroup getRootView()
	{
		return rootView;
	}

	public GLGameView getGameView()
	{
		return gameView;
	}

	public GLLoadView getLoadView()
	{
		return loadView;
	}

	public SoundPlayer getMusicPlayer()
	{
		return musicPlayer;
	}

	/**
	 * Checks run in priority order. In active mode with scene state 29 nothing changes. Otherwise
	 * a paused player is resumed. Failing that, in active state 0 a track is chosen: the copy
	 * map's track while bossWaiting, then the faction track, then the city's script file.
	 */
	public void playPendingMusic()
	{
		if(CityScene.cfgSoundEnabled)
		{
			if(GLGameView.mode==GLGameView.stateActive&&CityScene.getInstance().state==29)
			{
				// 此状态下不切换音乐
			}
			else if(musicPlayer!=null&&!musicPlayer.isPlaying())
			{
				musicPlayer.start();
			}
			else if(GLGameView.mode==GLGameView.stateActive&&CityScene.getInstance()!=null&&CityScene.getInstance().state==0)
			{
				if(CityScene.getInstance().bossWaiting)
				{
					if(CityScene.getInstance().copyMap!=null)
						App.getInstance().playMusic(CityScene.getInstance().copyMap.extraC,100,true);
				}
				else if(CityScene.getInstance().factionMapFlag)
				{
					App.getInstance().playMusic(Faction.musicName,100,true);
				}
				else if(CityScene.getInstance().cityInfo!=null)
				{
					App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(),100,true);
				}
			}
		}
	}

	/**
	 * The first call binds the video and overlay views, points the video at the raw intro
	 * resource, starts it and registers LoginScreen for completion and touch. The overlay is shown
	 * only if the intro has played before, and a fade animation is attached. Later calls just
	 * restart the video with the overlay hidden. Either way LoginScreen enters STATE_VIDEO, and
	 * any exception is only printed.
	 */
	public void playIntroVideo()
	{
		try
		{
			if(LoginScreen.getInstance()!=null)
			{
				// 视频播放前先停止播放音乐
				pauseMusic();
				DebugLog.logCall(logTag,"playVideo","myVideoView="+LoginScreen.getInstance().videoView);
				if(LoginScreen.getInstance().videoView==null)
				{
					LoginScreen.getInstance().videoView=(MyVideoView)getInstance().getRootView().findViewById(R.id.MyVideoView); // MyVideoView对象
					LoginScreen.getInstance().videoOverlay=(TextView)getInstance().getRootView().findViewById(R.id.video_text_stop);// 视频播放终止使用文本图层
					
					// 添加触屏事件监听
					LoginScreen.getInstance().videoOverlay.setOnTouchListener(new VideoTouchListener(this));
					
					Uri uri=Uri.parse("android.resource://"+this.getApplicationContext().getPackageName()+"/"+R.raw.intro);// 获得URI地址
					LoginScreen.getInstance().videoView.setVideoURI(uri);// 视频播放为指定URI地址
					LoginScreen.getInstance().videoView.setVisibility(View.VISIBLE);
					LoginScreen.getInstance().videoView.start();// 视频播放
					LoginScreen.getInstance().videoView.requestFocus();// 获取焦点
					LoginScreen.getInstance().videoView.setOnCompletionListener(LoginScreen.getInstance());// 为视频播放设置播放完毕自动触发的监听器
					LoginScreen.getInstance().videoView.setOnTouchListener(LoginScreen.getInstance());
					if(LoginScreen.getInstance().videoOverlay!=null&&LoginScreen.introPlayed)
					{
						LoginScreen.getInstance().videoOverlay.setVisibility(View.VISIBLE);
					}
					// 加载一个淡入淡出的动画
					Animation animation=AnimationUtils.loadAnimation(this,R.anim.alpha_video);
					LoginScreen.getInstance().videoOverlay.setAnimation(animation);
				}
				else
				{
					LoginScreen.getInstance().videoView.setVisibility(View.VISIBLE);
					LoginScreen.getInstance().videoView.start();// 视频播放
					LoginScreen.getInstance().videoOverlay.setVisibility(View.GONE);
				}
				LoginScreen.state=LoginScreen.STATE_VIDEO;
			}
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The treasure-hunt track is paused only in active mode with scene state 29, and the main
	 * player only if it is playing.
	 */
	public void pauseMusic()
	{
		// 暂停寻宝界面背景音乐
		if(GLGameView.mode==GLGameView.stateActive&&CityScene.getInstance()!=null&&CityScene.getInstance().state==29
				&&TreasureHuntScreen.getInstance()!=null&&TreasureHuntScreen.getInstance().bgMusic!=null
				&&TreasureHuntScreen.getInstance().bgMusic.isPlaying())
		{
			TreasureHuntScreen.getInstance().bgMusic.pause();
		}
		if(musicPlayer!=null&&musicPlayer.isPlaying())
		{
			musicPlayer.pause();
		}
	}

	@Override
	public void onCreate() 
	{
		// appContext must be set here, because init and isActivityOnTop read it.
		DebugLog.logCall(logTag,"onCreate","");
		appContext=this.getApplicationContext();
	}		
	@Override
	public void onLowMemory() 
	{
		System.gc();
	}

	public AudioManager getAudioManager()
	{
		return audioManager;
	}

	public SoundPlayer2 getSoundPlayer()
	{
		return soundPlayer;
	}
}
