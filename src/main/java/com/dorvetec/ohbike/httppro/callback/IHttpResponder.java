/*
 * Receives either a request's text reply or its error text, with its tag.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface IHttpResponder {
    void loadError(int tag, String error);

    void callback(int tag, String data);
}
