/*
 * The game's activity. onCreate hands itself to App.init and shows the root view built there. The
 * lifecycle callbacks pause and resume the GL view, the music and the login screen, and on resume
 * in active mode they also ask the server for its time. Key handling routes the back key by which
 * view is in front, adjusts volume itself and turns pressing both volume keys into a screenshot.
 * onActivityResult dispatches on GLGameView.mode and the request code, and analytics start and
 * stop only in run mode 3.
 */
package com.eldato.XianMo_OL;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.duokubridge.PlatformBridge;
import com.google.analytics.tracking.android.EasyTracker;
import com.eldato.UI.CamerMain;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.GLEditText;
import com.eldato.UI.GLGameView;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.SocialPhotoScreen;
import com.eldato.UI.TreasureHuntScreen;
import com.eldato.bbs.XianmoBBSActivity;
import com.eldato.util.SoundPlayer;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

public class MainActivity extends Activity
{
    /**
     * Armed means the next press of both volume keys takes a screenshot. It is cleared after one
     * shot and re-armed when either key is released, so holding both keys gives one screenshot.
     */
    private boolean screenshotArmed=true;
	/** 是否按下音量加键 */
	private boolean volumeUpHeld;
	/** 是否按下音量减键 */
	private boolean volumeDownHeld;
	static final String logTag=MainActivity.class.getSimpleName()+" ";
	/**
	 * Set in onCreate; a recreated activity replaces it.
	 */
	public static MainActivity instance;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DebugLog.logDebugCall(logTag,"onCreate","onCreate()");
		super.onCreate(savedInstanceState);
		// The window background is removed, so only the inflated root view paints.
		getWindow().setBackgroundDrawable(null);
		instance=this;
		// init must come first, because it creates the root view that setContentView needs. On a
		// second call it keeps the existing views.
		App.getInstance().init(this);
		setContentView(App.getInstance().getRootView());
		PlatformBridge.init2(this);
		DebugLog.logDebugCall(logTag,"onCreate","Environment.getDataDirectory()="+Environment.getDataDirectory());
		DebugLog.logDebugCall(logTag,"onCreate","Environment.getDownloadCacheDirectory()="+Environment.getDownloadCacheDirectory());
		DebugLog.logDebugCall(logTag,"onCreate","Environment.getExternalStorageDirectory()="+Environment.getExternalStorageDirectory());
		DebugLog.logDebugCall(logTag,"onCreate","Environment.getRootDirectory()="+Environment.getRootDirectory());
		DebugLog.logDebugCall(logTag,"onCreate","Environment.getExternalStorageState()="+Environment.getExternalStorageState());
		// 正式运营模式
		if(App.runMode==3)
		{
			EasyTracker.getInstance().setContext(this);
			DebugLog.logDebugCall(logTag,"onCreate","EasyTracker.getInstance()="+EasyTracker.getInstance());
			System.out.println("EasyTracker.TrackingId="+EasyTracker.getTracker().getTrackingId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		DebugLog.logDebugCall(logTag,"onActivityResult","requestCode="+requestCode);
		DebugLog.logDebugCall(logTag,"onActivityResult","resultCode="+resultCode);
		DebugLog.logDebugCall(logTag,"onActivityResult","GLGameView.state="+GLGameView.mode);
		if(CityScene.getInstance()!=null)
		{
			DebugLog.logDebugCall(logTag,"onActivityResult","Game.getInstance().state="+CityScene.getInstance().state);
		}
		// In active mode, request 4 in scene state 43 is the camera. Result -1 is
		// Activity.RESULT_OK. The photo is scaled with limit 700, placed in the view, and its
		// temporary file is deleted.
		if(GLGameView.mode==GLGameView.stateActive)
		{
			// 拍照后的返回
			if(CityScene.getInstance().state==43&&requestCode==4)
			{
				CamerMain.releaseBitmap();
				DebugLog.logVerbose(logTag,"CamerMain.clear();");
				// 拍照成功回调
				if(resultCode==-1)
				{
					DebugLog.logVerbose(logTag,"拍照回调开始");
					File fout=new File(Tools.getCacheDir()+CamerMain.photoDir,"camera.jpg");
					Bitmap bmp=SocialPhotoScreen.getInstance().scalePhoto(Uri.fromFile(fout),700);
					DebugLog.logDebugCall(logTag,"onActivityResult","bmp.wigth"+bmp.getWidth()+"拍照后的高:"+bmp.getHeight());
					// 拍照后的放到一个容器中显示
					SocialPhotoScreen.getInstance().placePhotoItem(bmp);
					// 清除图片存储照片的文件
					CommonUtils.deleteCacheFile(CamerMain.photoDir+"camera.jpg");
					DebugLog.logVerbose(logTag,"拍照回调结束");
				}
			}
		}
		else if(GLGameView.mode==GLGameView.stateIdle)
		{
			if(LoginScreen.getInstance()!=null)
			{
				// In idle mode, request 1 resumes unzipping, 2 resets the UI, and 3 is an APK
				// install.
				if(requestCode==1)
				{
					LoginScreen.getInstance().resumeUnzip();
				}
				else if(requestCode==2)
				{
					UiUtil.reset();
				}
				else if(requestCode==3)
				{
					// On success, newVersionNames[0] becomes the latest version, the file at [1]
					// is deleted on exit, and the resource check begins.
					if(resultCode==-1)
					{
						DebugLog.logDebugCall(logTag,"onActivityResult","apk安装成功");
						if(LoginScreen.getInstance().newVersionNames!=null)
						{
							GameData.latestVersion=LoginScreen.getInstance().newVersionNames[0];
							File f=new File(LoginScreen.getInstance().newVersionNames[1]);
							f.deleteOnExit();
						}
						LoginScreen.getInstance().setCheckResPhase();
					}
					else
					{
						DebugLog.logDebugCall(logTag,"onActivityResult","apk安装失败或取消");
						// If newVersionNames[4] parses to 1, the update is mandatory: the install
						// prompt reappears only when isAgreed is set, and otherwise nothing
						// happens. Any other value goes on to the resource check.
						if(LoginScreen.getInstance().newVersionNames!=null&&Tools.parseInt(LoginScreen.getInstance().newVersionNames[4])==1)
						{
							if(LoginScreen.getInstance().isAgreed)
							{
								DialogUtil.showConfirm("提示","最新程序版本下载完成，请安装？",new ActivityCallback(this),
										new UpdateRequiredPrompt(this));
							}
						}
						else
						{
							LoginScreen.getInstance().setCheckResPhase();
						}
					}
				}
			}
		}
		else
		{
			// In any other mode, request 7 frees the BBS background bitmap.
			if(requestCode==7)
			{
				if(XianmoBBSActivity.backgroundBitmap!=null)
				{
					XianmoBBSActivity.backgroundBitmap.recycle();
					XianmoBBSActivity.backgroundBitmap=null;
				}
				DebugLog.logVerbose("bbs","XianmoBBSActivity.backgroundBmp = "+XianmoBBSActivity.backgroundBitmap);
			}
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// The back key goes to the load view when it is visible, to the login screen while idle,
		// and otherwise to the quit prompt. It is always consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(App.getInstance().getLoadView().getVisibility()==View.VISIBLE)
			{
				App.getInstance().getLoadView().onKeyDown(keyCode,event);
			}
			else if(GLGameView.mode==GLGameView.stateIdle)
			{
				LoginScreen.getInstance().onKeyDown2(keyCode,event);
			}
			else
			{
				App.getInstance().promptQuit("是否退出游戏？");
			}
			return true;
		}
		else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
		{
			volumeUpHeld=true;
			if(volumeDownHeld&&screenshotArmed)
			{
				// Take screenshot now.
				GLGameView.ready=true;
				DebugLog.logDebugCall(logTag,"onKeyDown","开始截图");
				// Set screenshotArmed false to disable future screenshot,
				// before volumeUpHeld and volumeDownHeld are back to false.
				screenshotArmed=false;
			}
			// This method returns true for every key, so the system never changes the volume
			// itself; the music stream is adjusted here.
			if(App.getInstance().getAudioManager()!=null)
				App.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
		}
		else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			volumeDownHeld=true;
			if(volumeUpHeld&&screenshotArmed)
			{
				// Take screenshot now.
				GLGameView.ready=true;
				DebugLog.logDebugCall(logTag,"onKeyDown","开始截图");
				// Set screenshotArmed false to disable future screenshot,
				// before volumeUpHeld and volumeDownHeld are back to false.
				screenshotArmed=false;
			}
			if(App.getInstance().getAudioManager()!=null)
				App.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
		}
		else if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			// The menu key does something only in run mode 1.
			if(App.runMode==1)
			{
				if(GLGameView.mode==GLGameView.stateIdle)
				{
					LoginScreen.getInstance().onKeyDown2(keyCode,event);
				}
				else if(CityScene.getInstance()!=null)
				{
					CityScene.getInstance().showPopup();
				}
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		// Volume keys are consumed here as well. All other keys go to the parent class.
		boolean ret;
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
		{
			volumeUpHeld=false;
			// Reset the screenshotArmed flag.
			screenshotArmed=true;
			// Set the return value to true, need to take no further action.
			ret=true;
		}
		else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			volumeDownHeld=false;
			// Reset the screenshotArmed flag.
			screenshotArmed=true;
			// Set the return value to true, need to take no further action.
			ret=true;
		}
		else
		{
			// Call parent implementation of this method,
			// which will ultimately call Activity.onKeyUp().
			ret=super.onKeyUp(keyCode,event);
		}
		return ret;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		DebugLog.logDebugCall(logTag,"onPause","onPause()");
		// The GL view is paused in every mode. Before that, idle mode pauses the login screen and
		// other modes pause the music.
		if(GLGameView.mode==GLGameView.stateIdle)
		{
			LoginScreen.getInstance().handlePause();
		}
		else
		{
			App.getInstance().pauseMusic();
		}
		App.getInstance().getGameView().onPause();
	}

