/*
 * Keeps the XMPP session alive across network changes. A connectivity receiver acts only while the
 * login config says the user is logged in. If no network is available, it disconnects and marks
 * the user offline; if a network returns while the connection is down, it starts a login retry
 * chain. The retry chain and the keep-alive both run as TimerTasks that schedule their own next
 * run. IMConstant.isReconnection stops a second chain from starting while one is running. Each
 * outcome is saved to preferences and broadcast through sendInentAndPre.
 */
package com.hp.pfm.sauce2ylds.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.hp.pfm.sauce2ylds.im.IMConstant;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.ServicesManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;
import com.hp.pfm.sauce2ylds.im.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 网络变化时自动重连的服务
 */
public class ReConnectService extends Service {


    private XmppConnectionManager xmppManager;

    /**
     * A new Timer is created for each retry chain, and every timetask in that chain reschedules
     * itself on it.
     */
    protected Timer connectionTimer;

    /**
     * Created once in onCreate and cancelled in onDestroy; each alivetask schedules the next one
     * onto it.
     */
    private Timer keepAliveTimer;

    private ConnectivityManager connectivityManager;

    /**
     * Start of the current retry chain in milliseconds. Retries stop once 5 minutes have passed
     * since this time.
     */
    private long previousTime = 0;

    /**
     * Delay in milliseconds between failed login attempts.
     */
    private int logintime = 200;

    private Context context;

    private NetworkInfo info;

    BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 监听网络状态的改变，连接服务器
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogUtils.e("网络状态已经改变");
                if (LoginConfigManager.getInstance(context).getLoginConfig().isLogin()) {
                    connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    XMPPConnection connection = XmppConnectionManager.getInstance(ReConnectService.this).getConnection();
                    info = connectivityManager.getActiveNetworkInfo();
                    // With no active network, or one reported unavailable, the session is closed
                    // even if the connection still reports connected.
                    if (info == null || !info.isAvailable()) {
                        // 当登录状况为true且网络断开,则执行客户端下线操作
                        LoginConfigManager.getInstance(context).getLoginConfig().setOnline(false);  // 断开连接，自动变为离线状态
                        XmppConnectionManager.getInstance(context).disconnect(); // 断开连接
                        sendInentAndPre(false);
                        LogUtils.e("网络断开,用户已离线!");
                    } else {
                        // 网络连接
                        LogUtils.e("****isconnected***" + connection.isConnected());
                        if (!connection.isConnected()) {
                            // The flag is shared through IMConstant, so a burst of connectivity
                            // broadcasts starts only one retry chain. The first attempt runs 20 ms
                            // later on the Timer's own thread.
                            if (!IMConstant.isReconnection) {
                                IMConstant.isReconnection = true;
                                previousTime = System.currentTimeMillis();
                                connectionTimer = new Timer();
                                connectionTimer.schedule(new timetask(), 20);
                            }
                        }

                    }

                }

            }

        }
    };

    @Override
    public void onCreate() {
        this.context = ReConnectService.this;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(reConnectionBroadcastReceiver, mFilter);
        super.onCreate();
        xmppManager = XmppConnectionManager.getInstance(this.context);
        // The first heartbeat runs 60 seconds after creation, and later ones follow every 30
        // seconds.
        if (null == keepAliveTimer){
            keepAliveTimer = new Timer();
            keepAliveTimer.schedule(new alivetask(), 1000 * 60);
        }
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
        this.unregisterReceiver(this.reConnectionBroadcastReceiver);
        if (null != keepAliveTimer) {
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }
        sendBroadcast(new Intent("yueludishui.im.reconnservice.listener"));
        super.onDestroy();
    }


    /**
     * 发送广播
     */
    private void sendInentAndPre(boolean isSuccess) {
        // The is_online value is committed synchronously to the "eim_login_set" preferences before
        // the action_reconnect_state broadcast is sent.
        Intent intent = new Intent();
        SharedPreferences preference = getSharedPreferences("eim_login_set",
                MODE_PRIVATE);
        preference.edit().putBoolean("is_online", isSuccess)
                .commit();
        intent.setAction("action_reconnect_state");
        intent.putExtra("reconnect_state", isSuccess);
        sendBroadcast(intent);
    }

    /**
     * 发送心跳
     */
    class alivetask extends TimerTask {
        private XMPPConnection connection;

        @Override
        public void run() {
            connection = XmppConnectionManager.getInstance(context).getConnection();
            if (connection != null) {
                // Heartbeat presence is sent only on a connected, authenticated session. Either
                // way the next run is scheduled, so the chain continues through offline periods.
                if (connection.isConnected() && connection.isAuthenticated()) {
                    LogUtils.e("~~~~发送心跳~~~~~~");
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                }

            }

            keepAliveTimer.schedule(new alivetask(), 1000 * 30);// 发送心跳周期为30 * 1000
        }
    }

    class timetask extends TimerTask {
        @Override
        public void run() {
            // 重新登录
            LoginConfig loginconfig = LoginConfigManager.getInstance(context).getLoginConfig();
            String username = loginconfig.getUsername();
            String password = loginconfig.getPassword();
            // Without stored credentials the chain ends here and clears isReconnection, so a later
            // network change can retry.
            if (null == username || null == password) {
                IMConstant.isReconnection = false;
            } else {
                //重新登录
                LogUtils.e("*****尝试登录");
                XmppConnectionManager connection = XmppConnectionManager.getInstance(context);
                boolean loginSuccess = connection.login(username, password);
                if (loginSuccess) {
                    IMConstant.isReconnection = false;
                    LogUtils.e("*****登录成功");
                    sendInentAndPre(true);
                } else {
                    LogUtils.e("*****重新登录");
                    // Retries run about every 200 ms plus login time until 300000 ms after
                    // previousTime. Past that, the flag is cleared, offline is reported and the IM
                    // services are stopped.
                    if (System.currentTimeMillis() - previousTime < 1000 * 60 * 5) {
                        connectionTimer.schedule(new timetask(), logintime);
                    } else {
                        IMConstant.isReconnection = false;
                        sendInentAndPre(false);
                        LogUtils.e("*****断开重连服务！");
                        ServicesManager.getInstance(context).stopIMServices();
                    }
                }
            }
        }
    }

}
