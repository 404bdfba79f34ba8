/*
 * Lifecycle and listener contract for a remote server, plus inherited send methods.
 */
package com.yunos.tv.alitvasr.remoteserver;

public interface IRemoteAsrServer extends IVCServerDataSendListener{
	public void setVCServerDataReceiveListener(IVCServerDataReceiveListener cb);
	public void start();
	public void stop();
	public int getModuleId();
}
