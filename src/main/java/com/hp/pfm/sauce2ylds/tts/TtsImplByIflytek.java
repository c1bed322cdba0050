/*
 * Plays text through Android's TextToSpeech and reports an engine and language package name for
 * install checks. init stores the context; the first read creates the engine and only stores the
 * text, and speaking starts in onInit once the engine reports success, while later reads speak at
 * once. pause and stop both call TextToSpeech.stop, resume always returns ERROR, and shutdown
 * releases the engine so the next read creates a new one.
 */
package com.hp.pfm.sauce2ylds.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

public class TtsImplByIflytek implements IHelphandAndroidTts,TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener{
	private TextToSpeech mTts;
	private String content;
	private Context context;
	private float mSpeechRate = 1.0f; // 设置引擎语速 默认为1.0f
	public final String TTS_ENGINE_PACKAGE = "com.iflytek.tts";
	public final String  LANGUAGE_PACKAGE = "com.iflytek.ttsres.xiaoyan";
	private final int CONTENT_LENGTH=3000;
	@Override
	public void init(Object arg) {
		context = (Context)arg;
	}

	@Override
	public int read(String content) {
		this.content = content;
		// Returns SUCCESS before anything is spoken; the stored content is spoken from onInit.
		if (mTts == null&&context!=null) {
			mTts = new TextToSpeech(context, this);
			return SUCCESS;
		}
		return  read();
	}

	@Override
	public int pause() {
		return mTts==null?ERROR:mTts.stop();
	}

	@Override
	public int resume() {
		return ERROR;
	}
	@Override
	public int stop() {
		return mTts==null?ERROR:mTts.stop();
	}
	@Override
	public int shutdown() {
		try {
			if(mTts!=null)mTts.shutdown();
			mTts = null;
		} catch (Exception e) {
			return ERROR;
		}
		return SUCCESS;
	}
	@Override
	public void onInit(int status) {
		// On a failed init nothing is spoken and mTts keeps the unusable instance.
		if (status == TextToSpeech.SUCCESS) {
			mTts.setSpeechRate(mSpeechRate);
			mTts.setOnUtteranceCompletedListener(this);
			read();
		}
	}
	
	@Override
	public void onUtteranceCompleted(String utteranceId) {
	}
	
	@Override
	public String getTtsEnginePackageName() {
		return TTS_ENGINE_PACKAGE;
	}
	
	@Override
	public String getLanguagePackageName() {
		return LANGUAGE_PACKAGE;
	}
	private int read() {
		int s,pos,ret = ERROR;
		// Long text goes out in 3000-character chunks: 7000 characters become [0,3000) with
		// QUEUE_FLUSH, then [3000,6000) and [6000,7000) with QUEUE_ADD; ret holds the last chunk's
		// code.
		if(content.length()>CONTENT_LENGTH)
		{
			s=0;
			while(s<content.length())
			{
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					// Every chunk carries the same empty utterance ID.
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
					pos = s+CONTENT_LENGTH;
					if(pos>=content.length())
					{
						ret = mTts.speak(content.substring(s, content.length()), TextToSpeech.QUEUE_ADD, params);
					}
					else{
						ret = mTts.speak(content.substring(s, s+CONTENT_LENGTH), s == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params);
					}
					s+=CONTENT_LENGTH;
				}catch(Exception ex)
				{
					// An exception stops chunking and returns ERROR, while chunks already queued
					// keep playing.
					return ERROR;
				}
			}
		}else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
			ret = mTts.speak(content, TextToSpeech.QUEUE_FLUSH, params);
		}
		return ret;
	}

	@Override
	public boolean isReading() {
		// False until the first read has created the engine, and again after shutdown.
		return mTts != null && mTts.isSpeaking();
	}
}
