/*
 * Callback through which a submitted payment order returns its result map.
 */
package com.belmedor.pay;

import java.util.Map;

public interface UnionOrderSubmitCallback {

    void submitCallback(Map<String, Object> result);

}
