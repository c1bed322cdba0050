/*
 * Checks for a newer app version once the service is created. A background thread downloads a
 * version XML and hands its text to a main-thread handler. setVersionInfo pulls the apkVersion and
 * apkLoadUrl values out of it, and checkUpdate compares that version with the installed
 * versionName, passing the download URL to UpdateUtil when the remote version is higher and a
 * network is available. The service stops itself after parsing, after a parse error or after a
 * failed download.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.utils.UpdateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateAppService extends Service {

	/**
	 * Address of the XML that names the latest version and its download URL.
	 */
	private String versionUrl = "http://apk.example/apk/xml/0101006.XML";
	private String versionCode;
	private String apkLoadUrl;

	/**
	 * what=1 carries the downloaded XML text; any other value, or an exception while parsing,
	 * stops the service.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				try {
					setVersionInfo(msg.obj.toString());
				} catch (Exception e) {
					System.out.println(e);
					stopSelf();
				}
			} else {
				stopSelf();
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			getNetVersionXml(handler);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Reads the whole response body line by line and joins the lines without separators; any
	 * exception during the request sends what=-1 instead of the text.
	 */
	private void getNetVersionXml(final Handler h) throws ClientProtocolException, IOException {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet get = new HttpGet(versionUrl);
					HttpResponse response = httpClient.execute(get);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					StringBuffer sb = new StringBuffer();
					String str = "";
					try {
						while ((str = reader.readLine()) != null) {
							sb.append(str);
						}
					} catch (Exception e) {
						System.out.println(e);
					} finally {
						reader.close();
					}
					str = sb.toString();

					if (str != null) {
						Message message = handler.obtainMessage(1, str);
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					System.out.println(e);
				}
				
			}
		}).start();
		
	}

	/**
	 * Walks the pull-parser events and looks only at start tags, matching names
	 * case-insensitively; if a tag appears more than once, the last value wins. Parsing must
	 * finish before checkUpdate, which reads versionCode and apkLoadUrl.
	 */
	public void setVersionInfo(String xmlstr) throws XmlPullParserException,
			IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlparser = factory.newPullParser();
		xmlparser.setInput(new StringReader(xmlstr));
		int evtType = xmlparser.getEventType();
		while (evtType != XmlPullParser.END_DOCUMENT) {
			switch (evtType) {
			case XmlPullParser.START_TAG:
				String tag = xmlparser.getName();
				if (tag.equalsIgnoreCase("apkVersion")) {
					versionCode = xmlparser.nextText();
				} else if (tag.equalsIgnoreCase("apkLoadUrl")) {
					apkLoadUrl = xmlparser.nextText();
				}
				break;
			}
			evtType = xmlparser.next();
		}

		checkUpdate();
		stopSelf();
	}

	/**
	 * Nothing is compared without an active network; identical version strings skip the segment
	 * comparison.
	 */
	private void checkUpdate() {
		if (checkNet()) {
			String versionName = null;
			PackageManager pm = getPackageManager();

			try {
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (!versionName.equals(versionCode)) { // 版本名不一致时，逐段比较版本名
				boolean flag = compareVersionCode(versionName, versionCode);
				if (flag) {
					UpdateUtil up = new UpdateUtil(this, apkLoadUrl);
					up.checkUpdateInfo();
				}
			}
		}
	}

	private boolean compareVersionCode(String localCode, String remoteCode) {
		boolean flag = false;
		try {
			String[] localCodes = localCode.split("\\.");
			String[] remoteCodes = remoteCode.split("\\.");
			// 逐段比较，段数不同时缺少的段按 0 计
			for (int i = 0; i < Math.max(localCodes.length, remoteCodes.length); i++) {
				int localInt = 0, remoteInt = 0;
				try {
					// If a segment fails to parse, the values not yet assigned stay 0; a local
					// parse failure also leaves that remote segment at 0.
					localInt = i < localCodes.length ? Integer.parseInt(localCodes[i]) : 0;
					remoteInt = i < remoteCodes.length ? Integer.parseInt(remoteCodes[i]) : 0;
				} catch (Exception e) {

				}
				if (remoteInt > localInt) {
					flag = true;
					break;
				}
				// a lower leading segment means the remote version is older
				if (remoteInt < localInt) {
					break;
				}
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * Returns false, after a long toast, when there is no active network or it is not available.
	 */
	private boolean checkNet() {
		boolean flag = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		if (netWorkInfo == null || !netWorkInfo.isAvailable()) {
			Toast.makeText(this, "网络异常，请检查您的手机网络", Toast.LENGTH_LONG).show();
			flag = false;
		}

		return flag;
	}

}
