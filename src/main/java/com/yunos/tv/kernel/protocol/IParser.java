/*
 * Turns a JSON result of a numeric type into a ProtocolData.
 */
package com.yunos.tv.kernel.protocol;

import org.json.JSONObject;

public interface IParser {
    ProtocolData onParser(int type, JSONObject jsonObject , Object userData);
}
