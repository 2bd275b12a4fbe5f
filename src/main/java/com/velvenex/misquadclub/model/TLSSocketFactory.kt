/*
 * Each of the five createSocket overloads forwards to the wrapped factory and passes the socket it
 * gets back through enableTLS. The two cipher-suite getters forward unchanged, so only the choice
 * of enabled protocols differs from the wrapped factory.
 */
package com.velvenex.misquadclub.model

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Hands every call on to the wrapped factory and enables TLS 1.1 and 1.2 on each socket it
 * returns, which devices up to API 19 support but leave off.
 */
class TLSSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTLS(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTLS(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTLS(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTLS(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTLS(socket: Socket): Socket {
        // A delegate that returns a plain, non-SSL Socket gets it back untouched.
        if (socket is SSLSocket) {
            // The setter replaces the whole enabled set rather than adding to it, so any other
            // protocol the socket had enabled is switched off.
            socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
        }
        return socket
    }
}
