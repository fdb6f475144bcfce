package org.yuwei.com.cn.http;

/** Where WebHttpConnection hands a reply, on the main thread. */
public interface HttpCallBack {
    void requestJsonOnSucceed(String json, int reqCode);

    void requestJsonOnError(int reqCode);
}
