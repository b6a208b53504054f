/*
 * MsgProxy is the single entry through which a message code and its payload reach a MsgCallback.
 */
package com.norletix.audioedit;

interface MsgProxy {
    void onMsg(int what, Object object);
}
