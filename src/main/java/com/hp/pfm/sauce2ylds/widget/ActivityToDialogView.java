/*
 * Shows a dialog-styled activity whose text depends on the "from" intent extra. When that extra is
 * "loginout", it reports that the account has signed in on another phone and offers one confirm
 * button. Confirming stops the IM services, opens Login with from="service" and finishes this
 * screen, while the back key is swallowed so it cannot dismiss the prompt.
 */
package com.hp.pfm.sauce2ylds.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.Login;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.im.manager.ServicesManager;

public class ActivityToDialogView extends Activity implements View.OnClickListener {

	private TextView titleView;
	private TextView messageView;
	private Button leftBtn;
	private Button rightBtn;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loginout);
		initView();
		// initView must run first, because initData attaches listeners to the views it looks up
		// and relabels them.
		initData();
	}
	private void initView() {
		titleView = (TextView) findViewById(R.id.at_dialog_title);
		messageView = (TextView) findViewById(R.id.at_dialog_message);
		leftBtn= (Button) findViewById(R.id.at_dialog_negativebutton);
		rightBtn=(Button) findViewById(R.id.at_dialog_positivebutton);
	}
	private void initData() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		from=getIntent().getStringExtra("from");
		if(from.equals("loginout")){
			titleView.setText("提示");
			messageView.setText("当前账号已经在其他手机登陆");
			leftBtn.setText("确定");
			// Hiding the positive button leaves confirm as the only visible choice; the positive
			// button's click case does nothing.
			rightBtn.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.at_dialog_negativebutton:
			if(from.equals("loginout")){
				ServicesManager.getInstance(this).stopIMServices();
				//jump to login activity
				Intent intent=new Intent(this,Login.class);
				intent.putExtra("from", "service");
				startActivity(intent);
				this.finish();
			}
			break;
		case R.id.at_dialog_positivebutton:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Returning true consumes back without calling super, so the default finish never
			// runs; other keys return false as unhandled.
			return true;
		}
		return false;
	}
}
