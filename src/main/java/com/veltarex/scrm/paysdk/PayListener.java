/*
 * Receives the outcome of a POS payment started by PaySDK: a map of returned values on success, or
 * a message on failure.
 */
package com.veltarex.scrm.paysdk;

import java.util.Map;

public interface PayListener {
    void onSuccess(Map<String, Object> rspParams);

    void onFail(String errMsg);
}
