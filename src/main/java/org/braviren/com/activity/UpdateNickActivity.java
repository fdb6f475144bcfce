/*
 * Lets the user change the nickname. The submit button hides the keyboard and posts the trimmed
 * text as a type 1 user-info update with request code 1. The reply for that code decides whether
 * the new name is stored locally and the screen closed, and saveNick carries the name from the
 * post to the reply.
 */
package org.braviren.com.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.braviren.com.HttpUrlConstant;
import org.braviren.com.R;
import org.braviren.com.request.UserInfoRequest;
import org.braviren.com.response.BaseResponse;
import org.braviren.com.utils.KeyBoardUtil;

public class UpdateNickActivity extends TBaseActivity {
    @Bind(R.id.nick_layout_user_nick_et)
    EditText userNickEt;// 昵称
    @Bind(R.id.nick_layout_submit_btn)
    Button submitBtn;// 确定提交

    /**
     * Holds the last submitted name until the reply arrives, and is written to storage only on
     * success.
     */
    private String saveNick = "";

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.nick_layout);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @OnClick({R.id.nick_layout_submit_btn})
    public void btnClick(View view) {
        // Single-case switch over the clicked id; a new button needs an entry both in the
        // annotation and here.
        switch (view.getId()) {
            case R.id.nick_layout_submit_btn:
                KeyBoardUtil.hideKeyboard(aty);
                submitNick();
                break;
        }
    }

    @Override
    protected void onStop() {
        // Hides the keyboard when the screen leaves the foreground, so it does not stay open over
        // the next screen.
        KeyBoardUtil.hideKeyboard(aty);
        super.onStop();
    }

    private void submitNick() {
        // Trimmed text that may be empty; no length check happens before sending.
        String nickName = userNickEt.getText().toString().trim();

        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.setUserId(mShareUtil.getUserId());
        userInfoRequest.setCode(mShareUtil.getCode());
        userInfoRequest.setType(1);
        userInfoRequest.setContent(nickName);

        setHttpParams(userInfoRequest);
        // Request code 1 ties this post to the matching branch in requestJsonOnSucceed.
        webHttpconnection.jsonPostValueRemoveCache(HttpUrlConstant.UpdateNickAndSex, httpParams, 1);
        saveNick = nickName;
    }

    @Override
    public void requestJsonOnSucceed(String json, int requestCode) {
        super.requestJsonOnSucceed(json, requestCode);
        if (requestCode == 1) {
            BaseResponse baseResponse = getTByJsonString(json, BaseResponse.class);
            String str = "昵称修改失败";
            // Success requires both the message flag and a message of "1". Anything else keeps the
            // failure text and leaves the screen open.
            if (baseResponse.isMsg() && baseResponse.getMessage().equals("1")) {
                str = "昵称修改成功";
                mShareUtil.saveUserNickName(saveNick);
                finish();
            }
            ToastorByShort(str);
        }
    }
}
