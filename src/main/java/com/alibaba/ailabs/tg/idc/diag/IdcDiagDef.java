/*
 * Plain mutable data holders with public fields and no logic: a diagnostic record that nests
 * connection property entries keyed by integer, plus one Wi-Fi access point record.
 */
package com.alibaba.ailabs.tg.idc.diag;

import java.util.Map;

public class IdcDiagDef {

    public static class WifiApDo {
        public String ssid;
        public String bssid;
        public boolean enabled;
    }

    public static class ConnPropDo {
        public String mac;
        public String gwMac;
        public String ip;
        public String gwIp;
    }

    public static class IdcDiagDo {
        public int magic;
        public int ver;
        public int conn;
        public String ssid;
        public String bssid;
        public Map<Integer, ConnPropDo> props;
        public WifiApDo wifiAp;
    }
}
