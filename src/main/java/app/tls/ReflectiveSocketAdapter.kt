package app.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class ReflectiveSocketAdapter(
    sslSocketClass: Class<in SSLSocket>,
    sslSocketFactoryClass: Class<in SSLSocketFactory>,
    paramsClass: Class<*>,
) : BaseSocketAdapter(
  sslSocketClass
)
