/*
 * Runs the account management screen, whose rows are the RelativeLayout children of manage_list.
 * Some rows add overlay fragments (personal, password, about) into layout_content, keyed by tag,
 * and the back key removes them again. Other rows open separate activities or the system TTS
 * settings. Cache clearing and logout both show a dialog whose show listener starts a background
 * thread. Logout goes through logoutHandler: message 10 starts it and message 20 closes the
 * dialog.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hp.pfm.sauce2ylds.R;
import com.hp.pfm.sauce2ylds.comm.ActivityController;
import com.hp.pfm.sauce2ylds.database.ResourceFactory;
import com.hp.pfm.sauce2ylds.fragment.AboutFragment;
import com.hp.pfm.sauce2ylds.fragment.PasswordChangeFragment;
import com.hp.pfm.sauce2ylds.fragment.PersonalFragment;
import com.hp.pfm.sauce2ylds.handler.ToastHandler;
import com.hp.pfm.sauce2ylds.im.manager.ServicesManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.widget.CustomAlertDialog;

@TargetApi(8)
public class ManagementActivity extends FragmentActivity implements
OnClickListener {

	private Button back; // 返回按钮
	private LinearLayout manageList;
	private ProgressDialog loadingDialog;
	private ProgressDialog cacheDialog;
	
	private ResourceFactory rFactory;
	private ToastHandler toastHandler;
	
	/**
	 * Request code passed to startActivityForResult for the TTS settings screen.
	 */
	public static final int TTS_SETTINGS = 111;
	
	/**
	 * On message 10 the show listener is set before show(), so this show starts the logout thread.
	 * That thread logs out of XMPP, blanks the stored ids and stops the IM services. It then posts
	 * 20 to cancel the dialog, finishes the front activity, opens Login and finishes this screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10){
				loadingDialog.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                XmppConnectionManager.getInstance(ManagementActivity.this).loginOut();
                                // Once user_id is empty, Login.initData will not log in again
                                // automatically.
                                PreferenceManage.put("user_id", "");
                                PreferenceManage.put("password", "");
                                PreferenceManage.put("user_id", "");
                                PreferenceManage.put("user_newid", "");
                                PreferenceManage.put("user_jid", "");
                                ServicesManager.getInstance(ManagementActivity.this).stopIMServices();
                                logoutHandler.sendEmptyMessage(20);
                                ActivityController.getInstance().finishFrontActivity();
                                Intent intent = new Intent(ManagementActivity.this, Login.class);
                                startActivity(intent);
                                ManagementActivity.this.finish();
                            }
                        }).start();
                    }
                });
				if (loadingDialog != null) {
					
					loadingDialog.show();
				}
			}else if (msg.what == 20) {
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management);
		initView();
		initData();
		initDialog();

	}

	/**
	 * Only children whose class is exactly RelativeLayout get the click listener; subclasses and
	 * other views in the list get none.
	 */
	private void initView() { // 界面初始化
		back = (Button) findViewById(R.id.manage_back);
		back.setOnClickListener(this);
		manageList = (LinearLayout) findViewById(R.id.manage_list);
		for(int i=0; i<manageList.getChildCount(); i++){
			View item = manageList.getChildAt(i);
			if(item.getClass().equals(RelativeLayout.class)){
				item.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Registers this activity with ActivityController; onDestroy removes it again.
	 */
	private void initData(){
		PreferenceManage.getInstance(this);
		ActivityController.getInstance().addActivity(this);
		rFactory = new ResourceFactory(this);
		toastHandler = new ToastHandler(this);
	}
	
	private void initDialog() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在注销账号中，请稍候...");
		loadingDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so the back key cannot close it while logout runs.
		loadingDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) { // 点击事件处理
		Fragment fragment;
		FragmentTransaction ft;
		Intent intent;
		switch (v.getId()) {
		case R.id.manage_back:
			finish();
			break;
		// An existing fragment with the tag is shown again, and a new one is added only if the tag
		// is absent. The tags must match the ones onKeyDown looks up.
		case R.id.manage_personal:
			fragment = getSupportFragmentManager().findFragmentByTag("personal");
			ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.move_in, R.anim.move_out);
			if(fragment == null){
				fragment = PersonalFragment.newInstance("", "");
				ft.add(R.id.layout_content, fragment, "personal");
				ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			}else{
				ft.show(fragment);
			}
			ft.commit();
			break;
		case R.id.manage_password:
			fragment = getSupportFragmentManager().findFragmentByTag("password");
			ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.move_in, R.anim.move_out);
			if(fragment == null){
				fragment = PasswordChangeFragment.newInstance();
				ft.add(R.id.layout_content, fragment, "password");
				ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			}else{
				ft.show(fragment);
			}
			ft.commit();
			break;
		case R.id.manage_subscript:
			intent = new Intent(this, Subscribe.class);
			startActivity(intent);
			break;
		case R.id.manage_notice:
			intent = new Intent(this, NoticeListActivity.class);
			startActivity(intent);
			break;
		case R.id.manage_clear_cache:
			// Each tap builds a new dialog. Its thread uses a fresh ResourceFactory, the result of
			// removeCache picks the toast text, and the message goes to toastHandler marked with
			// HANDLE_ACTION_TOAST.
			cacheDialog = new ProgressDialog(this);
			cacheDialog.setMessage("正在清理缓存，请稍候...");
			cacheDialog.setIndeterminate(true);
			cacheDialog.setCancelable(false);
			cacheDialog.setOnShowListener(new OnShowListener() {
			    @Override
			    public void onShow(DialogInterface dialog) {
			        new Thread(new Runnable() {
			            @Override
			            public void run() {
			            	rFactory = new ResourceFactory(ManagementActivity.this);
			        		Message m = new Message();
			        		m.arg1 = ToastHandler.HANDLE_ACTION_TOAST;
			        		if(rFactory.removeCache()){
			        			cacheDialog.cancel();
			        			m.obj = "清除缓存成功！";
			        		}else{
			        			m.obj = "清除缓存失败！";
			        			cacheDialog.cancel();
			        		}
			        		toastHandler.sendMessage(m);
			            }
			        }).start();
			    }
			});
			cacheDialog.show();
			break;
		case R.id.manage_comment:
			intent = new Intent(this, CommentListActivity.class);
			startActivity(intent);
			break;
		case R.id.manage_collection:
			intent = new Intent(this, CollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.manage_tts_setting:
			// Uses the system TTS settings intent action rather than a class in this app.
			Intent ts = new Intent("com.android.settings.TTS_SETTINGS");
			startActivityForResult(ts, TTS_SETTINGS);
			break;
		case R.id.manage_about:
			fragment = getSupportFragmentManager().findFragmentByTag("about");
			ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.move_in, R.anim.move_out);
			if(fragment == null){
				fragment = AboutFragment.newInstance();
				ft.add(R.id.layout_content, fragment, "about");
				ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			}else{
				ft.show(fragment);
			}
			ft.commit();
			break;
		case R.id.manage_exit_app:
			AlertDialog.Builder builder = new CustomAlertDialog.Builder(ManagementActivity.this);
			builder.setTitle("提示");
			builder.setMessage("是否注销该账号");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// After starting logout, the exit row's click listener is removed, so a second
					// tap cannot start another logout.
					logoutHandler.sendEmptyMessage(10);
					ManagementActivity.this.findViewById(R.id.manage_exit_app).setOnClickListener(null);
					arg0.dismiss();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Looks for personal first, then password, then about, and removes only the first one
		// found while consuming the key. With no overlay present, the key goes to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FragmentManager manager = getSupportFragmentManager();
			Fragment fragment = manager.findFragmentByTag("personal");
			if(fragment == null){
				fragment = manager.findFragmentByTag("password");
				if (fragment == null) {
					fragment = manager.findFragmentByTag("about");
				}
			}
			if(fragment != null){
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.move_in, R.anim.move_out);
				ft.remove(fragment);
				ft.commit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityController.getInstance().reMoveActivity(this);
    }

	
	
	
	
}
