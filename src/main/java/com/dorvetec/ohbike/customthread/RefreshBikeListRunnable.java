package com.dorvetec.ohbike.customthread;

import com.dorvetec.ohbike.customthread.delegate.IRefreshBikeListThreadCallback;

/**
 * Waits a moment after a camera move, then asks for a bike list refresh, unless a newer move set
 * isStop in the meantime.
 */
public class RefreshBikeListRunnable implements Runnable
{
    private static final long WAIT_MILLIS = 500;

    public volatile boolean isStop = false;
    private IRefreshBikeListThreadCallback mCallback;

    public RefreshBikeListRunnable(IRefreshBikeListThreadCallback callback)
    {
        mCallback = callback;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(WAIT_MILLIS);
        } catch (InterruptedException e)
        {
            return;
        }
        if(!isStop)
        {
            mCallback.refreshOver();
        }
    }
}
