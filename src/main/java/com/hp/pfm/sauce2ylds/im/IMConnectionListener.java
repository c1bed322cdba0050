/*
 * Reacts to XMPP connection events by running its own login retry loop. When the connection
 * closes, or closes on error, while the stored login config says online, it records the start time
 * in previousTime and schedules timetask on one Timer. Each timetask run logs in with the stored
 * credentials. On failure it schedules a new run every logintime ms until five minutes have
 * passed, and then it stops the IM services. The static IMConstant.isReconnection flag is set
 * before scheduling and cleared when the loop ends, so a second disconnect does not start a second
 * loop. A conflict error instead logs out and broadcasts an intent to the UI.
 */
package com.hp.pfm.sauce2ylds.im;

import android.content.Context;
import android.content.Intent;

import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.manager.ServicesManager;
import com.hp.pfm.sauce2ylds.im.manager.XmppConnectionManager;
import com.hp.pfm.sauce2ylds.im.model.LoginConfig;
import com.hp.pfm.sauce2ylds.im.utils.LogUtils;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;

/**
 * 
 * <p>
 * 连接监听器
 * 
 * @Description: 连接监听器
 */
public class IMConnectionListener implements ConnectionListener {

    private static final String TAG = IMConnectionListener.class.getSimpleName();
    
    private Context mContext;
    
    private LoginConfigManager loginConfig;
    
    /**
     * Created lazily on the first reconnect and then reused, so every retry runs on this one timer
     * thread.
     */
    private Timer reconnectTimer;//重连计时器
    public IMConnectionListener(Context context) {
        this.mContext = context;
        PreferenceManage.getInstance(mContext);
        loginConfig = LoginConfigManager.getInstance(mContext);
        
    }

    @Override
    public void connectionClosed() {
        LogUtils.e("~~~@~~断开连接");
        if(loginConfig.getLoginConfig().isOnline() && !IMConstant.isReconnection) {//如果是在线状态
            //进行重连
            IMConstant.isReconnection = true;//防止重复连接
            //记录当前时间
            previousTime = System.currentTimeMillis();
            if(reconnectTimer == null){
                reconnectTimer = new Timer();
            }
            // The first attempt runs after 10 ms; every later attempt is scheduled from inside
            // timetask.
            reconnectTimer.schedule(new timetask(), 10);
        }
        
    }
    /**
     * Makes one login attempt per run. On failure it schedules a new instance, because a TimerTask
     * cannot be scheduled twice.
     */
    class timetask extends TimerTask{

        @Override
        public void run() {
            LoginConfig loginconfig = LoginConfigManager.getInstance(mContext).getLoginConfig();
            String username = loginconfig.getUsername();
            String password = loginconfig.getPassword();
            // With no stored credentials the loop ends here and clears isReconnection, so a
            // later disconnect can start a new loop.
            if(username == null || password == null){
                IMConstant.isReconnection = false;
            } else {
                LogUtils.e("尝试登录~~~~");
                XmppConnectionManager connection = XmppConnectionManager.getInstance(mContext);
                if(connection.login(username, password)){
                    IMConstant.isReconnection = false;
                    LogUtils.e("登录成功");
                    return ;
                }else{
                    LogUtils.e("重新登录");
                    // Example: with logintime at 2000, a loop that starts at time T retries about
                    // every 2 s plus the time login takes, until T+300000 ms. Then it clears the
                    // flag and gives up.
                    if(System.currentTimeMillis() - previousTime < 300000){//5分钟内都尝试重连
                        reconnectTimer.schedule(new timetask(), logintime);
                    }else{
                        IMConstant.isReconnection = false;
                        LogUtils.e("断开重连服务！");
                        ServicesManager.getInstance(mContext).stopIMServices();
                    }
                }
            }
        }
        
    }
    @Override
    public void connectionClosedOnError(Exception e) {
        LogUtils.e("连接关闭异常" + e.getMessage());
        String msg = e.getMessage();
        // Conflict errors skip the retry loop entirely: the session is logged out and the UI is
        // told by broadcast.
        if (msg != null && msg.contains("conflict")){
            // 用户在其他设备登录了
            //执行退出操作
            XmppConnectionManager.getInstance(mContext).loginOut();
            //通知用户界面做出退出操作
            mContext.sendBroadcast(new Intent("yueludishui.im.reconnection.broastcast"));
            return;
        }else if(loginConfig.getLoginConfig().isOnline()) {
            
            
            // connectionClosed only retries while isOnline is true, so after this a plain close
            // starts no loop until the flag is set back; reconnectionSuccessful does that.
            loginConfig.getLoginConfig().setOnline(false);
            
            //重连机制
            //进行重连
            if(!IMConstant.isReconnection) {
                IMConstant.isReconnection = true;//防止重复连接
                //记录当前时间
                previousTime = System.currentTimeMillis();
                if(reconnectTimer == null){
                    reconnectTimer = new Timer();
                }
                reconnectTimer.schedule(new timetask(), 20);
            }else{
                return;
            }
        }
    }
    /**
     * Delay in ms between failed login attempts in the retry loop.
     */
    private int logintime = 2000;
    /**
     * timetask compares this with the current time to stop retrying after 300000 ms.
     */
    private long previousTime = 0;//重连服务开始时间
    @Override
    public void reconnectingIn(int seconds) {
        
        
    }

    @Override
    public void reconnectionFailed(Exception arg0) {
        
        
    }

    @Override
    public void reconnectionSuccessful() {
        LogUtils.e("~~~@~~连接成功");
        // Restores the online flag and sends an available presence; getConnection must return a
        // live connection here.
        loginConfig.getLoginConfig().setOnline(true);
        XmppConnectionManager xmppConnectionManager = XmppConnectionManager.getInstance(mContext);
        xmppConnectionManager.getConnection().sendPacket(new Presence(Presence.Type.available));
    }

}