	@Override
	protected void onRestart()
	{
		DebugLog.logDebugCall(logTag,"onRestart","onRestart()");
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		DebugLog.logDebugCall(logTag,"onResume","onResume()");
		super.onResume();
		// The proxy edit text is hidden on every resume.
		if(GLEditText.getEditText()!=null) 
			GLEditText.getEditText().setVisibility(View.INVISIBLE);
		if(GLGameView.mode==GLGameView.stateIdle)
		{
			LoginScreen.getInstance().handleResume();
		}
		else
		{
			if(CityScene.cfgSoundEnabled)
			{
				// 恢复寻宝界面背景音乐
				if(GLGameView.mode==GLGameView.stateActive&&CityScene.getInstance()!=null&&CityScene.getInstance().state==29
						&&TreasureHuntScreen.getInstance()!=null&&TreasureHuntScreen.getInstance().bgMusic!=null
						&&!TreasureHuntScreen.getInstance().bgMusic.isPlaying())
				{
					TreasureHuntScreen.getInstance().bgMusic.start();
				}
			}
			SoundPlayer musicPlayer=App.getInstance().getMusicPlayer();
			// Music is resumed only when a looping player exists, so one-shot tracks do not
			// restart.
			if(musicPlayer!=null&&musicPlayer.isLooping())
			{
				App.getInstance().playPendingMusic();
			}
			if(GLGameView.mode==GLGameView.stateActive)
			{
				try
				{
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					DataOutputStream dos=new DataOutputStream(baos);
					// The request code 359 is written as the first short and passed to
					// NetManager.send. A null sessionKey is sent as an empty string, because
					// writeUTF cannot take null.
					dos.writeShort(359);
					String uid=GameData.sessionKey!=null?GameData.sessionKey:"";
					dos.writeUTF(uid);
					DebugLog.logCall(logTag,"onResume","发送获取服务器时间");
					NetManager.send(359,baos.toByteArray(),new NetTimeSyncListener(this),"发送获取服务器时间",
							false,false,0L);
				} catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		App.getInstance().getGameView().onResume();
	}

	@Override
	protected void onStart()
	{
		DebugLog.logDebugCall(logTag,"onStart","onStart()");
		super.onStart();
		// Analytics start only in run mode 3, matching the setup in onCreate.
		if(App.runMode==3)
		{
			DebugLog.logDebugCall(logTag,"onStart","EasyTracker.getInstance()="+EasyTracker.getInstance());
			{
				if(EasyTracker.getInstance()!=null)
				{
					EasyTracker.getInstance().activityStart(this);
				}
			}
		}

	}

	@Override
	protected void onStop()
	{
		DebugLog.logDebugCall(logTag,"onStop","onStop()");
		super.onStop();
		// Analytics stop only in run mode 3.
		if(App.runMode==3)
		{
			DebugLog.logDebugCall(logTag,"onStop","EasyTracker.getInstance()="+EasyTracker.getInstance());
			{
				if(EasyTracker.getInstance()!=null)
				{
					EasyTracker.getInstance().activityStop(this);
				}
			}
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DebugLog.logDebugCall(logTag,"onDestroy","onDestroy()");
		try
		{
			// Any exception from clearing the content view is ignored, because the activity is
			// already being destroyed.
			setContentView(null);
		} catch(Exception ex)
		{
		}
	}
}
