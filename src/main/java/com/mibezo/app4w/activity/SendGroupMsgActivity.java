/*
 * Composes a group message of at most 240 characters and sends it to the user's group message URL.
 * When a token with a mid exists, onCreate builds the URL and asks the server whether sending is
 * allowed; MyHandler then stores the state and may show a notice dialog, or shows a
 * non-cancellable dialog that closes the screen. A text watcher keeps a live count of remaining
 * characters and trims input past the limit. Sending needs a fetched state that allows it,
 * non-blank text and a token; a successful send shows a toast and finishes.
 */
package com.mibezo.app4w.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.dialog.GroupMsgDialog;
import com.mibezo.app4w.dialog.GroupNotSendDialog;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.SendGroupState;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;

/**
 * 描述:
 * 发送群发消息的界面，用户输入信息，点击确定按钮发送消息；或者点返回按钮，不发送消息，直接返回上一级
 */
public class SendGroupMsgActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private TextView count;// 字数
    /**
     * Text as of the latest onTextChanged, read in afterTextChanged to test the length.
     */
    private CharSequence temp;
    /**
     * The count shown is maxLength minus the current length, e.g. 240 - 10 typed = 230.
     */
    private int maxLength = 240;// 最大字数
    private int selectionStart;// 起始
    private int selectionEnd;// 结束

    private GroupMsgDialog groupMsgDialog;
    private GroupNotSendDialog notSendDialog;
    private SendGroupState sendGroupState;

    /**
     * One URL serves both the state query and the send; it stays null if no token existed at
     * onCreate.
     */
    private String url;
    /**
     * Default preferences holding the "isNeedShow" flag for the notice dialog.
     */
    private SharedPreferences isShowGroupNotifySP;

    Handler mHandler = new MyHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_group_msg);

        editText = (EditText) findViewById(R.id.group_edite_text);
        count = (TextView) findViewById(R.id.count);

        findViewById(R.id.group_back).setOnClickListener(this);
        findViewById(R.id.group_ok).setOnClickListener(this);

        // Without a token no state is fetched, so sendGroupState stays null and the send button
        // only shows a failure toast.
        if (GlobalCacheUtils.getGlobalToken() != null &&
                GlobalCacheUtils.getGlobalToken().mid != null) {
            url = Urls.groupMessage.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
            getSendGroupState();
        }

        // 文字数量监听
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Goes negative while the text is over the limit, e.g. a 241st character gives -1
                // before the trim below.
                int number = maxLength - s.length();
                count.setText("" + number);
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                if (temp.length() > maxLength) {
                    // With a collapsed cursor this removes the single character just before it,
                    // normally the one just typed.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editText.setText(s);
                    editText.setSelection(tempSelection);//恢复光标位置
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_ok:
                // 发送信息：把editText中的信息发送出去
                if (sendGroupState == null) {// 群发状态未取到
                    Utils.showToast(this, "发送失败");
                    break;
                }
                // The server's is_allowed flag gates sending; false shows the
                // already-sent-this-week toast.
                if (sendGroupState.is_allowed) {
                    String str = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        // The token is checked again at send time; without it nothing is sent.
                        if (GlobalCacheUtils.getGlobalToken() != null &&
                                GlobalCacheUtils.getGlobalToken().mid != null) {
                            sendGroupMsg(str);
                        } else {
                            Utils.showToast(this, "发送失败");
                        }
                    } else {
                        Utils.showToast(this, "请输入发送内容！");
                    }
                } else {
                    Utils.showToast(this, "本周已发送！");
                }
                break;

            case R.id.group_back:
                // 点击返回按钮直接返回，不发送信息
                finish();
                break;

        }

    }

    private void sendGroupMsg(String str) {
        // The reply arrives as HttpHelper.GROUP_SEND, which shows success and closes the screen.
        HttpHelper.sendGroup(this, url, mHandler, str);
    }


    private void getSendGroupState() {
        HttpHelper.getSendGroupState(this, url, mHandler);
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 is posted by the notice dialog's listener so the dialog is dismissed
                // through the handler.
                case 1:
                    if (groupMsgDialog != null && groupMsgDialog.isShowing()) {
                        groupMsgDialog.dismiss();
                    }
                    break;

                case HttpHelper.GROUP_STATE_CAN:
                    sendGroupState = (SendGroupState) msg.obj;
                    // 保存群发状态，需要时弹出提示框
                    isShowGroupNotifySP = PreferenceManager.getDefaultSharedPreferences(SendGroupMsgActivity.this);
                    // Defaults to true, so the notice keeps appearing until the dialog's answer
                    // stores false.
                    if (isShowGroupNotifySP.getBoolean("isNeedShow", true)) {
                        groupMsgDialog = new GroupMsgDialog(SendGroupMsgActivity.this, new GroupMsgDialog.OnSelectListener() {
                            @Override
                            public void isNeedNotify(Boolean notNotify) {
                                // Stores the dialog's answer under the same key; commit writes it
                                // synchronously before the dismiss message is posted.
                                isShowGroupNotifySP.edit().putBoolean("isNeedShow", notNotify).commit();
                                mHandler.sendEmptyMessage(1);
                            }
                        }, R.style.DialogTheme);

                        groupMsgDialog.show();
                    }
                    break;
                case HttpHelper.GROUP_STATE_NO:
                    // 当前不可以发送群发消息
                    notSendDialog = new GroupNotSendDialog(SendGroupMsgActivity.this, R.style.DialogTheme, new GroupNotSendDialog.OnAfterClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    });
                    notSendDialog.setCanceledOnTouchOutside(false);
                    notSendDialog.setCancelable(false);
                    notSendDialog.show();
                    break;
                case HttpHelper.GROUP_SEND:
                    Utils.showToast(SendGroupMsgActivity.this, "发送成功！");
                    finish();
                    break;


            }

        }
    }
}
