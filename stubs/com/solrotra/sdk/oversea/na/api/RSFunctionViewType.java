// Stand-in for the publisher's SDK (see README): the windows openFlowWindow opens.
package com.solrotra.sdk.oversea.na.api;

public enum RSFunctionViewType {
    RSFunctionTypeAccount,
    RSFunctionTypeBindPhone
}
