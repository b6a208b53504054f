package app.tls

import javax.net.ssl.SSLSocket

import okhttp3.Protocol

/**
 * Adapts an [SSLSocket] implementation for protocol negotiation.
 */
interface TlsSocketAdapter {
  /** Returns true if this adapter supports the current platform. */
  fun isSupported(): Boolean

  /** Returns true if this adapter can adapt [sslSocket]'s implementation. */
  fun matchesSocket(sslSocket: SSLSocket): Boolean

  /** Returns the protocol selected on [sslSocket]. */
  fun getSelectedProtocol(sslSocket: SSLSocket): String?

  /**
   * Configures the provided [sslSocket] for [hostName] and
   * [supportedProtocols].
   */
  fun configureTls(
      sslSocket: SSLSocket,
      hostName: String?,
      supportedProtocols: List<Protocol>,
  )
}
