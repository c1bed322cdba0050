/*
 * Shows one resource's detail page in a WebView. onCreate reads the resource id from the launching
 * intent, loads an HTML template from assets and asks the inherited factory for the content, which
 * is filled into the template's {1} and {2} markers. While the page loads, the WebViewClient
 * catches each remote .jpg or .png request, tags its element through page JavaScript, shows a
 * placeholder and swaps in the cached copy once the factory has fetched it. Background callbacks
 * and threads hand all UI work to a Handler made on the main thread. The toolbar offers back,
 * comments, management, a collect toggle whose state is fetched at start-up, and text-to-speech of
 * the content's plain text, which is stopped on back, on stop and on leaving.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.database.DataAction;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.service.ImageService;
import com.hp.pfm.sauce2ylds.tts.TTSService;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.utils.UrlUtil;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.CollectionInfo;
import com.hp.pfm.sauce2ylds.vo.Image;
import com.hp.pfm.sauce2ylds.vo.ResourceContent;
import com.hp.pfm.sauce2ylds.widget.MyWebview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ResourceActivity extends BaseActivity implements OnClickListener {

	private final static String TAG = "ResourceActivity";

	/**
	 * Intent extra key under which the caller passes the resource id; the same key is reused when
	 * launching CommentActivity.
	 */
	public final static String RESOURCE_ID = "resourceId";

	/**
	 * Placeholder shown until the cached copy of an image arrives; it carries from=local so
	 * onLoadResource does not start a download for the placeholder itself.
	 */
	public final static String DEFAULT_IMAGE = "file:///android_asset/www/images/no_pic_2.png?from=local";

	/**
	 * Query parameter name and value that mark an image URL as already local; onLoadResource
	 * compares the value ignoring case.
	 */
	public final static String IMAGE_PARAM_FROM = "from";

	public final static String IMAGE_PARAM_FROM_LOCAL = "local";

	private ImageView back;

	private ImageView backTopView;

	private ImageService imageService;

	private TTSService ttsService;

	private String htmlContent;

	private String resourceId;

	/**
	 * Plain text of the loaded content, produced by Html.fromHtml; it stays null until loadContent
	 * succeeds, and onActivityResult only starts reading when it is set.
	 */
	private String ttsContent;

	/**
	 * True between readTTS and stopTTS; the read button uses it to toggle, and stopTTS only calls
	 * the service while it is set.
	 */
	private boolean ttsReading = false;

	/**
	 * Created in onCreate on the main thread; every factory callback and worker thread posts its
	 * view changes through it.
	 */
	private Handler handler;

	private MyWebview webview;

	/**
	 * Volatile because worker threads in getCollectionStatus and collectResource read or write it
	 * while posted runnables on the main thread change it.
	 */
	private volatile boolean isCollected;

	/**
	 * Numbers each caught image so its element id is unique within the page, e.g. detail_image0,
	 * then detail_image1.
	 */
	private int imageCount;

	private ImageView nowSounds;

	private TextView ttButton; // 阅读button

	private TextView collectionButton;// 收藏button

	private TextView manageButton;

	private View loading;

	private LinearLayout noDataLayout;

	private TextView noDataTextView;

	/**
	 * Animated icon on the read button while speech runs; set in onActivityResult and cleared to
	 * null by stopTTS.
	 */
	private AnimationDrawable animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource);
		imageService = new ImageService(this);
		ttsService = new TTSService(this);
		resourceId = getIntent().getStringExtra(RESOURCE_ID);
		// The template is read once here; loadContent later replaces its markers and loads the
		// result.
		htmlContent = loadHtml("www/resource_detail.html");
		Log.i(TAG, "resourceId: " + resourceId);

		loading = findViewById(R.id.loading_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.resource_noData_layout);
		noDataTextView = (TextView) findViewById(R.id.resource_noData_textView);

		manageButton = (TextView) findViewById(R.id.resource_manage);
		manageButton.setOnClickListener(this);

		findViewById(R.id.resource_comment).setOnClickListener(this);
		ttButton = (TextView) findViewById(R.id.resource_tts);
		ttButton.setOnClickListener(this);

		collectionButton = (TextView) findViewById(R.id.resource_collection);
		collectionButton.setOnClickListener(this);

		webview = (MyWebview) findViewById(R.id.resource_webview);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setBuiltInZoomControls(true);
		// JavaScript is needed because the image swap calls the page functions setImageId and
		// loadImageById.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.i(TAG, "url: " + url);
				String from = UrlUtil.getParameter(url, IMAGE_PARAM_FROM);
				Log.i(TAG, "from: " + from);
				// A URL with no from parameter counts as remote; placeholder and cached URLs carry
				// from=local and are skipped, so loading them never starts another download.
				if (from == null || !from.equalsIgnoreCase(IMAGE_PARAM_FROM_LOCAL)) {
					// Only .jpg and .png requests, in any case, are redirected through the cache;
					// every other resource loads normally.
					String extention = UrlUtil.getExtension(url);
					if (extention != null
							&& (extention.equalsIgnoreCase(".jpg") || extention
									.equalsIgnoreCase(".png"))) {
						String path = UrlUtil.getPath(url);
						if (path != null) {
							Log.i(TAG, "path: " + path);
							// The counter rises once for each caught image, whether or not its
							// download later succeeds.
							final String htmlImageId = "detail_image"
									+ (imageCount++);
							// The element is tagged with the new id first, then pointed at the
							// placeholder by that id, so the order of these two calls matters.
							webview.loadUrl("javascript: setImageId('" + path
									+ "', '" + htmlImageId + "')");
							webview.loadUrl("javascript: loadImageById('"
									+ htmlImageId + "', '" + DEFAULT_IMAGE
									+ "')");
							Image image = new Image();
							// The download address is the fixed server host plus the path taken
							// from the requested URL.
							image.setImageUrl("http://203.0.113.10" + path);
							// The callback may run off the main thread, so the WebView is only
							// touched through the handler; each callback keeps its own htmlImageId
							// and updates just that element.
							factory.asynImageAction(image, new DataAction() {

								@Override
								public void execAction(Map vo) {
									Image image = (Image) vo
											.get("db_data_result");
									Log.i(TAG, "image: " + image.getLocalUrl());
									if (image.getLocalUrl() != null) {
										// Appending from=local makes onLoadResource skip the
										// cached file when the WebView loads it.
										final String imageUrl = image
												.getLocalUrl()
												+ "?"
												+ IMAGE_PARAM_FROM
												+ "="
												+ IMAGE_PARAM_FROM_LOCAL;
										handler.post(new Runnable() {

											@Override
											public void run() {
												webview.loadUrl("javascript: loadImageById('"
														+ htmlImageId
														+ "', '"
														+ imageUrl + "')");
											}
										});
									}
								}
							});
						}
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner is replaced by the page only once it has finished loading; the
				// WebView is hidden further down in onCreate.
				loading.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
		});

		back = (ImageView) findViewById(R.id.resource_back);
		back.setOnClickListener(this);
		handler = new Handler();
		// Both requests start after the handler exists, since their callbacks post to it.
		loadContent(resourceId);
		getCollectionStatus(resourceId);
		backTopView = (ImageView) findViewById(R.id.iv_backtop);
		webview.setVisibility(View.GONE);
		webview.setOnCustomScroolChangeListener(new MyWebview.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Content height times zoom scale is compared with the visible bottom edge. For
				// example, content 1000 at scale 1.5 gives 1500, and height 800 plus scrollY 700
				// also gives 1500; the gap of 0 is under 1, so the button shows. It hides again
				// only at scrollY 0, and between these it keeps its state.
				float webViewContentHeight = webview.getContentHeight()
						* webview.getScale();
				float webViewCurrentHeight = webview.getHeight()
						+ webview.getScrollY();
				if (webViewContentHeight - webViewCurrentHeight < 1) {
					backTopView.setVisibility(View.VISIBLE);
				} else if (webview.getScrollY() == 0) {
					backTopView.setVisibility(View.GONE);
				}
			}
		});

		backTopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls to the top and hides the button at once, without waiting for the next
				// scroll event.
				webview.scrollTo(0, 0);
				backTopView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The factory answers with a map holding a status under db_action_result and a list under
	 * db_data_result. Success and network-off with rows both render the first row, a timeout reads
	 * the cache synchronously, and any other status shows the no-data layout.
	 */
	private void loadContent(String resourceId) {
		ResourceContent rc = new ResourceContent();
		rc.setResourceId(resourceId);
		factory.asynResourceAction(rc, new DataAction() {

			@Override
			public void execAction(Map vo) {
				String actionResult = (String) vo.get("db_action_result");
				if (actionResult.equals(Const.RESULT_STATE_SUCCESS)) {
					// 成功
					List<BaseVo> list = (List<BaseVo>) vo
							.get("db_data_result");
					// Only the first row of the list is used.
					ResourceContent rc = (ResourceContent) list.get(0);
					final String title = rc.getResourceTitle();
					final String detail = rc.getResourceContent();
					// The plain text for speech is worked out on the callback thread before the
					// page fill is posted.
					ttsContent = Html.fromHtml(detail).toString();
					handler.post(new Runnable() {

						@SuppressLint("JavascriptInterface")
						@Override
						public void run() {
							webview.getSettings().setDefaultTextEncodingName(
									"utf-8");
							// Because the filled page is stored back into htmlContent, the {1} and
							// {2} markers are gone after the first fill.
							htmlContent = htmlContent.replace("{1}", title)
									.replace("{2}", detail);
							// The asset base URL lets relative paths in the template resolve to
							// files under www in the assets.
							webview.loadDataWithBaseURL(
									"file:///android_asset/www/", htmlContent,
									"text/html", "utf-8", "");
						}
					});

				} else if (actionResult.equals(Const.RESULT_STATE_NETWODR_OFF)) {
					List<BaseVo> list = (List<BaseVo>) vo
							.get("db_data_result");
					// With the network off the list may still hold stored rows; it is rendered
					// when non-empty, and otherwise the no-data view and a toast are shown.
					if (list != null && list.size() != 0) {
						ResourceContent rc = (ResourceContent) list.get(0);
						final String title = rc.getResourceTitle();
						final String detail = rc.getResourceContent();
						ttsContent = Html.fromHtml(detail).toString();
						handler.post(new Runnable() {

							@SuppressLint("JavascriptInterface")
							@Override
							public void run() {
								webview.getSettings()
										.setDefaultTextEncodingName("utf-8");
								htmlContent = htmlContent.replace("{1}", title)
										.replace("{2}", detail);
								webview.loadDataWithBaseURL(
										"file:///android_asset/www/",
										htmlContent, "text/html", "utf-8", "");
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								loading.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
								noDataTextView.setText("\u7f51\u7edc\u8fde\u63a5\u51fa\u9519");
								Toast.makeText(ResourceActivity.this,
										"\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u72b6\u51b5\uff01",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else if (actionResult.equals(Const.RESULT_STATE_TIMEOUT)) {
					// 超时后读取缓存
					ResourceContent rc = new ResourceContent();
					// On timeout the cache is read synchronously on the callback thread, and the
					// page is built from it only when the cache lookup itself reports success.
					rc.setResourceId(resourceId);
					Map<String, Object> resultMap = factory
							.getCacheResourceMap(rc);
					List<BaseVo> list = (List<BaseVo>) resultMap
							.get("db_data_result");
					if (((String) resultMap.get("db_action_result"))
							.equals(Const.RESULT_STATE_SUCCESS)) {
						// 成功
						ResourceContent rc2 = (ResourceContent) list.get(0);
						final String title = rc2.getResourceTitle();
						final String detail = rc2.getResourceContent();
						ttsContent = Html.fromHtml(detail).toString();
						handler.post(new Runnable() {

							@SuppressLint("JavascriptInterface")
							@Override
							public void run() {
								webview.getSettings().setDefaultTextEncodingName(
										"utf-8");
								htmlContent = htmlContent.replace("{1}", title)
										.replace("{2}", detail);
								webview.loadDataWithBaseURL(
										"file:///android_asset/www/",
										htmlContent, "text/html", "utf-8", "");
							}
						});

					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								loading.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
								noDataTextView
										.setText("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6");
								Toast.makeText(ResourceActivity.this,
										"\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c\uff01",
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				} else {
					// Any other status just swaps the spinner for the no-data layout and leaves
					// its text as set in the layout.
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					});
				}

			}
		});

	}

	/**
	 * Runs the network call on a new thread. The user id comes from preferences, or empty if none
	 * is stored; only the COLLECTION_REPEAT status marks the resource as collected, and every
	 * other answer leaves the flag false as it starts.
	 */
	private void getCollectionStatus(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CollectionInfo vo = new CollectionInfo();
				vo.setUserId(PreferenceManage.getString("user_id", ""));
				vo.setResourceId(id);
				Map result = HttpFactory.uploadVo(vo);
				String dbActionResult = (String) result
						.get("db_action_result");
				if (dbActionResult != null
						&& dbActionResult
								.equals(Const.RESULT_STATE_COLLECTION_REPEAT)) {
					isCollected = true;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						setCollectionStatus(isCollected);
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the highlighted icon when collected and the plain one when not.
	 */
	private void setCollectionStatus(boolean isCollected) {
		Drawable drawableTop = null;
		if (isCollected) {
			drawableTop = getResources().getDrawable(R.drawable.sh_icon3_over);
		} else {
			drawableTop = getResources().getDrawable(R.drawable.sh_icon3);
		}
		collectionButton.setCompoundDrawablesWithIntrinsicBounds(null,
				drawableTop, null, null);
	}

	/**
	 * Sends the delete request when the resource is collected and the add request when it is not.
	 * The flag and icon change only after a success status, inside the posted runnable, so a
	 * failed request leaves both unchanged and shows no toast.
	 */
	private void collectResource(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CollectionInfo vo = new CollectionInfo();
				vo.setUserId(PreferenceManage.getString("user_id", ""));
				vo.setResourceId(id);
				if (isCollected) {
					vo.setUpLoadUrl("http://203.0.113.10/edibleOil.ui/services/CollectService/delUserCollect/{userId}/{resourceId}");
					Map result = HttpFactory.uploadVo(vo);
					String dbActionResult = (String) result
							.get("db_action_result");
					if (dbActionResult != null
							&& dbActionResult.equals(Const.RESULT_STATE_SUCCESS)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ResourceActivity.this,
										"取消收藏", Toast.LENGTH_SHORT).show();
								isCollected = false;
								setCollectionStatus(isCollected);
							}
						});
					}
				} else {
					vo.setUpLoadUrl("http://203.0.113.10/edibleOil.ui/services/CollectService/addUserCollect/{userId}/{resourceId}");
					Map result = HttpFactory.uploadVo(vo);
					String dbActionResult = (String) result
							.get("db_action_result");
					if (dbActionResult != null
							&& dbActionResult.equals(Const.RESULT_STATE_SUCCESS)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ResourceActivity.this,
										"收藏成功", Toast.LENGTH_SHORT).show();
								isCollected = true;
								setCollectionStatus(isCollected);
							}
						});
					}
				}
			}

		}).start();
	}

	/**
	 * Only marks reading and asks the service to read; the animation and the actual reading of
	 * ttsContent start in onActivityResult once a voice data check returns PASS.
	 */
	public void readTTS() {
		ttsReading = true;
		ttsService.read();
	}

	/**
	 * The static icon is restored only when the animation is still running, while the flag is
	 * cleared in every case.
	 */
	public void stopTTS() {
		if (ttsReading) {
			ttsService.stop();
			if (animation != null) {
				if (animation.isRunning()) {
					animation.stop();
					animation = null;

					Drawable img = getResources().getDrawable(R.drawable.sh_icon1);
					img.setBounds(0, 0, img.getMinimumWidth(),
							img.getMinimumHeight());
					ttButton.setCompoundDrawables(null, img, null, null);
				}
			}

		}
		ttsReading = false;
	}

	/**
	 * Pauses without clearing ttsReading, so the next tap on the read button stops speech rather
	 * than starting it.
	 */
	public void pauseTTS() {
		ttsService.pause();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		// Stops speech so it does not go on after the activity is hidden.
		stopTTS();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event stops speech; super still handles the key, so the activity
		// closes as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			stopTTS();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		// result of the TTS voice data check
		if (requestCode == TTSService.REQ_CHECK_TTS_DATA) {
			// Missing or bad voice data offers a reinstall; PASS sets up the engine and starts
			// reading.
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
				ttsService.notifyReinstallDialog();
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				ttsService.initTTS();
				// If the content has not loaded yet, the engine is set up but nothing is read and
				// no animation starts.
				if (ttsContent != null) {
					Drawable img = getResources().getDrawable(
							R.drawable.sound_animation_list);
					img.setBounds(0, 0, img.getMinimumWidth(),
							img.getMinimumHeight());
					ttButton.setCompoundDrawables(null, img, null, null);
					// Index 1 of getCompoundDrawables is the top drawable, the animation list set
					// on the line above.
					animation = (AnimationDrawable) ttButton
							.getCompoundDrawables()[1];
					animation.setOneShot(false);
					animation.start();
					// Non-breaking space entities are removed so they are not spoken.
					ttsService.getTtsPlayer().read(
							ttsContent.replaceAll("&nbsp;", ""));
				}
				break;
			}
		}

		if (requestCode == TTSService.TTS_SETTINGS) {
			// Returning from the TTS settings screen resets the service step to 0.
			ttsService.setStep(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @Title: loadHtml
	 * @Description: 加载网页资源
	 * @param path
	 * @return String
	 */
	public String loadHtml(String path) {
		// Reads the whole asset into memory in 1 KB chunks and decodes it with the platform
		// default charset; on an IOException it returns the empty string, and both streams are
		// closed in finally.
		String html = "";
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = getResources().getAssets().open(path, AssetManager.ACCESS_RANDOM);
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			html = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return html;
	}

	/**
	 * Encodes the bitmap as PNG, then Base64 without line breaks, giving one line of text; a null
	 * bitmap yields null.
	 */
	private String converBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String image64 = Base64
				.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
		return image64.trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resource_back:
			// Speech is stopped before finishing so it does not keep playing after the page
			// closes.
			stopTTS();
			finish();
			break;
		case R.id.resource_comment: {
			// 评论
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra(RESOURCE_ID, resourceId);
			startActivity(intent);
		}
			break;
		case R.id.resource_tts:
			if (ttsReading) {
				stopTTS();
			} else {
				readTTS();
			}
			break;
		case R.id.resource_collection:
			// Whether this adds or removes depends on isCollected at the moment the worker thread
			// reads it.
			collectResource(resourceId);
			break;
		case R.id.resource_manage: {
			Intent intent = new Intent(this, ManagementActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * Loads an image by its url and returns it as a Base64 PNG string.
	 */
	public class ResourceUtil {

		/**
		 * Fetches the image synchronously through the factory and uses the returned Image only on
		 * a success status; otherwise it falls back to the request object, and a null bitmap there
		 * gives a null result.
		 */
		public String getImage(String url) {
			Image image = new Image();
			image.setImageUrl(url);
			Map<String, Object> imageResultMap = factory
					.getImageMap(image);
			String actionResult = (String) imageResultMap
					.get("db_action_result");
			if (actionResult != null && actionResult.equals(Const.RESULT_STATE_SUCCESS)) {
				image = (Image) imageResultMap.get("db_data_result");
			}

			return converBitmap(image.getBitemap());
		}
	}
}
