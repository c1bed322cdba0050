/*
 * Checks that the TTS engine and, below Android 4.0, its language package are installed, offering
 * a download through UpdateUtil when one is missing, and then launches the system CHECK_TTS_DATA
 * activity. read() creates a TtsImplByIflytek player, runs checkLocalTtsData and starts the data
 * check only when that returns true. Results come back to the ResourceActivity under
 * REQ_CHECK_TTS_DATA or TTS_SETTINGS. ttsPlayer must be set, by read or setTtsPlayer, before
 * checkEngine, checkLanguage, initTTS, pause or stop are used.
 */
package com.hp.pfm.sauce2ylds.tts;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.hp.pfm.sauce2ylds.activitys.ResourceActivity;
import com.hp.pfm.sauce2ylds.utils.UpdateUtil;

public class TTSService {
	private Context context;
	private IHelphandAndroidTts ttsPlayer;
	private static final String ENGINE_PACKAGE = "engine.apk";
	/**
	 * Android4.0以下下载URL
	 */
	private static final String ENGINE_URL = "http://www.vendor.example/apk/tts/TTS_Service_V2.2.apk";
	/**
	 * Android4.0及以上下载URL
	 */
	private static final String ENGINE_URL_4 ="http://www.vendor.example/apk/tts/TTS_Service_Resource_V4.0.apk";
	private static final String LANGUAGE_PACKAGE = "language.apk";
	private static final String LANGUAGE_PACKAGE_4 = "language4.apk";
	private static final String LANGUAGE_URL = "http://www.vendor.example/apk/tts/TTS_Resource_V2.2.apk";
	public static final int REQ_CHECK_TTS_DATA=110;
	public static final int TTS_SETTINGS=111;
	/**
	 * Records which download was offered: 0 none, 1 engine, 2 language package.
	 */
	public int step=0;
	
	public TTSService(Context context) {
		this.context = context;
	}
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public IHelphandAndroidTts getTtsPlayer() {
		return ttsPlayer;
	}
	public void setTtsPlayer(IHelphandAndroidTts ttsPlayer) {
		this.ttsPlayer = ttsPlayer;
	}
	public void read(){
		// Each call replaces any earlier player with a new one.
		ttsPlayer = new TtsImplByIflytek();
		if(checkLocalTtsData())
		{
			checkAndroidTtsData();
		}
	}
	/**
	 * 检测系统引擎数据<br>
	 * --1.检测tts引擎是否存在<br>
	 * --2.检测tts语言包是否存在，Android4.0及以上不检查<br>
	 * @return
	 */
	public boolean checkLocalTtsData() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		boolean result = false;
		if (!checkEngine()) {
			step=1;
			UpdateUtil up;
			// Below API 14 the older engine is fetched; from 4.0 up the 4.0 package is fetched and
			// saved under the LANGUAGE_PACKAGE_4 name.
			if(currentapiVersion<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				up = new UpdateUtil(context,ENGINE_PACKAGE,ENGINE_URL );
			}else
			{
				up = new UpdateUtil(context,LANGUAGE_PACKAGE_4,ENGINE_URL_4 );
			}
			up.checkUpdateInfo();
			return result;
		}
		// The version test comes first, so checkLanguage is never called on 4.0 and above.
		if(currentapiVersion<Build.VERSION_CODES.ICE_CREAM_SANDWICH && !checkLanguage()){
			step=2;
			UpdateUtil up = new UpdateUtil(context,LANGUAGE_PACKAGE,LANGUAGE_URL);
			up.checkUpdateInfo();
			return result;
		}
		else if(step>0)
		{
			// Example: on API 16 with the engine missing, the first call sets step to 1 and
			// returns false; after installing, the next call finds the engine, sees step 1, opens
			// TTS settings and still returns false. Nothing here resets step, so only setStep(0)
			// lets this method return true again.
			toTtsSettings();
		}else
		{
			result = true;
		}
		return result;
	}
	public boolean checkAndroidTtsData(){
		boolean result = false;
		try {
			Intent checkIntent = new Intent();
			// A true result means only that the activity was launched; its outcome arrives in the
			// activity's result callback under REQ_CHECK_TTS_DATA.
			checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			((ResourceActivity)context).startActivityForResult(checkIntent, REQ_CHECK_TTS_DATA);
			result = true;
		} catch (ActivityNotFoundException e) {

		}
		return result;
	}
	/**
	 * 检测tts引擎是否存在
	 * @return
	 */
	public boolean checkEngine() {
		boolean result = false;
		PackageInfo packageInfo = null;
		try {
			// Any exception, including a package that is not installed, leaves packageInfo null
			// and so gives false.
			packageInfo = context.getPackageManager().getPackageInfo(ttsPlayer.getTtsEnginePackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 检测tts语言包是否存在
	 * @return
	 */
	public boolean checkLanguage() {
		boolean result = false;
		PackageInfo packageInfo =null;
		try{
			packageInfo = context.getPackageManager().getPackageInfo(ttsPlayer.getLanguagePackageName(), 0);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if (packageInfo != null) {
			result = true;
		}
		return result;
	}
	/**
	 * 设置Android TTS
	 * @return
	 */
	public boolean toTtsSettings() {
		boolean result = false;
		try {
			try
			{
				((ResourceActivity)context).startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), TTS_SETTINGS);
				// True only once the settings activity has been started; failures are printed and
				// return false.
				result = true;
			}catch(Exception ex)
			{
				System.out.println(ex);
			}
		} catch (ActivityNotFoundException e) {

		}
		return result;
	}
	/**
	 * 初始TTS引擎
	 */
	public void initTTS(){
		// The player receives the application context rather than the activity.
		ttsPlayer.init(context.getApplicationContext());
	}
	/**
	 * 提示重装TTS引擎数据
	 */
	public void notifyReinstallDialog() {
			new AlertDialog.Builder(context)
					.setTitle("TTS引擎数据错误")
					.setMessage("是否尝试重装TTS引擎数据到设备上？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Started without a request code, so no result comes back for
									// this install request.
									Intent dataIntent = new Intent();
									dataIntent
											.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
									((ResourceActivity)context).startActivity(dataIntent);
								}
							}).setNegativeButton("否", null).show();
	}
	
	public void pause() {
		// The player's status code is discarded here and in stop().
		ttsPlayer.pause();
	}

	public void stop() {
		ttsPlayer.stop();
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
