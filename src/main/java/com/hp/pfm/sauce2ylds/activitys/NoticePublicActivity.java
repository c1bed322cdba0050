/*
 * Form for writing and publishing a notice. On submit, checkParam validates the three trimmed
 * fields and stores them in fields. saveDateToService then sends them, together with the user id
 * and company id, through VolleyNetworkTools. The submit button stays disabled from the click
 * until either callback runs. A server result of "0" closes the screen with RESULT_OK, while any
 * other result, an exception or a network error shows a failure toast and keeps the form open.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Notice;

import java.util.List;

import org.json.JSONObject;

public class NoticePublicActivity extends BaseActivity implements View.OnClickListener{

	private Button submitView;
	private EditText titleView;
	private EditText summarizeview;
	private EditText contentView;
	private VolleyNetworkTools volleyTools;
	private String title;
	private String summarize;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_notice_create);
		initView();
		initData();
	}
	private void initView(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		submitView = (Button) findViewById(R.id.btn_im_notice_submit);
		submitView.setOnClickListener(this);
		titleView = (EditText) findViewById(R.id.et_im_notice_create_title);
		summarizeview = (EditText) findViewById(R.id.et_im_notice_create_summarize);
		contentView = (EditText) findViewById(R.id.et_im_notice_create_content);
	}
	private void initData(){
		volleyTools = VolleyNetworkTools.getInstance(NoticePublicActivity.this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_im_notice_submit:
			if(checkParam()){
				// Disabling the button blocks a second submit while the request is pending. Both
				// callbacks enable it again.
				submitView.setEnabled(false);
				saveDateToService();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		}
		
	}
	/**
	 * Checks the fields in order and reports only the first failure. After trimming, the limits
	 * are 1–30 characters for the title, 1–50 for the summary and 1–500 for the content. For
	 * example, a 31-character title fails on the title message even when the content is empty.
	 */
	private boolean checkParam() {
		boolean isYes=false;
		title = titleView.getText().toString().trim();
		summarize = summarizeview.getText().toString().trim();
		content = contentView.getText().toString().trim();
		if(title.length() == 0){
			showToastMsg("公告标题不能为空！");
		}else if(title.length() > 30){
			showToastMsg("公告标题不能多余30个字！");
		}else if(summarize.length() == 0){
			showToastMsg("公告概括不能为空！");
		}else if(summarize.length() > 50){
			showToastMsg("公告概括不能多余50个字！");
		}else if(content.length() == 0){
			showToastMsg("公告内容不能为空！");
		}else if(content.length() > 500){
			showToastMsg("公告内容不能多余500个字！");
		}else{
			isYes = true;
		}
		return isYes;
	}
	private void saveDateToService() {
		showProgressDialog();
		// The template carries placeholders named like the title, summary, content, company and
		// user fields set on the Notice below.
		String url = "http://203.0.113.10/edibleOil.ui/services/NoticeService/addNotice/{noticeTitle}/{noticeProfiles}/{noticeContent}/{companyId}/{userId}";
		Notice info = new Notice();
		info.setUserId(PreferenceManage.getString("user_id", ""));
		info.setDownLoadUrl(url);
		info.setNoticeTitle(title);
		info.setNoticeContent(content);
		info.setNoticeProfiles(summarize);
		// TODO 默认写死
		info.setCompanyId(Const.COMPANY_ID);
		volleyTools.JsonGetRequestToOld(100, info, new VolleyNetworkTools.ResultListener() {
			
			@Override
			public void onSuccess(int requestCode, String result, JSONObject json,
					List<BaseVo> datas) {
				cancelProgressDialog();
				submitView.setEnabled(true);
				try {
					// Checking has("result") makes a missing key count as a failure instead of
					// throwing. Any exception raised here is caught below and also reported as a
					// failure.
					if(json.has("result") && json.getString("result").equals("0")){
						showToastMsg("发布成功");
						setResult(RESULT_OK);
						finish();
					}else{
						showToastMsg("发布失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToastMsg("发布失败");
				}
			}
			
			@Override
			public void onError(int requestCode, String errmessage) {
				submitView.setEnabled(true);
				cancelProgressDialog();
				showToastMsg("发布失败");
			}
		});
		volleyTools.start();
	}

}
