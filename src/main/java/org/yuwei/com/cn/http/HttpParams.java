package org.yuwei.com.cn.http;

/** The JSON body of the next request. */
public class HttpParams {
    private String jsonParams = "{}";

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
