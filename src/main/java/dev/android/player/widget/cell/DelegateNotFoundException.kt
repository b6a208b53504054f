/*
 * Unchecked exception whose message names the class that has no registered delegate.
 */
package dev.android.player.widget.cell

internal class DelegateNotFoundException(clazz: Class<*>) :
    RuntimeException("Have you registered the ${clazz.name} type and its delegate or binder?")
