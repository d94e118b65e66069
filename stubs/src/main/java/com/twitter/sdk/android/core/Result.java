// Stand-in for Twitter Kit's Result (sign-in not available here): the value a call returned.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
