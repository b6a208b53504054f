/*
 * Component lets a module expose a Proxy that reports its native handle and destroys it.
 */
package com.norletix.audioedit;

public interface Component {
    Proxy getComponent();

    abstract class Proxy {
        public abstract void destroy();

        public abstract long getHandle();
    }
}
