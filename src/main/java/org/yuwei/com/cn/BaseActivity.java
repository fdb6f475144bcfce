package org.yuwei.com.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;

import org.yuwei.com.cn.http.HttpCallBack;
import org.yuwei.com.cn.http.HttpParams;
import org.yuwei.com.cn.http.WebHttpConnection;
import org.yuwei.com.cn.utils.SharePreferenceUtil;

/**
 * Base of every screen. onCreate builds the helpers below, then runs setRootView (content view),
 * initData (extras, requests) and initWidget (filling the views), in that order. Replies of
 * webHttpconnection come back on the main thread in requestJsonOnSucceed / requestJsonOnError,
 * which close the progress dialog.
 */
public class BaseActivity extends AppCompatActivity implements HttpCallBack {
    protected Activity aty;
    protected SharePreferenceUtil shareUtil;
    protected HttpParams httpParams;
    protected WebHttpConnection webHttpconnection;
    protected UiHelp uihelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        shareUtil = new SharePreferenceUtil(this);
        httpParams = new HttpParams();
        webHttpconnection = new WebHttpConnection(this);
        uihelp = new UiHelp(this);
        setRootView();
        initData();
        initWidget();
    }

    public void setRootView() {
    }

    public void initData() {
    }

    public void initWidget() {
    }

    @Override
    public void requestJsonOnSucceed(String json, int reqCode) {
        uihelp.cancleProgressDialog();
    }

    @Override
    public void requestJsonOnError(int reqCode) {
        uihelp.cancleProgressDialog();
    }

    /** The bean from its JSON text, or null when the text doesn't parse. */
    public <T> T getTByJsonString(String json, Class<T> c) {
        try {
            return new Gson().fromJson(json, c);
        } catch (Exception e) {
            return null;
        }
    }

    /** The request bean, as JSON, becomes the body of the next request. */
    public void setHttpParams(Object requestBean) {
        httpParams.putJsonParams(new Gson().toJson(requestBean));
    }

    public void startNextActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startNextActivity(Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Screens that need a user override this; the base lets everyone in. */
    protected boolean checkIsLogin() {
        return true;
    }

    public void showProgressDialog() {
        uihelp.buildProgressDialog(getString(R.string.yw_loading));
    }

    public void showProgressDialog(int strRes) {
        uihelp.buildProgressDialog(getString(strRes));
    }

    public void ToastorByShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void ToastorByLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void ToastorByLong(int strRes) {
        ToastorByLong(getString(strRes));
    }
}
