// Stand-in for the publisher's SDK (see README): the callback that takes its results.
package com.solrotra.sdk.oversea.na.api;

public interface RastarCallback {
    void onResult(RastarResult result);
}
