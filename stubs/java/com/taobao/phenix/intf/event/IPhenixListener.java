/* Stand-in for the image library's (com.taobao.phenix) event listener. */
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T> {
    boolean onHappen(T event);
}
