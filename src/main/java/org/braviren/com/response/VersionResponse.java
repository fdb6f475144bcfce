/*
 * Info is nested inside the reply so that each of the doubled "info" keys maps to its own class.
 * MainActivity reads only the first Version, comparing its version string with the app's and
 * passing its apkUrl to UpdateManager along with the whole reply.
 */
package org.braviren.com.response;

import java.util.List;

/** The version check reply: {info:{info:[{version, androidForceUpdate, remark, apkUrl}]}}. */
public class VersionResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private List<Version> info;

        public List<Version> getInfo() {
            return info;
        }
    }

    public static class Version {
        private String version;
        private boolean androidForceUpdate;
        private String remark;
        private String apkUrl;

        public String getVersion() {
            return version;
        }

        public boolean isAndroidForceUpdate() {
            return androidForceUpdate;
        }

        public String getRemark() {
            return remark;
        }

        public String getApkUrl() {
            return apkUrl;
        }
    }
}
