// Stand-in for the WeChat open SDK (served only as an AAR that needs the WeChat app): the result
// codes that the pay-result broadcast carries.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
