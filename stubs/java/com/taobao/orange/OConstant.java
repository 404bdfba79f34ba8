/* Stand-in for the remote-config client's constants (com.taobao.orange): the values the app names. */
package com.taobao.orange;

public class OConstant {
    public enum ENV { ONLINE }

    public enum UPDMODE { O_ALL }
}
