/*
 * Chat screen built on IMAChatActivity. onCreate wires a handler, the input box, the send button,
 * the emotion grid and a pull-down XListView, then sets the title and send state. Messages come
 * from getMessages on every onResume and go into MessageListAdapter through refreshMessage.
 * Pulling down asks addNewMessage for older messages and calls refresh only when it returns true.
 * refreshState disables input and send when the current user's status is "1".
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.im.adapter.MessageListAdapter;
import com.hp.pfm.sauce2ylds.im.model.IMMessage;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.FaceText;
import com.hp.pfm.sauce2ylds.im.utils.FaceTextUtils;
import com.hp.pfm.sauce2ylds.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面：消息列表、输入框、表情面板；下拉加载更早的消息。
 */
public class IMChatActivity extends IMAChatActivity implements View.OnClickListener {
	private XListView listView;
	private MessageListAdapter adapter;
	private EditText inputView;
	private View sendView;
	private View emotionLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_chat);
		// Replaces the handler field inherited from the parent. It is created in onCreate, so its
		// messages run on the main thread, where toasts and finish are allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:// 无网络，群消息未发出
					showToast("没有网络，请连接网络！");
					break;
				case 20:// 重新载入标题和禁言状态
					refreshState();
					break;
				case 30:// 群被解散
					// The screen closes only when groupInfo is set and msg.obj equals the current
					// target to. Otherwise the signal is ignored.
					if (groupInfo != null && to.equals(msg.obj)) {
						showToast("该群已解散");
						finish();
					}
					break;
				}
			}
		};
		findViewById(R.id.iv_back).setOnClickListener(this);
		inputView = (EditText) findViewById(R.id.edit_user_comment);
		sendView = findViewById(R.id.btn_chat_send);
		sendView.setOnClickListener(this);
		findViewById(R.id.btn_chat_emo).setOnClickListener(this);
		emotionLayout = findViewById(R.id.layout_emo);
		initEmotions();
		listView = (XListView) findViewById(R.id.mListView);
		// Only pull-down is used; loading at the bottom is off, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (addNewMessage()) {
					refresh();
				}
				// Called whether or not older messages were added, so the pull header never stays
				// spinning.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Starts empty; rows arrive through refreshMessage when onResume runs.
		adapter = new MessageListAdapter(this, new ArrayList<IMMessage>(), listView);
		listView.setAdapter(adapter);
		refreshState();
	}

	/** 表情面板：点一个表情把它的文字代码加进输入框 */
	private void initEmotions() {
		final List<FaceText> emotions = FaceTextUtils.getEmotions(this);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (FaceText face : emotions) {
			Map<String, Object> item = new HashMap<String, Object>();
			// Looks up each face's drawable by its picsname. data is built in the same order as
			// emotions, so a grid position is also an index into emotions.
			item.put("image", getResources().getIdentifier(face.picsname, "drawable", getPackageName()));
			data.add(item);
		}
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new SimpleAdapter(this, data, R.layout.item_face_text, new String[] { "image" },
				new int[] { R.id.v_face_text }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// append adds the face's text code at the end of the input, not at the cursor.
				inputView.append(emotions.get(position).text);
			}
		});
	}

	/** 标题；自己被禁言时不能发送 */
	private void refreshState() {
		((TextView) findViewById(R.id.tv_im_chat_title)).setText(title);
		// A null userManager or an unknown user counts as not banned, so sending stays enabled.
		User myself = userManager == null ? null : userManager.getUser(fromJid);
		boolean banned = myself != null && "1".equals(myself.getStatus());
		inputView.setEnabled(!banned);
		sendView.setEnabled(!banned);
		inputView.setHint(banned ? "您已被禁言" : "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the whole list on every resume, so messages saved while another screen was open
		// appear.
		refreshMessage(getMessages(), false);
	}

	@Override
	protected void refreshMessage(List<IMMessage> messages, boolean flag) {
		adapter.refreshList(messages, flag);
	}

	/** 聊天界面打开时收到的消息即为已读 */
	@Override
	protected void receiveNewMessage(IMMessage message) {
		updateNoticeReadStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_chat_emo:
			emotionLayout.setVisibility(emotionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_chat_send:
			String content = inputView.getText().toString();
			// Whitespace-only input is ignored and stays in the box.
			if (content.trim().length() == 0) {
				break;
			}
			try {
				sendMessage(content);
				// Cleared only after sendMessage returns, so if sending throws, the typed text
				// stays for a retry.
				inputView.setText("");
			} catch (Exception e) {
				e.printStackTrace();
				showToast("发送失败");
			}
			break;
		}
	}

	/** 自己的资料修改后刷新头像和昵称 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// The user is reloaded on any result code for request 100, a cancelled edit included.
			adapter.setU_myself(userManager.getUser(fromJid));
			refresh();
		}
	}
}
