/*
 * Shows one notice by loading an HTML template from assets, fetching the notice through factory,
 * and writing its title and content into the template's {1} and {2} slots. The result goes into a
 * WebView with JavaScript enabled. As the page loads, each .jpg or .png resource is given an id
 * through the page's setImageId function and first filled with a base64 placeholder. The real
 * image is then fetched asynchronously and injected through loadImageById. Every callback from
 * factory posts its view changes through handler, which is created on the main thread in onCreate.
 * Failure codes switch to the no-data view, with a message for network-off and timeout.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.database.DataAction;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Image;
import com.hp.pfm.sauce2ylds.vo.Notice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 新闻资讯详情页面
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener{
	public static final String NOTICE_ID = "noticeId";
	private static final String TAG = "NoticeDetailActivity";
	
	private WebView webview;
	private View loading;
	private View noData;
	private TextView noDataTextView;

	private String noticeId;
	private Handler handler;
	private String htmlContent;
	/**
	 * Counts image resources seen so far, so each gets a distinct element id (detail_image0,
	 * detail_image1, ...).
	 */
	private int imageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notice_detail);
		
		noticeId = getIntent().getStringExtra(NOTICE_ID);
		handler = new Handler();
		
		findViewById(R.id.notice_detail_back).setOnClickListener(NoticeDetailActivity.this);
		
		loading = findViewById(R.id.loading_layout);
		noData = findViewById(R.id.noData_layout);
		noDataTextView = (TextView) findViewById(R.id.noData_textView);
		
		// The template is read before the request starts, so htmlContent is ready when the
		// callback fills in its placeholders.
		htmlContent = loadHtml("www/resource_detail.html");
		//设置webview
		webview = (WebView)findViewById(R.id.notice_detail_webview);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);//支持JavaScript
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});
		
		webview.setWebViewClient(new WebViewClient(){
		
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				String type = "";
				// type is everything from the last dot, so "/a/b.png" gives ".png". A URL with no
				// dot leaves it empty, and image handling is skipped.
				if (url.contains(".")) {
					type = url.substring(url.lastIndexOf("."));
				}
				
				// A local file URL becomes a plain path starting with "/". That path is appended
				// to the image host prefix when the real image is requested below.
				if (url.contains("file:///")) {
					url = url.replace("file:///", "/");
				}
				//判断url地址是否为.jpg或.png图片格式，否则不加载
				if (type.equalsIgnoreCase(".jpg") || type.equalsIgnoreCase(".png")) {
					// The post-increment means the first image gets suffix 0.
					final String imageId = "detail_image" + (imageCount++);
					// setImageId and loadImageById are JavaScript functions that the loaded
					// template page must define.
					webview.loadUrl("javascript: setImageId('" + url + "', '" + imageId + "')");
					
					BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.no_pic_2);
					
					// The placeholder drawable is injected at once, so the slot shows something
					// until the download finishes.
					webview.loadUrl("javascript: loadImageById('" + imageId + "', '" + converBitmap(bd.getBitmap()) + "')");
						
					Image image = new Image();
					image.setImageUrl("http://www.image-server.example" + url);
					factory.asynImageAction(image, new DataAction(){
						@Override
						public void execAction(Map map) {
							Image image = (Image) map.get("db_data_result");
							Bitmap bitmap = image.getBitemap();
							// If no bitmap comes back, the placeholder stays in place.
							if (bitmap != null) {
								final String imageData = converBitmap(bitmap);
								// Posted to the handler so the WebView call runs on the main
								// thread.
								handler.post(new Runnable(){
									@Override
									public void run() {
										webview.loadUrl("javascript: loadImageById('" + imageId + "', '" + imageData + "')");
									}
								});
							}
						}
					});
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
			}
		});
		
		loadContent(noticeId);//加载html网页资源
	}
	
	private void loadContent(String noticeId) {
		//开始加载数据
		Notice content = new Notice();
		content.setDownLoadUrl("http://203.0.113.10/edibleOil.ui/services/NoticeService/getTaxNoticeById/{userId}/{noticeId}/{tag}");
		content.setNoticeId(noticeId);
		//获取当前用户ID
		String userId=PreferenceManage.getString("user_id","");
		content.setUserId(userId);
		//获取公司ID
		String companyId = PreferenceManage.getString("company_id", "");
		// Stored company id "0" sends tag "-1". Any other value, including the empty default,
		// sends "0".
		if (companyId.equals("0")) {
			content.setTag("-1");
		} else {
			content.setTag("0");
		}

		factory.asynResourceAction(content, new DataAction() {

			@SuppressWarnings({ "unchecked" })
			@Override
			public void execAction(Map map) {
				String code = (String) map.get("db_action_result");//返回的错误代码
				// A network-off code still reads the returned list. The network message appears
				// only when that list is empty.
				if (code.equals(Const.RESULT_STATE_SUCCESS) || code.equals(Const.RESULT_STATE_NETWODR_OFF)) {
					List<BaseVo> list = (List<BaseVo>) map.get("db_data_result");
					if(list != null && list.size() != 0) {
						Notice info = (Notice) list.get(0);
						//给html赋值，替换
						final String title = info.getNoticeTitle();
						final String detail = info.getNoticeContent();
						handler.post(new Runnable(){

							@Override
							public void run() {
								try {
									webview.getSettings().setDefaultTextEncodingName("utf-8");
									// String.replace swaps every occurrence of each slot. A null
									// title or content throws here, which the catch turns into the
									// no-data view.
									htmlContent = htmlContent.replace("{1}", title)
											.replace("{2}", detail);
									// The asset www folder as base URL lets the template's
									// relative references resolve to assets, as file URLs that
									// onLoadResource rewrites.
									webview.loadDataWithBaseURL("file:///android_asset/www/", 
																htmlContent,
																"text/html",
																"utf-8", 
																"");
								} catch (Exception e) {
									e.printStackTrace(); 
									loading.setVisibility(View.GONE);
									noData.setVisibility(View.VISIBLE);
								}
							}
						});
						
					} else {
						
						if (code.equals(Const.RESULT_STATE_NETWODR_OFF)) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(NoticeDetailActivity.this, "没有网络连接，请检查您的网络状况！", Toast.LENGTH_SHORT).show();
									noDataTextView.setText("网络连接出错");
									loading.setVisibility(View.GONE);
									webview.setVisibility(View.GONE);
									noData.setVisibility(View.VISIBLE);
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									loading.setVisibility(View.GONE);
									webview.setVisibility(View.GONE);
									noData.setVisibility(View.VISIBLE);
								}
							});
						}
						
					}
					
				} else {
					// A timeout gets a toast and its own message. Any other failure code only
					// swaps the loading view for the no-data view.
					if (code.equals(Const.RESULT_STATE_TIMEOUT)) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(NoticeDetailActivity.this, "网络连接超时，请重新操作！", Toast.LENGTH_SHORT).show();
								noDataTextView.setText("网络连接超时");
								loading.setVisibility(View.GONE);
								webview.setVisibility(View.GONE);
								noData.setVisibility(View.VISIBLE);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.GONE);
								webview.setVisibility(View.GONE);
								noData.setVisibility(View.VISIBLE);
							}
						});
					}
				}
				
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_detail_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the whole asset into memory in 1 KB chunks and decodes it with the platform default
	 * charset. An IOException is printed and leaves the empty string as the result.
	 */
	public String loadHtml(String path){
		String content = "";
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			AssetManager assets = getResources().getAssets();
			//打开本地的html文件
			inputStream = assets.open(path, AssetManager.ACCESS_RANDOM);
			//new ByteArrayOutputStream用来存储向内存
			outputStream = new ByteArrayOutputStream();
			int len = -1;
			byte[] buffer = new byte[1024];
			//将html文件存到内存中
			while( (len=inputStream.read(buffer)) != -1){
				outputStream.write(buffer, 0, len);
			}
			content = outputStream.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * Looks up an image synchronously through factory and returns it as base64. When the lookup
	 * code is not success, it converts the bitmap of the request Image it built itself.
	 */
	public class NoticeUtil {

		public String getImage(String imageName) {
			Image image = new Image();
			image.setImageUrl(imageName);
			Map<String, Object> result = factory.getImageMap(image);
			String code = (String) result.get("db_action_result");
			if (code != null && code.equals(Const.RESULT_STATE_SUCCESS)) {
				image = (Image) result.get("db_data_result");
			}
			
			return converBitmap(image.getBitemap());
		}
	}
	
	/**
	 * 压缩并将bitmap转换为字符串
	 * 
	 * @param bitmap
	 * @return
	 */
	private String converBitmap(Bitmap bitmap) {
		// A null bitmap yields null instead of an encoded string.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// NO_WRAP keeps the base64 on one line, so it can sit inside a single-quoted JavaScript
		// string in the loadUrl calls.
		String image64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
		return image64.trim();
	}
}
