/*
 * Adapts SSL sockets by handing sslSocketClass to OkHttp's Android socket adapter and inheriting
 * all of its behaviour.
 */
package app.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import okhttp3.internal.platform.android.AndroidSocketAdapter as BaseSocketAdapter

class ReflectiveSocketAdapter(
    sslSocketClass: Class<in SSLSocket>,
    sslSocketFactoryClass: Class<in SSLSocketFactory>,
    paramsClass: Class<*>,
) : BaseSocketAdapter(
  sslSocketClass
)
