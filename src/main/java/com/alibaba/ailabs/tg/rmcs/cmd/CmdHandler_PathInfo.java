/*
 * Answers a path-info request by probing the requested path with java.io.File and sending back
 * whether it exists, its type, size, permissions and path forms. These attributes are filled only
 * when the path string is valid and the file exists. The three string fields are then normalised
 * so that none is sent unset.
 */
package com.alibaba.ailabs.tg.rmcs.cmd;

import android.content.Context;

import com.alibaba.ailabs.tg.idc.packet.IdcPacket_CmdReqBase;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PathInfo_Req;
import com.alibaba.ailabs.tg.idc.packet.IdcPacket_Cmd_PathInfo_Resp;
import com.alibaba.ailabs.tg.share.all.utils.LogEx;
import com.alibaba.ailabs.tg.share.all.utils.StrUtil;

import java.io.File;
import java.io.IOException;

public class CmdHandler_PathInfo extends CmdHandlerBase {
    private String tag() {
        return LogEx.tag(this);
    }

    public CmdHandler_PathInfo(Context context, int cid) {
        super(context, cid);
    }

    @Override
    public void execute(IdcPacket_CmdReqBase reqBase) {
        super.execute(reqBase);
        IdcPacket_Cmd_PathInfo_Req req = (IdcPacket_Cmd_PathInfo_Req) reqBase;
        IdcPacket_Cmd_PathInfo_Resp resp = new IdcPacket_Cmd_PathInfo_Resp();

        resp.mPath = req.mPath;
        if(StrUtil.isValidStr(req.mPath)){
            File localFile =new File(req.mPath);
            resp.exists = localFile.exists();
            if(resp.exists){
                resp.isDirectory = localFile.isDirectory();
                resp.isFile = localFile.isFile();

                // Length is read only for regular files, because File.length is unspecified for
                // directories.
                if(resp.isFile){
                    resp.length = localFile.length();
                }

                resp.canExecute = localFile.canExecute();
                resp.canRead = localFile.canRead();
                resp.canWrite = localFile.canWrite();

                resp.parent = localFile.getParent();
                resp.isAbsolute = localFile.isAbsolute();
                resp.absolutePath = localFile.getAbsolutePath();

                // getCanonicalPath can fail with an IOException, which leaves canonicalPath unset;
                // the check below then blanks it.
                try {
                    resp.canonicalPath = localFile.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        // These checks run for every request, including invalid or missing paths, so the reply
        // always carries empty strings instead of unset path fields.
        if(!StrUtil.isValidStr(resp.canonicalPath)){
            resp.canonicalPath="";
        }

        if(!StrUtil.isValidStr(resp.parent)){
            resp.parent="";
        }

        if(!StrUtil.isValidStr(resp.absolutePath)){
            resp.absolutePath="";
        }

        sendResp(resp);
    }
}
