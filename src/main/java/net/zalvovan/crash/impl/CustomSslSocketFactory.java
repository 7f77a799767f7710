package net.zalvovan.crash.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL socket factory that makes its sockets with the given one and marks the exchange that the
 * calling thread has open (see SocketWrapper) as https to the named host. The request inside the
 * TLS stream is not read.
 */
class CustomSslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    CustomSslSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    private Socket mark(Socket socket, String host) {
        NetworkBreadcrumb breadcrumb = BreadcrumbRegistry.getInstance().find(Thread.currentThread().getId());
        if (null != breadcrumb) {
            breadcrumb.setProtocol("https");
            breadcrumb.setDomain(host);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return mark(delegate.createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return mark(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return mark(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mark(delegate.createSocket(host, port), host.getHostName());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return mark(delegate.createSocket(address, port, localAddress, localPort), address.getHostName());
    }
}
