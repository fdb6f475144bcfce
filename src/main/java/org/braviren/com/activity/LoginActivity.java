/*
 * Checks the two fields, posts them as a JSON body to the login address with request code 1, and
 * reads the reply in the callbacks. A true "msg" saves info.userId and info.code through
 * ShareUtil, which also marks the user as logged in. Any other reply shows the server's message,
 * and a malformed reply or a network error shows the generic failure text.
 */
package org.braviren.com.activity;

import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.braviren.com.HttpUrlConstant;
import org.braviren.com.R;
import org.braviren.com.utils.KeyBoardUtil;

/** User name and password; on success the server's user id and code are stored and the screen closes. */
public class LoginActivity extends TBaseActivity {
    private EditText userNameEt;
    private EditText passwordEt;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_login);
        userNameEt = findViewById(R.id.activity_login_username_et);
        passwordEt = findViewById(R.id.activity_login_password_et);
        findViewById(R.id.activity_login_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The name is trimmed but the password is not, so spaces in a password are sent as typed.
        String userName = userNameEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        // An empty name is reported before an empty password, and either one stops before any
        // request is made.
        if (userName.isEmpty()) {
            ToastorByLong(R.string.must_login_username);
            return;
        }
        if (password.isEmpty()) {
            ToastorByLong(R.string.must_login_password);
            return;
        }
        KeyBoardUtil.hideKeyboard(aty);
        try {
            // Building the body with JSONObject escapes quotes and backslashes in the typed
            // values, so the body stays valid JSON.
            httpParams.putJsonParams(new JSONObject().put("userName", userName).put("password", password).toString());
        } catch (JSONException e) {
            return;
        }
        // The dialog appears only after both checks pass, so an early return never leaves one
        // open.
        showProgressDialog();
        webHttpconnection.jsonPostValueRemoveCache(HttpUrlConstant.LOGIN, httpParams, 1);
    }

    @Override
    public void requestJsonOnSucceed(String json, int reqCode) {
        super.requestJsonOnSucceed(json, reqCode);
        try {
            JSONObject reply = new JSONObject(json);
            // optBoolean counts a missing "msg" as false, so such a reply takes the message
            // branch.
            if (reply.optBoolean("msg")) {
                // A missing "info", "userId" or "code" throws here and lands in the catch, so
                // nothing is saved and the screen stays open.
                JSONObject info = reply.getJSONObject("info");
                mShareUtil.saveLogin(info.getInt("userId"), info.getString("code"));
                finish();
            } else {
                // optString gives an empty string when the reply has no "message".
                ToastorByLong(reply.optString("message"));
            }
        } catch (JSONException e) {
            ToastorByLong(R.string.login_failure);
        }
    }

    @Override
    public void requestJsonOnError(int reqCode) {
        super.requestJsonOnError(reqCode);
        ToastorByLong(R.string.login_failure);
    }
}
