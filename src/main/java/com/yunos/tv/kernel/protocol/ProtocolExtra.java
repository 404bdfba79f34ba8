/*
 * Bundles the source JSON of a result with its parsed parts: NLG, NLU and DM sections, keywords,
 * target URLs, a DA session id, app details and an untyped payload. All of these are public fields
 * that callers set directly.
 */
package com.yunos.tv.kernel.protocol;

import com.yunos.tv.kernel.model.AppDetailInfo;

import java.util.List;

import org.json.JSONObject;

public class ProtocolExtra{
    public JSONObject srcJson;
    public JSONObject nlgResultJSON;
    public JSONObject nluResultJSON;
    public JSONObject dmResultJson;
    public List<String> keywords;
    public Object data;
    public List<String> toUrls;
    public String daSessionId;
    public List<AppDetailInfo> appDetailInfo;


    public ProtocolExtra(JSONObject json){
        this.srcJson = json;
    }

    /**
     * Unchecked cast to the caller's type; a mismatch surfaces as ClassCastException where the
     * result is assigned.
     */
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
    
    
    /**
     * Returns the first keyword, or null if there is none.
     */
    public String getKeyword(){
        if(keywords != null && keywords.size() > 0)
            return keywords.get(0);
        else
            return null;
    }

    /**
     * Prints only the NLG, NLU and DM JSON and the URL list, each as an empty value when null; the
     * source JSON, keywords, payload, DA session id and app details are left out.
     */
    @Override
    public String toString() {
        return "ProtocolExtra{" +
                ", nlgResultJSON=" + (nlgResultJSON != null ? nlgResultJSON.toString() :"") +
                ", nluResultJSON=" + (nluResultJSON != null ? nluResultJSON.toString() :"") +
                ", dmResultJson=" + (dmResultJson != null ? dmResultJson.toString() :"") +
                ", toUrls=" + (toUrls != null ? toUrls.toString() :"") +
                '}';
    }

}
