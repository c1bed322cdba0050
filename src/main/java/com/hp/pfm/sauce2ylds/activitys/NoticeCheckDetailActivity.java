/*
 * Shows a notice passed in as the "noticeinfo" extra as a read-only review preview. The title,
 * summary and content boxes are disabled and have no background. The submit button sends an
 * approval request for the notice's id. A JSON result of "0" sets RESULT_OK and closes the screen,
 * and any other outcome shows a failure toast.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.R;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools.ResultListener;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Notice;

import java.util.List;

import org.json.JSONObject;

public class NoticeCheckDetailActivity extends BaseActivity implements OnClickListener{
	private TextView titleColumnView;
	private Button submitView;
	
	private EditText titleView; // 标题
	private EditText summarizeview; // 摘要
	private EditText contentView; // 内容
	private String title;
	private String summarize;
	private String content;
	
	
	private Notice noticeInfo;
	
	
	private VolleyNetworkTools volleyTools; // 网络请求工具类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_notice_create);
		initView();
		initData();
	}
	
	
	private void initView(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		titleColumnView = (TextView) findViewById(R.id.tv_title);
		submitView = (Button) findViewById(R.id.btn_im_notice_submit);
		submitView.setOnClickListener(this);
		titleView = (EditText) findViewById(R.id.et_im_notice_create_title);
		summarizeview = (EditText) findViewById(R.id.et_im_notice_create_summarize);
		contentView = (EditText) findViewById(R.id.et_im_notice_create_content);
	}
	@SuppressLint("NewApi")
	private void initData(){
		volleyTools = VolleyNetworkTools.getInstance(this);
		titleColumnView.setText("公告审核预览");
		submitView.setText("审核通过");
		
		titleView.setEnabled(false);
		summarizeview.setEnabled(false);
		contentView.setEnabled(false);
		titleView.setBackground(null);
		summarizeview.setBackground(null);
		contentView.setBackground(null);
		
		noticeInfo = (Notice) getIntent().getSerializableExtra("noticeinfo");
		titleView.setText(noticeInfo.getNoticeTitle());
		summarizeview.setText(noticeInfo.getNoticeProfiles());
		// Only the HTML content is checked for null, and it is rendered through Html.fromHtml; the
		// title and summary are set as given.
		if(noticeInfo.getNoticeContent() != null){
			contentView.setText(Html.fromHtml(noticeInfo.getNoticeContent()));
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_im_notice_submit:
             // Disabled so the request cannot be sent twice; both callbacks enable it again.
             submitView.setEnabled(false);
			saveDateToService();
			break;

		default:
			break;
		}

	}

	/**
	 * 保存到服务器
	 */
	private void saveDateToService() {
		showProgressDialog();
		// The URL keeps its {noticeId} placeholder and goes in the Notice's download URL field,
		// with the notice id set on the same object.
		String url = "http://203.0.113.10/edibleOil.ui/services/NoticeService/checkNotice/{noticeId}";
		Notice info = new Notice();
		info.setDownLoadUrl(url);
		info.setNoticeId(noticeInfo.getNoticeId());
		volleyTools.JsonGetRequestToOld(100, info,
				new ResultListener() {

					@Override
					public void onSuccess(int requestCode, String result,
							JSONObject json, List<BaseVo> datas) {
						cancelProgressDialog();
						submitView.setEnabled(true);
						// Approval needs a "result" key equal to "0". Any other value, or an
						// exception while reading the JSON, is reported as a failed review.
						try {
							if (json.has("result")
									&& json.getString("result").equals("0")) {
								showToastMsg("审核通过");
								setResult(RESULT_OK);
								finish();
							} else {
								showToastMsg("审核失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToastMsg("审核失败");
						}
					}

					@Override
					public void onError(int requestCode, String errmessage) {
						submitView.setEnabled(true);
						cancelProgressDialog();
						showToastMsg("审核失败");
					}
				});

		volleyTools.start();
	}
}
