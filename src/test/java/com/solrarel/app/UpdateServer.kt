/*
 * Acts as a JUnit rule that serves the update check from a local MockWebServer. before() builds a
 * throwaway root CA and a leaf certificate for HOST, starts the server over TLS, and writes the
 * root into a temporary JKS named by the trust properties. It then installs a proxy selector that
 * routes only HOST to the server. The dispatcher reads the response field on every request, so
 * answer() can be called before or during a test and its latest value applies to all later
 * requests.
 */
package com.solrarel.app

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.rules.ExternalResource
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore

/**
 * The update server's stand-in: okhttp's MockWebServer. The update check's fixed address stays; the
 * JVM's default ProxySelector sends app-updates.example to this server as an HTTPS tunnel, and its
 * certificate is trusted through the javax.net.ssl.trustStore properties. Both are restored after.
 */
class UpdateServer : ExternalResource() {
    val server = MockWebServer()
    /**
     * Until answer() replaces it, this is MockResponse's default: code 200 with an empty body.
     */
    private var response = MockResponse()
    private val properties = listOf("trustStore", "trustStoreType", "trustStorePassword").map { "javax.net.ssl.$it" }
    /**
     * Captured when the rule is constructed, before before() overwrites them; a null value means
     * the property was unset, and after() clears it again.
     */
    private val savedProperties = properties.associateWith { System.getProperty(it) }
    private val savedSelector = ProxySelector.getDefault()

    fun answer(code: Int, body: String = "") {
        response = MockResponse().setResponseCode(code).setBody(body)
    }

    override fun before() {
        // certificateAuthority(0) makes a CA with path length 0, so it may sign the leaf directly
        // but no intermediate.
        val root = HeldCertificate.Builder().certificateAuthority(0).build()
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(HOST).signedBy(root).build()
        // With the second argument true, the server expects a CONNECT over plain HTTP first and
        // switches to TLS afterwards.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.dispatcher = object : Dispatcher() {
            // UPGRADE_TO_SSL_AT_END makes the server begin the TLS handshake on the same socket
            // once the CONNECT reply is sent.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            // Only the CONNECT gets the tunnel reply; the request arriving inside the tunnel gets
            // the configured response.
            override fun dispatch(request: RecordedRequest) = if (request.method == "CONNECT") peek() else response
        }
        server.start()

        val trustStore = File.createTempFile("update-server", ".jks").apply { deleteOnExit() }
        val keyStore = KeyStore.getInstance("JKS")
        // load(null, null) initialises an empty keystore, and setCertificateEntry throws on a
        // keystore that was never loaded.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("root", root.certificate)
        trustStore.outputStream().use { keyStore.store(it, PASSWORD.toCharArray()) }
        // zip pairs the values with the properties in order: path to trustStore, "JKS" to
        // trustStoreType, password to trustStorePassword.
        listOf(trustStore.path, "JKS", PASSWORD).zip(properties).forEach { (value, key) -> System.setProperty(key, value) }

        ProxySelector.setDefault(object : ProxySelector() {
            // Only HOST goes through the server as an HTTP proxy; every other host connects
            // directly.
            override fun select(uri: URI) = listOf(
                if (uri.host == HOST) Proxy(Proxy.Type.HTTP, InetSocketAddress(server.hostName, server.port)) else Proxy.NO_PROXY,
            )

            // connectFailed is abstract in ProxySelector, so it must be overridden; failures are
            // ignored.
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
    }

    override fun after() {
        ProxySelector.setDefault(savedSelector)
        savedProperties.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        // The server stops only after the global proxy and trust settings are restored.
        server.shutdown()
    }

    private companion object {
        const val HOST = "app-updates.example"
        const val PASSWORD = "update-server"
    }
}
