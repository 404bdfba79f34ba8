/* Stand-in for the ASR client SDK (com.yunos.tv.alitvasrsdk): its shared constants. */
package com.yunos.tv.alitvasrsdk;

public class CommonData {
    /** The package of the ASR UI app that takes the system info (service action com.yunos.tv.alitvasr.client). */
    public static final String ASR_UI_PACKAGE_NAME = "com.yunos.tv.alitvasr";
}
