// Stand-in for the open-account SDK's com.openacc.core.Head (vendor jar, not served by any registry).
package com.openacc.core;

/**
 * The head of an open-account request: app id, body format, open id, signature and time stamp.
 * Sent as JSON with these field names.
 */
public class Head {

    private String appId;
    private String format;
    private String openId;
    private String sign;
    private String timestamp;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
