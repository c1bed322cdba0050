/*
 * Shows a form for changing the user's password. The back image removes the fragment tagged
 * "password" with custom animations. The change button checks the inputs and then uploads the old
 * and new passwords on a background thread while a blocking spinner dialog is shown. The upload
 * result is turned into a message code for saveHandler, which runs on the main thread. The handler
 * dismisses the dialog, reports the outcome, and on success stores the new password both in
 * preferences and in the login config.
 */
package com.hp.pfm.sauce2ylds.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.UserInfo;

import java.util.Map;

public class PasswordChangeFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout layout;
	private Context context;
	private Button changeBtn;
	private ImageView backView;
	
	private EditText oldEditText;
	private EditText new1EditText, new2EditText;

	//设置保存 进度对话框
	private ProgressDialog myDialog;

	public static PasswordChangeFragment newInstance() {
		return new PasswordChangeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_password_change, container, false);
		layout = (LinearLayout)view.findViewById(R.id.password_layout);
		changeBtn = (Button)view.findViewById(R.id.password_change_button);
		oldEditText = (EditText)view.findViewById(R.id.password_oldPsw_editText);
		new1EditText = (EditText)view.findViewById(R.id.password_newPsw1_editText);
		new2EditText = (EditText)view.findViewById(R.id.password_newPsw2_editText);
		backView = (ImageView)view.findViewById(R.id.password_back_imageView);
		
		// The layout has no case in onClick. Giving it a listener still makes it clickable, so
		// taps on empty space are consumed instead of reaching views behind the fragment.
		layout.setOnClickListener(this);
		changeBtn.setOnClickListener(this);
		backView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_back_imageView:
			// Removes whichever fragment was added under the tag "password", not necessarily this
			// instance by reference.
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("password");
			if (fragment != null) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.move_in, R.anim.move_out);
                ft.remove(fragment);
                ft.commit();
			}
			
			break;
		case R.id.password_change_button:
			// Validation order: old password non-empty, then new password non-empty, then both new
			// fields equal. Only an exact empty string is rejected, so spaces count as input.
			if ("".equals(oldEditText.getText().toString())) {
				Toast.makeText(context, "请输入旧密码！", 100).show();
				return;
			}
			if (!"".equals(new1EditText.getText().toString())) {
				if (new1EditText.getText().toString().equals(new2EditText.getText().toString())) {
					saveData();
				} else {
					Toast.makeText(context, "新密码两次输入不一致！", 100).show();
				}
			} else {
				Toast.makeText(context, "请输入新密码！", 100).show();
				return;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存
	 */
	private void saveData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = new UserInfo();
				userInfo.setUpLoadUrl("http://203.0.113.10/edibleOil.ui/services/UserInfoService/updateUserPassword/{userId}/{oldPassword}/{newPassword}");
				// A missing "user_id" preference sends a single space as the id.
				userInfo.setUserId(PreferenceManage.getString("user_id", " "));
				userInfo.setOldPassword(oldEditText.getText().toString());
				userInfo.setNewPassword(new1EditText.getText().toString());
				Map<String, Object> resultMap = HttpFactory.uploadVo(userInfo);
				// Maps the outcome to a message code: success gives 1, a wrong old password gives
				// 2, and anything else, including a null status, gives 0.
				String result = (String) resultMap.get("db_action_result");
				if (Const.RESULT_STATE_SUCCESS.equals(result)) {
					saveHandler.sendEmptyMessage(1);
				} else if (Const.RESULT_STATE_EDIT_OLD_PASSWORD_ERROR.equals(result)) {
					saveHandler.sendEmptyMessage(2);
				}else {
					saveHandler.sendEmptyMessage(0);
				}
				
			}
		}).start();
		myDialog = new ProgressDialog(context,
				android.R.style.Theme_Panel);
		myDialog.setMessage("设置保存中...");
		myDialog.setCancelable(false);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.show();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every code, so the non-cancelable dialog never stays up.
			myDialog.dismiss();
			if(msg.what == 1) {
				// 自动登录和聊天重连都改用新密码
				String password = new1EditText.getText().toString();
				PreferenceManage.put("password", password);
				LoginConfig loginConfig = LoginConfigManager.getInstance(context).getLoginConfig();
				loginConfig.setPassword(password);
				LoginConfigManager.getInstance(context).saveLoginConfig(loginConfig);
				Toast.makeText(context, "修改成功", 100).show();
			} else if (msg.what == 2) {
				Toast.makeText(context, "旧密码输入错误！", 100).show();
			} else {
				Toast.makeText(context, "修改失败", 100).show();
			}
		};
	};
	
}
