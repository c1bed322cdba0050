/*
 * Shows the login form and runs a two-step sign-in: a login request, then a request for the user's
 * column list. Showing loginDialog is what starts a login; both the login button and the automatic
 * login in initData go through it. A successful login response writes the user's fields to
 * PreferenceManage, saves the LoginConfig and restarts the IM services when they are offline. It
 * then asks for the columns, and the column response opens IndexActivity with the filtered list.
 * Every failure cancels the dialog, which makes the login button clickable again.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.R;
import com.hp.pfm.sauce2ylds.comm.ActivityController;
import com.hp.pfm.sauce2ylds.handler.ToastHandler;
import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.manager.ServicesManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools.ResultListener;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.ColumnVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Login extends IMActivitySupport implements OnClickListener,
		ResultListener {
	/**
	 * A ToastHandler that receives the messages built in toast().
	 */
	private Handler toastHandler;
	private VolleyNetworkTools volleyTools;
	/**
	 * The username and password fields hold the values last read from storage in initData or from
	 * the text fields in loginVerify; doLogin and onSuccess use whatever is held here.
	 */
	private String userId = "";
	private String username = "";
	private String password = "";

	/**
	 * Both requests report to this same listener, so these codes tell the login response apart
	 * from the column response in onSuccess.
	 */
	private final int REQEST_LOGIN_CODE = 1;
	private final int REQEST_COLUMN_CODE = 2;

	private Button loginButton;
	private Button registButton;
	private ProgressDialog loginDialog;
	private LoginConfig loginConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		toastHandler = new ToastHandler(this);
		PreferenceManage.getInstance(this);

		pageInit();
		initData();

	}

	/**
	 * When started with the extra "from" equal to "service", the stored credentials are blanked.
	 * Because user_id ends up empty, initData then skips the automatic login, and the front
	 * activity is finished.
	 */
	private void pageInit() {
		if (getIntent() != null && getIntent().getStringExtra("from") != null
				&& getIntent().getStringExtra("from").equals("service")) {
			PreferenceManage.put("user_id", "");
			PreferenceManage.put("password", "");
			PreferenceManage.put("user_id", "");
			PreferenceManage.put("user_newid", "");
			PreferenceManage.put("user_jid", "");
			PreferenceManage.put("user_nodes", "");
			ActivityController.getInstance().finishFrontActivity();
		}
		loginButton = (Button) this.findViewById(R.id.login_button);
		registButton = (Button) this.findViewById(R.id.login_register_button);
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);

		loginDialog = new ProgressDialog(this);
		loginDialog.setMessage("正在登陆，请稍候...");
		loginDialog.setIndeterminate(true);
		loginDialog.setCancelable(true);
		// Validation happens when the dialog appears. Valid input sends the request; empty input
		// cancels the dialog at once after the toast.
		loginDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (loginVerify()) {
					doLogin();
				} else {
					loginDialog.cancel();
				}
			}
		});
		// doLogin makes the button unclickable, and each failure path cancels this dialog, so this
		// listener is where the button becomes usable again.
		loginDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginButton.setClickable(true);
			}
		});
	}

	/**
	 * A non-empty stored user_id is only written by a successful login in onSuccess. In that case
	 * the password is filled in and the dialog is shown, which logs in again without a tap.
	 */
	private void initData() {
		userId = PreferenceManage.getString("user_id", "");
		username = PreferenceManage.getString("username", "");
		password = PreferenceManage.getString("password", "");
		// This local TextView hides the username field, which is why the stored name is read as
		// this.username.
		TextView username = (TextView) findViewById(R.id.login_username);
		username.setText(this.username);
		if (!"".equals(userId)) {
			TextView pass = (TextView) findViewById(R.id.login_password);
			pass.setText(this.password);
			loginDialog.show();
		}
		volleyTools = VolleyNetworkTools.getInstance(this);
		loginConfig = getLoginConfig();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The credentials go into the query string through Uri.encode; for example, a username "a b"
	 * is sent as "a%20b". The response comes back to onSuccess or onError with REQEST_LOGIN_CODE.
	 */
	private void doLogin() {
		loginButton.setClickable(false);
		String url = IMConstant.BASE_URL + "imms/" + "imUser_login.do"
				+ "?" + "userName=" + Uri.encode(username) + "&" + "userPassword="
				+ Uri.encode(password) + "&" + "appId=android";
		User u = new User(true);
		u.setUserName(username);
		u.setUserPassword(password);
		volleyTools.JsonGetRequest(REQEST_LOGIN_CODE, u, url, this);
		volleyTools.start();
	}

	/**
	 * Chained after a successful login; the dialog stays up until this response arrives in
	 * onSuccess.
	 */
	private void getColumnListData(String userId, String companyId) {
		ColumnVo columnVo = new ColumnVo();
		columnVo.setUserId(userId);
		columnVo.setCompanyId(companyId);
		volleyTools.JsonGetRequest(REQEST_COLUMN_CODE, columnVo, this);
		volleyTools.start();
	}

	/**
	 * Both values are trimmed before the check, so a field that holds only spaces also counts as
	 * empty.
	 */
	private boolean loginVerify() {
		TextView userTF = (TextView) this.findViewById(R.id.login_username);
		username = userTF.getText().toString().trim();
		TextView passTF = (TextView) this.findViewById(R.id.login_password);
		password = passTF.getText().toString().trim();
		if ("".equals(username) || "".equals(password)) {
			toast("帐号密码不能为空");
			return false;
		}
		return true;
	}

	/**
	 * Marks the message with ToastHandler.HANDLE_ACTION_TOAST in arg1 and puts the text in obj, so
	 * ToastHandler knows to show it.
	 */
	private void toast(String content) {
		Message message = new Message();
		message.arg1 = ToastHandler.HANDLE_ACTION_TOAST;
		message.obj = content;
		toastHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			loginDialog.show();
			break;
		case R.id.login_register_button:
			Intent regist = new Intent(Login.this, Register.class);
			startActivity(regist);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int requestCode, String result, JSONObject json,
			List<BaseVo> datas) {
		switch (requestCode) {
		case REQEST_LOGIN_CODE:
			// A result of "0" means a wrong user or password and "-1" means no such user. Any
			// other result needs at least one item in datas, and the first item is read as the
			// User.
			if (result.equals("0")) {
				loginDialog.cancel();
				showToast("用户或者密码错误");
			} else if (result.equals("-1")) {
				loginDialog.cancel();
				showToast("没有该用户");
			} else if (datas != null && datas.size() != 0) {
				User info = (User) datas.get(0);
				PreferenceManage.put("company_id", Const.COMPANY_ID);
				// user_id is given the old id; this is the key that initData checks to decide on
				// automatic login.
				PreferenceManage.put("user_id", info.getOldID());
				PreferenceManage.put("user_newid", info.getID());
				PreferenceManage.put("user_jid", info.getJID());
				PreferenceManage.put("user_logo", info.getLogoUrl());
				PreferenceManage.put("user_nodes", info.getNodes());
				PreferenceManage.put("user_statue", info.getStatus());
				PreferenceManage.put("user_type", info.getType());
				PreferenceManage.put("user_prc", info.getName());
				PreferenceManage.put("user_recommend", info.getMark());
				PreferenceManage.put("username", username);
				PreferenceManage.put("password", password);
				if (!loginConfig.isLogin()) {
					loginConfig.setLogin(true);
				}
				loginConfig.setUsername(username);
				loginConfig.setPassword(password);
				saveLoginConfig(loginConfig);
				XMPPConnection conn = XmppConnectionManager.getInstance(context)
						.getConnection();
				// The IM services are stopped and then started again, and openfire_login_first is
				// set, whenever the config is not online or the XMPP connection has dropped.
				if (!loginConfig.isOnline() || !conn.isConnected()) {
					// 未在线或连接已断开时重启 IM 服务
					PreferenceManage.put("openfire_login_first", true);
					ServicesManager.getInstance(this).stopIMServices();
					ServicesManager.getInstance(this).startIMServices();
				}
				// The dialog is left open here on purpose; the column branch below cancels it.
				getColumnListData(info.getOldID(), info.getCompanyId());
			} else {
				loginDialog.cancel();
				showToast("登录失败，重新登陆");
			}
			break;
		case REQEST_COLUMN_CODE:
			loginDialog.cancel();
			// Only columns whose status is "1" are kept, and if none match, all of datas is used.
			// For example, statuses 0,1,0 keep one column, while 0,0 keep both. A null datas
			// leaves the list empty, so the failure toast is shown.
			List<BaseVo> columnList = new ArrayList<BaseVo>();
			if (datas != null) {
				for (int i = 0; i < datas.size(); i++) {
					ColumnVo vo = (ColumnVo) datas.get(i);
					if (vo.getColumnStatus().equals("1"))
						columnList.add(vo);
				}
				if (columnList.size() == 0)
					columnList = datas;
			}
			if (columnList.size() != 0) {
				Intent index = new Intent(Login.this, IndexActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("columnList", (Serializable) columnList);
				index.putExtras(bundle);
				startActivity(index);
				// Finishing here removes the login screen from the back stack once the index
				// screen is open.
				finish();
			} else {
				showToast("用户栏目取得失败！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called for either request; cancelling the dialog also makes the login button clickable
	 * again.
	 */
	@Override
	public void onError(int requestCode, String errmessage) {
		loginDialog.cancel();
		showToast(errmessage);
	}

}
