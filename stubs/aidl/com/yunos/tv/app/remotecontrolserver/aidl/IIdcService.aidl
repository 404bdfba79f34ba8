// Stand-in for the interface of the other app com.yunos.tv.app.remotecontrolserver.
package com.yunos.tv.app.remotecontrolserver.aidl;

import com.yunos.tv.app.remotecontrolserver.aidl.IIdcModule;

interface IIdcService {
    IIdcModule createModule();
}
