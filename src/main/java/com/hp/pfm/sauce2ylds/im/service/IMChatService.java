/*
 * Listens in the background on the shared XMPP connection for chat-type messages and turns each
 * one into stored records, broadcasts and status-bar notifications. StringUtil helpers split the
 * incoming body into content, sender, source type and data type. The bare sender JID then picks
 * one of three paths: announcements, system notices about groups or muting, or ordinary private
 * and group chat. Chat messages are saved both as a message row and as a conversation notice, and
 * sender or group details are refreshed from the server through Volley. Removing the listener in
 * onDestroy ends the flow.
 */
package com.hp.pfm.sauce2ylds.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.hp.pfm.sauce2ylds.activitys.IMChatActivity;
import com.hp.pfm.sauce2ylds.activitys.NoticeListActivity;
import com.hp.pfm.sauce2ylds.activitys.R;
import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.manager.GroupInfoManager;
import com.hp.pfm.sauce2ylds.im.manager.MessageManager;
import com.hp.pfm.sauce2ylds.im.manager.NoticeManager;
import com.hp.pfm.sauce2ylds.im.manager.UserManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.model.GroupInfo;
import com.hp.pfm.sauce2ylds.im.model.IMMessage;
import com.hp.pfm.sauce2ylds.im.model.Notice;
import com.hp.pfm.sauce2ylds.im.model.User;
import com.hp.pfm.sauce2ylds.im.utils.IMDateUtil;
import com.hp.pfm.sauce2ylds.im.utils.LogUtils;
import com.hp.pfm.sauce2ylds.im.utils.NotificationUtils;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.network.VolleyNetworkTools;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class IMChatService extends Service {
	private VolleyNetworkTools volleyTools;
	/**
	 * onCreate sets this before initChatManager runs, and the listener uses it for every manager
	 * lookup.
	 */
	private Context context;
	private XMPPConnection conn; 
	
	@Override
	public void onCreate() {
		context = this;
		super.onCreate();
		initChatManager();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
		
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a service that obtained a connection has a listener to remove. The broadcast then
		// announces that the chat listener is gone.
		if (null != conn) {
			conn.removePacketListener(pListener);
			LogUtils.e("用户下线了");
			sendBroadcast(new Intent("yueludishui.im.chatservice.listener"));
		}
	}
	
	
	/**
	 * The listener is registered with a filter on Message.Type.chat, so other message types never
	 * reach processPacket. The Handler is bound to the thread running onCreate, which is the main
	 * thread for a service. After 30 seconds it clears the first-login flag.
	 */
	private void initChatManager() {
		volleyTools = VolleyNetworkTools.getInstance(this);
		PreferenceManage.getInstance(context);
		XmppConnectionManager connectionManager = XmppConnectionManager.getInstance(this);
		conn = connectionManager.getConnection();
		conn.addPacketListener(pListener, new MessageTypeFilter(Message.Type.chat));//添加监听
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PreferenceManage.put("openfire_login_first", false);
			}
		}, 30000);
		
	}
	
	
	PacketListener pListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;//收到的消息
			LogUtils.d("IMMessage", message.toXML());
			// Bodies that are missing, or that are the literal text "null", are dropped without
			// any record.
			if (null != message && message.getBody() != null && !message.getBody().equals("null")) {
				String body = StringUtil.getDataContent(message.getBody());
				String sender = StringUtil.getDataSender(message.getBody());
				String fromType = StringUtil.getFromType(message.getBody());
				String type = StringUtil.getDataType(message.getBody());
				try {
					// If decoding fails, the body stays in its encoded form and processing
					// continues.
					body = URLDecoder.decode(body,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//构建聊天消息
				IMMessage msg = new IMMessage();

				//手机本地时间
				String time = IMDateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
				msg.setTime(time);
				msg.setContent(body);
				
				if (Message.Type.error == message.getType()) {
					msg.setType(1);
				} else {
					msg.setType(0);
				}
				//根据filter获取from
				String from = message.getFrom().split("/")[0];
				// The resource part after the slash has already been cut off, e.g. "name@host/res"
				// becomes "name@host", so comparisons and storage use bare JIDs.
				msg.setFromSubJid(from);

				//根据filter获取to
				String to = message.getTo().split("/")[0];
				msg.setToSubJid(to);
				
				msg.setMsgSender(sender);
				
				
				// Announcements only trigger a refresh broadcast, plus a notification that opens
				// the notice list when notice_on is not set. Nothing is stored on this path.
				if (from.equals(StringUtil.addPtserver("gonggaotuisong"))) {
					//系统公告消息
					Intent intent = new Intent("roster.newnotification");
					sendBroadcast(intent);
					if (!PreferenceManage.getBoolean("notice_on", false)) {
						NotificationUtils.getInstance(context)
								.setNotiType(R.drawable.top_logo, "系统公告", body, NoticeListActivity.class,from);
					}
				} else if (from.equals(StringUtil.addPtserver("yueludishui"))) {
					//系统通知：
					if (type.equals("0")) {
						//删除群信息和群聊天记录消息,并重新加载界面
						GroupInfoManager.getInstance(context).deleteGroupInfoByJId(body);
						// With data type "0" the body is taken as a group JID, so both that
						// group's row and its chat history are removed, and the broadcast carries
						// that JID.
						MessageManager.getInstance(context).delChatHisWithSb(body);
						Intent intent = new Intent("roster.newnotification");
						intent.putExtra("notify", body);
						sendBroadcast(intent);
					} else {
						//禁言和解禁通知
						String Jid = PreferenceManage.getString("user_jid", "0");
						UserManager.getInstance(context).updateStatusByJid(Jid,body);
						Intent intent = new Intent("nofity.notalking");
						sendBroadcast(intent);
					}
					
				} else {
					// Source type "1" marks group chat, where from is the group JID and sender is
					// the member. Any other value is treated as private chat, where from is the
					// peer.
					if (fromType.equals("1")) {
						//群聊天消息
						msg.setMsgCategory(1);
						getGroupData(from);
						getUserData(sender);
					} else {
						//私聊天消息
						msg.setMsgCategory(0);
						getUserData(from);
					}
					//将消息保存到会话数据库中
					NoticeManager noticeManager = NoticeManager.getInstance(context);
					Notice notice = new Notice();
					notice.setTitle("会话信息");
					notice.setNoticeType(3);
					notice.setContent(body);
					notice.setFrom(from);
					notice.setTo(to);
					notice.setStatus(1);
					notice.setNoticeTime(time);
					
					// A separate message object is built for storage. Its sender is the member for
					// group chat and the peer JID for private chat.
					IMMessage newMessage = new IMMessage();
					newMessage.setMsgType(0);
					newMessage.setFromSubJid(from);
					newMessage.setContent(body);
					newMessage.setToSubJid(to);
					newMessage.setTime(time);
					if (fromType.equals("1")) {
						newMessage.setMsgCategory(1);
						newMessage.setMsgSender(sender);
					} else {
						newMessage.setMsgCategory(0);
						newMessage.setMsgSender(from);
					}
					// The broadcast message carries the stored row id, so the open chat can delete it.
					msg.set_id(MessageManager.getInstance(context).saveIMMessage(newMessage) + "");
					long noticeId = noticeManager.saveNotice(notice);
					LogUtils.e("IMMessage", newMessage.toString());
					//发送新消息广播
					if (noticeId != -1) {
						Intent intent = new Intent("roster.newmessage");
						intent.putExtra("immessage.key", msg);
						intent.putExtra("notice", notice);
						sendBroadcast(intent);

						//如果不再运行聊天界面则使用通知栏显示新消息通知
						List<String> setting = PreferenceManage.getGroupsSetting().getSets();
						if (!PreferenceManage.getBoolean("notice_on", false)) {
							// No notification is shown when notice_on is set, when the sender JID
							// is in the group setting list, or when it equals
							// IMConstant.isOnlineFrom.
							if (!setting.contains(from) && !IMConstant.isOnlineFrom.equals(notice.getFrom())) {
								String title = StringUtil.getUserNameByJid(notice.getFrom());
								if (fromType.equals("1")) {
									GroupInfo g = GroupInfoManager.getInstance(context).getGroupsByJId(notice.getFrom());
									if (null != g) {
										title = g.getGroupName();
									} else {
										title = "群消息";
									}
								} else {
									// Any source type other than "1" is passed on as "0", e.g. "2"
									// becomes "0", so the notification opens a private chat.
									fromType = "0";
									User u = UserManager.getInstance(context).getUser(notice.getFrom());
									if (null != u) {
										title = u.getName();
									}
								}
								NotificationUtils.getInstance(context)
								.setNotiType(R.drawable.top_logo, title, notice.getContent(), IMChatActivity.class,from,fromType);
							}
						}
					}
				}
			}
		}
	};
	
	
	/**
	 * Queues a lookup by JID with request code 100 and starts the queue. On success the first
	 * returned user is saved or updated locally; errors are ignored.
	 */
	private void getUserData(final String from) {
		String url = IMConstant.BASE_URL + "imms/imUser_select.do?jid=" + from;
		volleyTools.JsonGetRequest(100, new User(from,true), url, new VolleyNetworkTools.ResultListener() {
			
			@Override
			public void onSuccess(int requestCode, String result, JSONObject json, List<BaseVo> datas) {
				if (null != datas && datas.size() > 0) {
					User u = (User) datas.get(0);
					UserManager.getInstance(context).saveAndUpdateUser(u);
				}
			}
			
			@Override
			public void onError(int requestCode, String errmessage) {
			}

		});
		volleyTools.start();
	}

	/**
	 * Queues a group lookup by member text with request code 200 and no listener, so this class
	 * does nothing with the response itself.
	 */
	private void getGroupData(String from) {
		String url = IMConstant.BASE_URL + "imms/imGroup_select.do?groupUser="+from;
		volleyTools.JsonGetRequest(200, new GroupInfo(true), url, null);
		volleyTools.start();
	}

}
