/*
 * Group-creation screen. onCreate fires a GET for the company's user list, and onSuccess turns the
 * reply into a list sorted by first letter, without the current user. Tapping a row flips that
 * user's checked flag. submit joins the checked JIDs with commas and sends the create request.
 * Both requests share one listener and are told apart by their request codes, and a progress
 * dialog opens before each and closes in onSuccess or onError.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.adapter.GroupMemberAdapter;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建群组：输入群名，从本公司用户中勾选成员后提交。
 */
public class IMGroupCreateActivity extends BaseActivity implements View.OnClickListener,
		VolleyNetworkTools.ResultListener {
	/**
	 * Request codes are passed to VolleyNetworkTools and come back in onSuccess and onError to
	 * tell the two replies apart.
	 */
	private static final int REQUEST_USERS = 10;
	private static final int REQUEST_CREATE = 20;
	private EditText nameView;
	private GroupMemberAdapter adapter;
	private VolleyNetworkTools volleyTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_add_group);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_im_group_submit).setOnClickListener(this);
		nameView = (EditText) findViewById(R.id.et_im_add_group_name);
		ListView listView = (ListView) findViewById(R.id.listview_im_groupmember);
		adapter = new GroupMemberAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User) adapter.getItem(position);
				// The flag lives on the User object, so it survives list redraws and is read back
				// in submit.
				user.setChecked(!user.isChecked());
				adapter.notifyDataSetChanged();
			}
		});
		volleyTools = VolleyNetworkTools.getInstance(this);
		showProgressDialog();
		String url = IMConstant.BASE_URL + "imms/imUser_list.do?companyId="
				+ PreferenceManage.getString("company_id", Const.COMPANY_ID);
		// The reply arrives in onSuccess as datas, where each item is cast to User.
		volleyTools.JsonGetRequest(REQUEST_USERS, new User(false), url, this);
		volleyTools.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_im_group_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String name = nameView.getText().toString().trim();
		StringBuilder members = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			User user = (User) adapter.getItem(i);
			if (user.isChecked()) {
				// A comma goes before every JID except the first; checking a, b and c gives
				// "a,b,c".
				members.append(members.length() == 0 ? "" : ",").append(user.getJID());
			}
		}
		// The name is checked before the members, so when both are missing only the name error
		// shows.
		if (name.length() == 0) {
			showToastMsg("群名称不能为空");
		} else if (members.length() == 0) {
			showToastMsg("请选择群成员");
		} else {
			try {
				// The name and member list are URL-encoded as UTF-8; the user_newid preference is
				// sent as stored.
				String url = IMConstant.BASE_URL + "imms/imGroup_create.do?groupName="
						+ URLEncoder.encode(name, "UTF-8") + "&userId="
						+ PreferenceManage.getString("user_newid", "") + "&members="
						+ URLEncoder.encode(members.toString(), "UTF-8");
				showProgressDialog();
				volleyTools.JsonIMGetRequest(REQUEST_CREATE, null, url, this);
				volleyTools.start();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSuccess(int requestCode, String result, JSONObject json, List<BaseVo> datas) {
		cancelProgressDialog();
		// This branch handles the user-list reply; any other code is treated as the create reply.
		if (requestCode == REQUEST_USERS) {
			String myJid = PreferenceManage.getString("user_jid", "");
			List<BaseVo> users = new ArrayList<BaseVo>();
			for (BaseVo vo : datas) {
				User user = (User) vo;
				// The logged-in user, matched by the user_jid preference, is left out of the
				// pickable list.
				if (!user.getJID().equals(myJid)) {
					// The sort key is the upper-cased first character, so "li" gives "L". An empty
					// name, a digit or a Chinese character falls back to "#".
					String letter = user.getName() == null || user.getName().length() == 0 ? "#"
							: user.getName().substring(0, 1).toUpperCase();
					user.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
					users.add(user);
				}
			}
			// Users are compared by letter only, so "#" sorts before "A". Collections.sort is
			// stable, so users with the same letter keep the server's order.
			Collections.sort(users, new Comparator<BaseVo>() {
				@Override
				public int compare(BaseVo a, BaseVo b) {
					return ((User) a).getSortLetters().compareTo(((User) b).getSortLetters());
				}
			});
			adapter.setItems(users);
			adapter.notifyDataSetChanged();
		} else if ("1".equals(json.optString("result"))) {
			showToastMsg("创建成功");
			finish();
		} else {
			showToastMsg("创建失败");
		}
	}

	@Override
	public void onError(int requestCode, String errmessage) {
		cancelProgressDialog();
		showToastMsg(errmessage);
	}
}
