/*
 * Lets the user write a comment on the resource whose id arrives in the resourceId extra, and
 * uploads it. onClick checks the text and only then shows commitDialog. The dialog's show listener
 * starts the upload on a new thread, which fills a Comment with the stored user id, the resource
 * id and the text and calls HttpFactory.uploadVo. The result code is posted back to the
 * main-thread handler, which cancels the dialog. On success it finishes the activity; after a
 * failure toast it stays on the page.
 */
package com.hp.pfm.sauce2ylds.activitys;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.Const;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.Comment;

/**
 * 评论
 * <p/>
 * 1.评论内容超过200个字符时，提示“评论内容太长”
 * 2.没有评论内容时，则提示“评论内容不能为空”
 * 3.提交成功（返回码“0”）后关闭评论页，返回上一页面；提交失败则提示并保持在当前页面。
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CommentActivity";

    private EditText editText;
    private String content;
    private String resourceId;
    private ProgressDialog commitDialog;
    private Handler handler;

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        editText = (EditText) findViewById(R.id.comment_content);
        findViewById(R.id.comment_back).setOnClickListener(this);
        findViewById(R.id.comment_commit).setOnClickListener(this);
        resourceId = getIntent().getStringExtra("resourceId");
        Log.i(TAG, "resourceId: " + resourceId);
        // Created on the main thread, so runnables posted from the upload thread run there and may
        // touch views and the dialog.
        handler = new Handler();

        // 提交评论对话框
        commitDialog = new ProgressDialog(this);
        commitDialog.setMessage("正在提交评论，请稍候...");
        commitDialog.setIndeterminate(true);
        // The user cannot cancel the dialog, so it stays up until the upload's posted result
        // cancels it.
        commitDialog.setCancelable(false);
        // Starting the upload from the show listener ties each upload to one display of the
        // dialog.
        commitDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The text is read again when the dialog shows, and this value is the one that
                // gets uploaded.
                content = editText.getText().toString();
                Log.i(TAG, "content: " + content);
                // 子线程开始提交评论
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Comment commentVo = new Comment();
                        commentVo.setUserId(PreferenceManage.getString("user_id", ""));
                        commentVo.setResourceId(resourceId);
                        commentVo.setCommentContent(content);
                        // The network call runs on this worker thread because Android does not
                        // allow network I/O on the main thread.
                        final String result = (String) HttpFactory.uploadVo(commentVo)
                                .get("db_action_result");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A null code and every code other than success are both treated
                                // as failure.
                                if (result != null && result.equals(Const.RESULT_STATE_SUCCESS)) {
                                    Toast.makeText(CommentActivity.this, "提交评论成功",
                                            Toast.LENGTH_SHORT).show();
                                    commitDialog.cancel();
                                    finish();
                                } else {
                                    Toast.makeText(CommentActivity.this,
                                            "提交评论失败，请检查您的手机网络", Toast.LENGTH_SHORT)
                                            .show();
                                    commitDialog.cancel();
                                }
                            }
                        });
                    }
                }).start();

            }
        });
        commitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

    }

    private void commitComment() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_back:
                // 返回
                finish();
                break;
            case R.id.comment_commit:
                // 不能为空
                content = editText.getText().toString();
                Log.i(TAG, "content: " + content);
                // The text is not trimmed, so only a truly empty field is refused; text made only
                // of spaces passes.
                if (content == null || content.equals("")) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 提交的评论不能超过200字
                if (content != null && content.length() > 200) {
                    Toast.makeText(this, "评论内容太长", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 显示提交进度对话框
                commitDialog.show();
                break;
            default:
                break;
        }

    }
}
