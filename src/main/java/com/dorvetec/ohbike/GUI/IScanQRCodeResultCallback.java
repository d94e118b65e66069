/*
 * Receives the text that the QR scan view decoded from a camera frame.
 */
package com.dorvetec.ohbike.GUI;

public interface IScanQRCodeResultCallback
{
    void OnScanResultCallbak(String content);
}
