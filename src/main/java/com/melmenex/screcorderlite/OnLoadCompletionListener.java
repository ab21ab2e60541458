package com.melmenex.screcorderlite;

/**
 * Callback with a result flag, a maximum byte count and a thread.
 */
public interface OnLoadCompletionListener {
    public void onLoadCompletion( boolean result, long maxByte, Thread currentThread );
}
