/*
 * MsgCallback builds a Proxy at construction that forwards onMsg to the subclass's handleMsg.
 * getProxy hands that proxy out, for example to native registration. releaseProxy drops only the
 * callback's own reference, while the Proxy still holds its host.
 */
package com.norletix.audioedit;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

abstract class MsgCallback {
    /**
     * The field is not final so releaseProxy can clear it.
     */
    private MsgProxy mProxy;

    public MsgCallback() {
        super();
        mProxy = new Proxy(this);
    }

    public abstract void handleMsg(int what, Object object);

    public Object getProxy() {
        return mProxy;
    }

    public void releaseProxy() {
        this.mProxy = null;
    }

    @Keep
    public static final class Proxy implements MsgProxy {
        /**
         * This is a strong reference, so a proxy kept elsewhere keeps its host reachable.
         */
        final private MsgCallback mHost;

        private Proxy(@NonNull MsgCallback host) {
            super();
            mHost = host;
        }

        @Override
        public void onMsg(int what, Object object) {
            mHost.handleMsg(what, object);
        }
    }
}
