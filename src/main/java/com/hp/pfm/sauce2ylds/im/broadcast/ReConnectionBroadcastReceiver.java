/*
 * Handles three broadcast actions. The remote-login action posts a start of ActivityToDialogView
 * to the main thread. The two listener actions read the stored login config and, when it is
 * offline, start ReConnectService or IMChatService. showAlerDialog separately shows a
 * non-cancelable system-level alert whose confirm button opens Login in a new task.
 */
package com.hp.pfm.sauce2ylds.im.broadcast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.hp.pfm.sauce2ylds.activitys.Login;
import com.hp.pfm.sauce2ylds.im.manager.LoginConfigManager;
import com.hp.pfm.sauce2ylds.im.service.IMChatService;
import com.hp.pfm.sauce2ylds.im.service.ReConnectService;
import com.hp.pfm.sauce2ylds.widget.ActivityToDialogView;

public class ReConnectionBroadcastReceiver extends BroadcastReceiver {

    private boolean isOnline;
    /**
     * Static, so every receiver instance shares it; it is bound to the main looper, so the posted
     * activity start runs on the main thread.
     */
    private static Handler handler;

    /**
     * Kept so that a call made while the dialog is still showing does not open a second one.
     */
    private Dialog dialog;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // 判断异地登陆
        if (action.equals("yueludishui.im.reconnection.broastcast")) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(context, ActivityToDialogView.class);
                    // A new task is required because a receiver's context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from", "loginout");
                    context.startActivity(intent);
                }
            });

        } else if (action.equals("yueludishui.im.reconnservice.listener")) {
            // Each broadcast reads the config afresh, so the field only holds the value from the
            // latest check.
            isOnline = LoginConfigManager.getInstance(context).getLoginConfig().isOnline();
            if (!isOnline) {
                Intent intentService = new Intent(context, ReConnectService.class);
                context.startService(intentService);
            }
        } else if (action.equals("yueludishui.im.chatservice.listener")) {
            isOnline = LoginConfigManager.getInstance(context).getLoginConfig().isOnline();
            if (!isOnline) {
                Intent i = new Intent(context, IMChatService.class);
                context.startService(i);
            }
        }
    }

    public void showAlerDialog(final Context context) {
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示").setMessage("当前账号已经在其他手机登陆")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                // 该等用户在确定后就退出
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            Intent intent = new Intent(context, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from", "service");
                            context.startActivity(intent);
                        }

                    });
            builder.setCancelable(false);
            dialog = builder.create();
            // The system alert window type lets the dialog show without an activity window; on
            // Android this needs the system alert window permission.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }

    }

}
