/*
 * Calls Parser.onParser directly, under a plain Application, on JSON shaped like an X1 whole
 * result. That envelope holds a pk_recognize_result status, a pk_content_type, and pk_content
 * given as a string. x1 builds the envelope, and aiType wraps an AI content with a domain, an
 * operation, a screen reply and one resultData item. Each assertion pins which result type a
 * domain, operation and item fields map to, which code a failure status maps to, and what a mixed
 * MBOX result keeps.
 */
package com.yunos.tv.kernel.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.yunos.tv.kernel.model.AppDetailInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The parser's rules: AI domain/operation to result type, recognize-result failures to codes, and
// a whole result whose entries do not all carry apps.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolParserRulesTest {

    /**
     * pk_content is put in as a JSON string, not a nested object, so the parser has to parse it
     * itself.
     */
    private static ProtocolData x1(String recognize, String type, String content) throws Exception {
        JSONObject whole = new JSONObject().put("pk_recognize_result", recognize)
                .put("pk_content_type", type).put("pk_content", content);
        return new Parser().onParser(2, whole, null);
    }

    /**
     * item is pasted raw into resultData, so passing "" yields an empty array, which the memo case
     * uses to show that an empty resultData falls back to 14.
     */
    private static int aiType(String domain, String operation, String item) throws Exception {
        return x1("SUCCESS", "AI", "{domain:" + domain + ",operation:" + operation
                + ",reply:{screenReply:'s'},resultData:[" + item + "]}").getType();
    }

    @Test
    public void aiDomainsGiveTheirResultTypes() throws Exception {
        // Takeout depends on both the operation and the item: pay with a paycode gives 19, but pay
        // with an empty item gives 14, the type every unmatched case here gets.
        assertEquals(17, aiType("takeout", "dish", "{name:'Shop'}"));
        assertEquals(18, aiType("takeout", "order", "{orderResult:{}}"));
        assertEquals(19, aiType("takeout", "pay", "{paycode:'c1'}"));
        assertEquals(14, aiType("takeout", "pay", "{}"));
        assertEquals(20, aiType("takeout", "pay_success", "{paystatus:true}"));
        // The same film_news item gives 15 under booking but 14 under any other operation listed
        // here.
        assertEquals(15, aiType("film_news", "booking", "{name:'Film'}"));
        assertEquals(14, aiType("film_news", "other", "{name:'Film'}"));
        assertEquals(16, aiType("memo", "any", "{topic:'Milk'}"));
        assertEquals(14, aiType("weather", "today", "{}"));
        assertEquals(14, aiType("memo", "any", ""));
        // An MBOX result whose domain is AI_OTHERS also yields 14.
        assertEquals(14, x1("SUCCESS", "MBOX", "{domain:AI_OTHERS}").getType());
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // FAIL_NO_QUESTION maps to code 4, while FAIL_SERVER_ERROR and TIMEOUT both map to 3; only
        // the server error is checked for a ProtocolError with code 1.
        assertEquals(4, x1("FAIL_NO_QUESTION", "AI", "{}").getCode());
        ProtocolData serverError = x1("FAIL_SERVER_ERROR", "AI", "{}");
        assertEquals(3, serverError.getCode());
        assertEquals(1, ((ProtocolError) serverError.getData()).getCode());
        assertEquals(3, x1("TIMEOUT", "AI", "{}").getCode());
    }

    @Test
    public void entriesWithoutAppsKeepTheWholeResult() throws Exception {
        // The VIDEO entry has a keyword but no apps, and the APP entry has apps but no keyword.
        // The result still parses with code 0, takes its single app from the second entry, and
        // takes its keyword from the first.
        ProtocolData data = x1("SUCCESS", "MBOX", "{domain:VIDEO,data:["
                + "{domain:VIDEO,keyword:'cats'},"
                + "{domain:APP,apps:[{appName:'Player',packageName:'com.example.player'}],results:[{dataType:'video'}]}]}");

        assertNotNull(data);
        assertEquals(0, data.getCode());
        List<AppDetailInfo> apps = ((ProtocolExtra) data.getExtraData()).appDetailInfo;
        assertEquals(1, apps.size());
        assertEquals("com.example.player", apps.get(0).packageName);
        assertEquals("cats", ((ProtocolExtra) data.getExtraData()).getKeyword());
    }
}
