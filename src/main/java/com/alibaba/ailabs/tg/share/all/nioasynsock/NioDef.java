package com.alibaba.ailabs.tg.share.all.nioasynsock;

//Definitions shared by the NIO devices and the selector thread.
class NioDef {
    /**
     * The outcome of one finished request. Send/recv: data1 = the request's buffer (UDP: data2 =
     * the address). Accept: data1 = the new NioTcpDev, or null on failure.
     */
    static class NioOpRet {
        Object data1;
        Object data2;
        private boolean mOpRet;

        void setOpResult(boolean bSucc) { mOpRet = bSucc; }
        boolean getOpResult() { return mOpRet; }
    }

    /**
     * Told of each finished request of a device, on the main looper.
     */
    interface INioOpListener {
        void onNioOpFinished(int nOp, NioOpRet nor);
    }
}
