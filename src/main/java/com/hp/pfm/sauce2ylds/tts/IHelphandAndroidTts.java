/*
 * Text-to-speech player contract with package names for install checks, an init hook, and
 * int-returning controls using SUCCESS or ERROR.
 */
package com.hp.pfm.sauce2ylds.tts;

public interface IHelphandAndroidTts {
	int SUCCESS = 0;
	int ERROR = -1;
	int STATUS_INIT_COMPLETED = 1;

	String getTtsEnginePackageName();
	String getLanguagePackageName();

	/**
	 * 
	 * @param arg
	 *            入口参数对象
	 */
	void init(Object arg);

	int read(String content);
	boolean isReading();

	int pause();

	int resume();

	int stop();

	int shutdown();
}
