/*
 * Lets the user send a feedback message together with a contact field. The send button first
 * checks that both fields are filled. It then builds a CmdSendAdvise request and hands it to
 * NetworkManager. On success the screen shows a toast and closes; on error it stays open with a
 * message so the user can retry.
 */
package com.fenberen.ishang.more.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdSendAdvise;
import com.fenberen.ishang.BaseActivity;
import com.fenberen.ishang.R;
import com.fenberen.ishang.util.ToastUtil;
import com.fenberen.ishang.widget.ClearEditText;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText content;
    private ClearEditText  qqEmail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_feedback);
        setTitle("反馈");
        // The title bar's action control is hidden because this screen has no extra action.
        setActionVisibility(View.INVISIBLE);
        content=(EditText)findViewById(R.id.feedback_edit_content);
        qqEmail=(ClearEditText)findViewById(R.id.feedback_edit_qq_email);
        findViewById(R.id.feedback_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feedback_ok:
                String qq=qqEmail.getText().toString();
                // The contact field is checked before the content, so with both empty only the
                // contact prompt is shown. TextUtils.isEmpty only rejects null or "", so a value
                // of spaces passes.
                if(TextUtils.isEmpty(qq)){
                    ToastUtil.showLongToast("请填写您的联系方式");
                    return;
                }
                String c=content.getText().toString();
                if(TextUtils.isEmpty(c)){
                    ToastUtil.showLongToast("反馈内容不能空哦");
                    return;
                }
                // Reached only when both fields are non-empty; nothing is sent otherwise.
                sendFeedBack(qq, c);
                break;
        }
    }
    private void sendFeedBack(String qqOrEmail,String txt){
        CmdSendAdvise cmd=new CmdSendAdvise();
        cmd.request.content=txt;
        cmd.request.qqOrEmail=qqOrEmail;
        NetworkManager.getInstance().connector(this,cmd,new QuietHandler(this){
            @Override
            protected void networkEnd(Object cmdObj) {
                ToastUtil.showLongToast("反馈成功");
                // Closing the screen only on success keeps the typed text available after a failed
                // send.
                FeedbackActivity.this.finish();
            }
            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                // A null resInfo gets a generic retry message; otherwise the server text is
                // appended to the failure prefix.
                ToastUtil.showLongToast(resInfo==null?"反馈请求错误，请重试":"反馈失败,"+resInfo);
            }
        });
    }
}
