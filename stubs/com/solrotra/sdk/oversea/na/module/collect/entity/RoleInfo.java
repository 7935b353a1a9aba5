// Stand-in for the publisher's SDK (see README): the role a game reports; shown in the SDK's log.
package com.solrotra.sdk.oversea.na.module.collect.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class RoleInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setRoleName(String v) { values.put("roleName", v); }
    public void setRoleId(String v) { values.put("roleId", v); }
    public void setRoleLevel(String v) { values.put("roleLevel", v); }
    public void setServerName(String v) { values.put("serverName", v); }
    public void setServerId(String v) { values.put("serverId", v); }
    public void setBalance(String v) { values.put("balance", v); }
    public void setVip(String v) { values.put("vip", v); }
    public void setPartyName(String v) { values.put("partyName", v); }
    public void setExtra(String v) { values.put("extra", v); }
    public void setTimeCreate(long v) { values.put("timeCreate", v); }
    public void setTimeLevelUp(long v) { values.put("timeLevelUp", v); }
    public void setRolePay(double v) { values.put("rolePay", v); }
    public void setAccountPay(double v) { values.put("accountPay", v); }
    public void setPayCurrency(String v) { values.put("payCurrency", v); }

    @Override
    public String toString() {
        return values.toString();
    }
}
