/*
 * Sends an NLU result to the TV box display and speaks its text. The constructor sets priority 1
 * and reads "tvboxResult", "resultType" and the result's "domain" from the payload. deal skips the
 * command when the base deal asks to drop it, or when a VIDEO result arrives on a device with no
 * video app. Otherwise it maps the result type to a display domain and passes the result to
 * DisplayBridge. Last, it sends the reply's voice text and the "spoken" text to the gateway for
 * synthesis.
 */
package com.alibaba.ailabs.genisdk.data.command;

import com.alibaba.ailabs.genisdk.adapter.VideoContentAdapter;
import com.alibaba.ailabs.genisdk.bridge.DisplayBridge;
import com.alibaba.ailabs.genisdk.bridge.GatewayBridge;
import com.alibaba.ailabs.genisdk.data.event.GatewayEvent;
import com.alibaba.ailabs.genisdk.data.event.TextSynthesizeEventParams;
import com.alibaba.ailabs.genisdk.utils.LogUtils;
import com.alibaba.ailabs.genisdk.utils.StringUtil;
import com.alibaba.fastjson.JSONObject;

public class TvboxSendCommand extends BaseCommand {
    private JSONObject tvboxResult;
    private String resultType;
    private String domain;

    public TvboxSendCommand(JSONObject obj) {
        super(obj);
        try {
            priority = 1;
            resultType = obj.getString(CommandAttr.payload.name());
            JSONObject payload = obj.getJSONObject(CommandAttr.payload.name());
            tvboxResult = payload.getJSONObject("tvboxResult");
            resultType = payload.getString("resultType");
            domain = tvboxResult.getString("domain");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Received command is not json format!");
        }
    }

    @Override
    public boolean deal(int hal_state) {
        boolean needDropCommand = super.deal(hal_state);
        if (needDropCommand) {
            LogUtils.d("no need deal further!", AudioPauseCommand.class);
        } else if (domain != null &&
                domain.equals("VIDEO") &&
                !(new VideoContentAdapter().isPackageExist())) {
            //如果设备中没有安装视频应用，则不需要发送给盒子客户端
        } else {
            //根据结果类型设置指令标记后发送给盒子
            String domainUsed = "";
            // Example: "operation" gives "AI", "directive" gives "MBOX" and "message" gives
            // "AI_MESSAGE". Any other type leaves domainUsed as the empty string.
            if (resultType.equals("operation")){
                domainUsed = "AI";
            } else if(resultType.equals("directive")){
                domainUsed = "MBOX";
            }else if(resultType.equals("message")){
                domainUsed = "AI_MESSAGE";
            }
            // The whole tvboxResult is sent as one JSON string, tagged with domainUsed.
            DisplayBridge.getInstance().sendNluResult(tvboxResult.toJSONString(), domainUsed);

            //将服务端的语音合成指令发送到语音网关
            JSONObject reply = tvboxResult.getJSONObject("reply");
            if (reply != null) {
                String voiceReply = reply.getString("voiceReply");
                // doTextSync ignores empty text, so a reply without voiceReply sends nothing here.
                doTextSync(voiceReply);
            }
            String spoken = tvboxResult.getString("spoken");
            // "spoken" is synthesized separately, so a result that holds both voiceReply and
            // spoken sends two synthesis events, voiceReply first.
            doTextSync(spoken);
        }
        return true;
    }

    /**
     * Wraps the text in a synthesis event tagged with this command's request id and sends it to
     * the gateway. Text that StringUtil.isEmpty reports as empty is only logged.
     */
    private void doTextSync(String textTobeSynt) {
        if (StringUtil.isEmpty(textTobeSynt)) {
            LogUtils.w("text is null, no need to do text sync!");
        } else {
            TextSynthesizeEventParams params = new TextSynthesizeEventParams();
            params.setInputText(textTobeSynt);
            GatewayEvent event = new GatewayEvent(params, getRequestId());
            GatewayBridge.getInstance().sendSysTextFrame(event);
        }
    }
}
