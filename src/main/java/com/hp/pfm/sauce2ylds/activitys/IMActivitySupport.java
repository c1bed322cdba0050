/*
 * Base activity for the IM screens: it keeps itself as a Context field and routes login-config
 * reads and writes through the LoginConfigManager singleton, plus a short toast helper.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;

/**
 * IM 界面的基类：登录配置的读写和提示
 */
public class IMActivitySupport extends BaseActivity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so code reached from the base onCreate can already read
		// context.
		context = this;
		super.onCreate(savedInstanceState);
	}

	public LoginConfig getLoginConfig() {
		return LoginConfigManager.getInstance(this).getLoginConfig();
	}

	public void saveLoginConfig(LoginConfig loginConfig) {
		LoginConfigManager.getInstance(this).saveLoginConfig(loginConfig);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
