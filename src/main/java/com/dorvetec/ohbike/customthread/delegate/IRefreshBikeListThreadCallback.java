package com.dorvetec.ohbike.customthread.delegate;

/**
 * Called on the runnable's own thread once the camera has rested long enough to refresh the bike list.
 */
public interface IRefreshBikeListThreadCallback
{
    void refreshOver();
}
