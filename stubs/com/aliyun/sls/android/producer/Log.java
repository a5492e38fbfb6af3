// Replacement for the Aliyun log producer SDK (com.aliyun.sls.android.producer, not served by any
// registry): one log entry, its contents as key/value strings.
package com.aliyun.sls.android.producer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Log {
    final Map<String, String> contents = new LinkedHashMap<>();

    /** Each top-level key becomes one content; objects and arrays are kept as their JSON text. */
    public void putContent(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            contents.put(key, String.valueOf(json.opt(key)));
        }
    }
}
