/*
 * Receives a lock result as a reported id and its code.
 */
package com.dorvetec.ohbike.staticinfo.Delegate;

public interface IBluetoothOperationCallback
{
    void OnBlueToothOperationCallback(int protocolId, int code);
}
