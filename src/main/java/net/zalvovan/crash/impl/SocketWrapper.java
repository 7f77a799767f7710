package net.zalvovan.crash.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * A socket implementation that hands every call to the platform's one (by reflection, as
 * SocketImpl's methods are protected) and records the HTTP exchange on it as a network
 * breadcrumb: connect opens the record for the calling thread, the output stream reads the
 * request line (BreadcrumbOutputStream), the input stream the status line, and close reports it.
 */
class SocketWrapper extends SocketImpl {

    private final SocketImpl delegate;
    private final CrashReportComponent config;
    private final LogHandlerComponent logHandler;
    private NetworkBreadcrumb breadcrumb;

    SocketWrapper(SocketImpl delegate, CrashReportComponent config, LogHandlerComponent logHandler) {
        this.delegate = delegate;
        this.config = config;
        this.logHandler = logHandler;
    }

    private Object call(String name, Class<?>[] types, Object... args) throws IOException {
        Method method = ArgumentValidator.findMethod(SocketImpl.class, name, types);
        if (null == method) {
            throw new SocketException("No SocketImpl." + name);
        }
        try {
            Object result = method.invoke(delegate, args);
            copyState();
            return result;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    /**
     * Socket reads the descriptor, address and ports from its implementation's fields.
     */
    private void copyState() {
        for (String name : new String[]{"fd", "address", "port", "localport"}) {
            try {
                Field field = SocketImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(this, field.get(delegate));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                CrashLog.error(e.getMessage());
            }
        }
    }

    private void open(String host) {
        breadcrumb = new NetworkBreadcrumb(config, logHandler);
        breadcrumb.setProtocol("http");
        breadcrumb.setDomain(host);
        breadcrumb.setRequestTime(System.currentTimeMillis());
        BreadcrumbRegistry.getInstance().register(Thread.currentThread().getId(), breadcrumb);
    }

    @Override
    protected void create(boolean stream) throws IOException {
        call("create", new Class<?>[]{boolean.class}, stream);
    }

    @Override
    protected void connect(String host, int port) throws IOException {
        open(host);
        call("connect", new Class<?>[]{String.class, int.class}, host, port);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException {
        open(address.getHostName());
        call("connect", new Class<?>[]{InetAddress.class, int.class}, address, port);
    }

    @Override
    protected void connect(SocketAddress address, int timeout) throws IOException {
        if (address instanceof InetSocketAddress) {
            open(((InetSocketAddress) address).getHostString());
        }
        call("connect", new Class<?>[]{SocketAddress.class, int.class}, address, timeout);
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException {
        call("bind", new Class<?>[]{InetAddress.class, int.class}, host, port);
    }

    @Override
    protected void listen(int backlog) throws IOException {
        call("listen", new Class<?>[]{int.class}, backlog);
    }

    @Override
    protected void accept(SocketImpl s) throws IOException {
        call("accept", new Class<?>[]{SocketImpl.class}, s);
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new ResponseStream((InputStream) call("getInputStream", new Class<?>[0]));
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return new BreadcrumbOutputStream((OutputStream) call("getOutputStream", new Class<?>[0]));
    }

    @Override
    protected int available() throws IOException {
        return (Integer) call("available", new Class<?>[0]);
    }

    @Override
    protected void close() throws IOException {
        if (null != breadcrumb) {
            breadcrumb.report(null);
        }
        call("close", new Class<?>[0]);
    }

    @Override
    protected void sendUrgentData(int data) throws IOException {
        call("sendUrgentData", new Class<?>[]{int.class}, data);
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException {
        delegate.setOption(optID, value);
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        return delegate.getOption(optID);
    }

    /**
     * Counts the bytes that arrive and takes the code from the status line, e.g. "HTTP/1.1 404".
     */
    private class ResponseStream extends FilterInputStream {
        private boolean statusRead = false;

        ResponseStream(InputStream in) {
            super(in);
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            try {
                int read = super.read(buffer, offset, count);
                if (null != breadcrumb && read > 0) {
                    breadcrumb.addResponseVolume(read);
                    if (!statusRead) {
                        statusRead = true;
                        breadcrumb.setResponseTime(System.currentTimeMillis());
                        String[] status = new String(buffer, offset, read).split("\\s+", 3);
                        if (status.length > 1 && status[0].startsWith("HTTP/") && status[1].matches("\\d{3}")) {
                            breadcrumb.setResponseCode(Integer.parseInt(status[1]));
                        }
                    }
                }
                return read;
            } catch (IOException e) {
                if (null != breadcrumb) {
                    breadcrumb.report(e);
                }
                throw e;
            }
        }
    }
}
