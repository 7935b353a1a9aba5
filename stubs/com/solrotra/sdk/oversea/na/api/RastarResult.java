// Stand-in for the publisher's SDK (see README): one result, with its code, data and message.
package com.solrotra.sdk.oversea.na.api;

public class RastarResult {
    public int code;
    public String data;
    public String msg;

    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }
}
