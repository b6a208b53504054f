package provider

import providerimpl.AppProviderImpl

/** The app's provider of shared screens (policy pages). */
object AppProvider {
    private val impl = AppProviderImpl()

    fun get(): Any = impl
}
