/*
 * Routes by type: 0 goes to ProtocolParser.parseWholeResult and 2 goes to
 * ProtocolParserX1.parseResult. Any other type returns null, and userData is not used.
 */
package com.yunos.tv.kernel.protocol;

import org.json.JSONObject;

public class Parser implements IParser {

    @Override
    public ProtocolData onParser(int type, JSONObject jsonObject, Object userData) {
        ProtocolData protocolData = null;
        switch (type){
            case 0:
                protocolData = ProtocolParser.parseWholeResult(jsonObject);
                break;
            case 2:
                protocolData = ProtocolParserX1.parseResult(jsonObject);
                break;
        }
        return protocolData;
    }
}
