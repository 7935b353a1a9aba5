// Stand-in for the publisher's SDK (see README): an order to pay; shown in the SDK's log.
package com.solrotra.sdk.oversea.na.module.pay.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayInfo {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setGoodsName(String v) { values.put("goodsName", v); }
    public void setGoodsDesc(String v) { values.put("goodsDesc", v); }
    public void setMoney(String v) { values.put("money", v); }
    public void setOrderId(String v) { values.put("orderId", v); }
    public void setOrderName(String v) { values.put("orderName", v); }
    public void setOrderExt(String v) { values.put("orderExt", v); }
    public void setRoleId(String v) { values.put("roleId", v); }
    public void setRoleName(String v) { values.put("roleName", v); }
    public void setRoleLevel(String v) { values.put("roleLevel", v); }
    public void setServerId(String v) { values.put("serverId", v); }
    public void setServerName(String v) { values.put("serverName", v); }
    public void setCurrency(String v) { values.put("currency", v); }

    @Override
    public String toString() {
        return values.toString();
    }
}
