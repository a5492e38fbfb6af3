// Replacement for the Aliyun log producer SDK (com.aliyun.sls.android.producer, not served by any
// registry): the result codes this replacement gives, with the SDK's numbers.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK(0),
    LOG_PRODUCER_SEND_NETWORK_ERROR(4),
    LOG_PRODUCER_SEND_UNAUTHORIZED(6),
    LOG_PRODUCER_PARAMETERS_INVALID(11);

    public final int value;

    LogProducerResult(int value) {
        this.value = value;
    }

    public static LogProducerResult fromInt(int value) {
        for (LogProducerResult result : values()) {
            if (result.value == value) {
                return result;
            }
        }
        return LOG_PRODUCER_SEND_NETWORK_ERROR;
    }
}
