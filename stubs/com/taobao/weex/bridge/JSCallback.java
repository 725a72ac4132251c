// Stand-in for the Weex SDK's JSCallback, which is not served: the app's Weex module hands one in,
// and the library reports each result through invoke.
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);
}
