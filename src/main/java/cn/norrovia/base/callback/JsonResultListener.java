/*
 * Receives JSON payloads on success, failure and progress; the constants 1, 2 and 3 are named as
 * ok, error and cancel codes.
 */
package cn.norrovia.base.callback;

import com.eclipsesource.json.JsonValue;

public interface JsonResultListener {
    int CODE_OK = 1;
    int CODE_ERROR = 2;
    int CODE_CANCEL = 3;
    void onSuccess(final JsonValue object);
    void onFailure(final JsonValue object);
    void onProgress(final JsonValue object);
}
