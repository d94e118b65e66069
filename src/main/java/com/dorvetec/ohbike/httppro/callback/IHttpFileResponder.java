/*
 * Receives a downloaded file together with its request tag and a context.
 */
package com.dorvetec.ohbike.httppro.callback;

import android.content.Context;

import java.io.File;

public interface IHttpFileResponder {
    void callback(int tag, File file, Context context);
}
