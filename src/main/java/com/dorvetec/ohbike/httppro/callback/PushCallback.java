/*
 * Callback for push results: a token on success, or custom data.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface PushCallback {
    void onPushGetTokenSuccess(String token);

    void onPushCustomSuccess(String data);
}
