/*
 * Registration screen that checks the phone number and the matching passwords, then sends a GET to
 * imUser_create.do with the name, the URL-encoded password and the company id. A cancelable
 * progress dialog doubles as a lock on the button: showing it makes the button unclickable, and
 * cancelling it makes the button clickable again. The dialog is cancelled by the user or by either
 * callback. A result of "1" closes the screen, "-1" reports that the user is already registered,
 * and any other value reports a generic failure.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.CheckUtils;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity implements View.OnClickListener {

	private Button registButton;
	private TextView userName;
	private TextView password;
	private TextView password2;
    /**
     * Its show and cancel listeners toggle whether the register button can be clicked.
     */
    private ProgressDialog registDialog;
	private VolleyNetworkTools volleyTools;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		initData();

	}

	private void initView() {
		registButton = (Button) findViewById(R.id.register_button);
		userName = (TextView) findViewById(R.id.register_name);
		password = (TextView) findViewById(R.id.register_password);
		password2 = (TextView) findViewById(R.id.register_password2);
		registButton.setOnClickListener(this);
		findViewById(R.id.register_back_btn).setOnClickListener(this);
	}

	private void initData() {
		volleyTools = VolleyNetworkTools.getInstance(Register.this);
        registDialog = new ProgressDialog(this);
        registDialog.setMessage("正在提交，请稍候...");
        registDialog.setIndeterminate(true);
        // Cancelable so that the user can dismiss it with back. The cancel listener then restores
        // the button even though the request is still running.
        registDialog.setCancelable(true);
        registDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                registButton.setClickable(false);
                
            }
        });
        // Dialog.cancel() also triggers this listener, so the callbacks' registDialog.cancel()
        // calls re-enable the button too.
        registDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                registButton.setClickable(true);
                
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back_btn:
			finish();
			break;
		case R.id.register_button:
			if(checkParam()){
			    registDialog.show();
				loadData();
			}
			break;
		}

	}
	/**
	 * Reports only the first failed check. CheckUtils.isMobileNO decides whether the number format
	 * is valid. Passwords are compared after trimming, so "abc " and "abc" count as equal.
	 */
	private boolean checkParam() {
		boolean isYes=false;
		String userNames = userName.getText().toString().trim();
		String passwords = password.getText().toString().trim();
		String passwords2 = password2.getText().toString().trim();
		if (userNames.length() == 0) {
			showToastMsg("手机号码不能为空");
		}else if(!CheckUtils.isMobileNO(userNames)){
			showToastMsg("手机号码格式不正确");
		}
		else if (passwords.length() == 0) {
			showToastMsg("密码不能为空");
		}else if (passwords2.length() == 0) {
			showToastMsg("确认密码不能为空");
		}else if(!passwords.equals(passwords2)){
			showToastMsg("确认密码设置不统一");
		}else{
			isYes = true;
		}
		return isYes;
	}
	private void loadData() {
		// Reads the fields again with the same trimming, so the values sent match the ones
		// checkParam accepted.
		String userNames = userName.getText().toString().trim();
		String passwords = password.getText().toString().trim();
		// 密码作为查询参数，需要编码
		String encodedPassword;
		try {
			// Encoded because the password travels in the query string. For example, "a&b" becomes
			// "a%26b", so the & cannot split it into another parameter. UTF-8 is always available,
			// so the raw fallback below is not expected to run.
			encodedPassword = URLEncoder.encode(passwords, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedPassword = passwords;
		}
        String url = IMConstant.BASE_URL + "imms/imUser_create.do?userName="
                + userNames + "&userPassword=" + encodedPassword + "&companyId="
                // TODO注册公司ID默认写死
                + Const.COMPANY_ID;
        // No value object is passed, so the explicit URL carries every parameter. Request code is
        // 100.
        volleyTools.JsonGetRequest(100, null, url,
                new VolleyNetworkTools.ResultListener()
                {
                    @Override
                    public void onSuccess(int requestCode, String result,
                            JSONObject json, List<BaseVo> datas)
                    {
                        registDialog.cancel();
                        try
                        {
                            // getString throws JSONException when "result" is missing. That case
                            // is only logged, so the dialog closes without any toast.
                            String value = json.getString("result");
                            if (value.equals("1"))
                            {
                                showToastMsg("注册成功");
                                finish();
                            }
                            else if (value.equals("-1"))
                            {
                                showToastMsg("该用户已经注册过");
                            }
                            else
                            {
                                showToastMsg("注册用户失败，请重新注册");
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onError(int requestCode, String errmessage)
                    {
                        registDialog.cancel();
                        showToastMsg(errmessage);
                        
                    }
                });

	}

}
