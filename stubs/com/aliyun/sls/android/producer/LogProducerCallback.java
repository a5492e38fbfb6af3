// Replacement for the Aliyun log producer SDK (com.aliyun.sls.android.producer, not served by any
// registry): the send result callback.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
