/*
 * Turns network monitoring on by replacing the process-wide socket implementation factory with a
 * wrapper. If that works, it also wraps the TLS socket factories used by HttpsURLConnection,
 * Apache's HTTP client and OkHttp in CustomSslSocketFactory. The unwrapped SSL factories are kept
 * in fields so disable() can put them back. The socket wrapper itself is only told to disable,
 * because Socket.setSocketImplFactory cannot be undone. enable() installs everything and sets the
 * enabled flag only on success.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class NetworkMonitoringComponent extends ComponentBase {

    private CrashReportComponent config = null;
    private LogHandlerComponent logHandler = null;
    private SocketImplFactoryWrapper customSocketFactory;
    private SSLSocketFactory defaultSslFactory;
    private SSLSocketFactory apacheSslFactory;

    NetworkMonitoringComponent(Context context,
                               CrashReportComponent config,
                               LogHandlerComponent logHandler) throws Exception {

        // The context and both components must be present and valid, otherwise construction fails.
        if (null == context || !ArgumentValidator.isValid(config) || !ArgumentValidator.isValid(logHandler)) {
            throw new Exception("Invalid construct arguments.");
        }

        this.context = context;
        this.config = config;
        this.logHandler = logHandler;
    }

    @Override
    public void enable() {
        try {
            // Calling enable() on an enabled component logs an error and disables it, so a second
            // call leaves monitoring off.
            if(isEnabled()) {
                CrashLog.error("Exception occurred during " + NetworkMonitoringComponent.class.getSimpleName() + " initializing. Exception Message : Already enabled component.");
                disable();
                return;
            }

            installSocketFactory();

            enabled.set(true);
            CrashLog.info(NetworkMonitoringComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
        } catch (Exception exception) {
            CrashLog.error("Exception occurred during " + NetworkMonitoringComponent.class.getSimpleName() + " initializing. Exception Message : " + exception.getMessage());
            disable();
        }
    }

    @Override
    public void disable() {
        // Because enable() sets the flag only after installing succeeds, a disable() call from
        // enable's catch block returns here.
        if (!enabled.get()) {
            return;
        }

        if(null != this.customSocketFactory){
            this.customSocketFactory.disable();
        }

        // defaultSslFactory is non-null only after installSslFactories has run. The Apache, OkHttp
        // and HttpsURLConnection factories are then restored to the saved originals.
        if(this.defaultSslFactory != null) {
            setApacheSslFactory(this.apacheSslFactory);
            setOkHttpSslFactory(this.defaultSslFactory);
            HttpsURLConnection.setDefaultSSLSocketFactory(this.defaultSslFactory);
        }

        enabled.set(false);
    }

    /**
     * Finds, by type, the javax SSLSocketFactory field inside Apache's default factory and reads
     * it. Returns null if access is refused.
     */
    private SSLSocketFactory getApacheSslFactory() {
        org.apache.http.conn.ssl.SSLSocketFactory apacheFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        Field factoryField = ArgumentValidator.findField(org.apache.http.conn.ssl.SSLSocketFactory.class, SSLSocketFactory.class);

        try {
            return (SSLSocketFactory) factoryField.get(apacheFactory);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private void setApacheSslFactory(SSLSocketFactory factory) {

        if(null == factory) {
            return;
        }

        org.apache.http.conn.ssl.SSLSocketFactory apacheFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        Field factoryField = ArgumentValidator.findField(org.apache.http.conn.ssl.SSLSocketFactory.class, SSLSocketFactory.class);

        try {
            factoryField.set(apacheFactory, factory);
        } catch (IllegalAccessException e) {
            CrashLog.error(e.getMessage());
        }
    }

    /**
     * Builds a fresh TLS context with default key managers, trust managers and randomness. If that
     * fails, it falls back to the current HttpsURLConnection default. The unwrapped factory is
     * saved for disable(), and the wrapper becomes the new default.
     */
    private void installSslFactories() {

        SSLSocketFactory factory = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);

            factory = context.getSocketFactory();
        } catch (KeyManagementException e) {
            CrashLog.error(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            CrashLog.error(e.getMessage());
        }

        CustomSslSocketFactory customSocketFactory;
        if (null == factory) {
            this.defaultSslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            customSocketFactory = new CustomSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        } else {
            this.defaultSslFactory = factory;
            customSocketFactory = new CustomSslSocketFactory(factory);
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(customSocketFactory);

        // Apache's original factory is saved before it is replaced so disable() can restore it. A
        // null result leaves Apache untouched.
        SSLSocketFactory apacheFactory = getApacheSslFactory();
        this.apacheSslFactory = apacheFactory;
        if(null != apacheFactory) {
            setApacheSslFactory(new CustomSslSocketFactory(apacheFactory));
        }

        setOkHttpSslFactory(customSocketFactory);
        SslHelper.install();
    }

    /**
     * Reads Socket's static SocketImplFactory field; the null receiver selects the static value.
     * If a factory is already set, it is wrapped. Otherwise a throwaway Socket reveals the
     * concrete SocketImpl class, and that class is wrapped. The wrapper is installed only when it
     * reports itself available, and the SSL factories are wrapped only in that case.
     */
    private void installSocketFactory() {

        SocketImplFactory factory = (SocketImplFactory) ArgumentValidator.readField(
                ArgumentValidator.findField(Socket.class, SocketImplFactory.class),
                null
        );

        // whether the custom socket factory was installed
        boolean ok = false;
        if (null != factory) {
            try {
                this.customSocketFactory = new SocketImplFactoryWrapper(config, logHandler, factory);
                boolean available = this.customSocketFactory.isAvailable();
                if (available) {
                    /**
                     * SocketImplFactory가 설정 되어 있지 않더라도, 한번 set 해버리면 이후 set 을 할 수 없다.
                     */
                    Socket.setSocketImplFactory(this.customSocketFactory);
                }
                // If the wrapper constructor or setSocketImplFactory throws, the empty catch
                // leaves ok false, so no SSL factories are replaced.
                ok = available;
            } catch (Exception exception) {
            }
        } else {
            // read the concrete SocketImpl type through a throwaway socket instance
            Field siField = ArgumentValidator.findField(Socket.class, SocketImpl.class);
            Object si = ArgumentValidator.readField(siField, new Socket());
            if (null != si) {
                try {
                    // generates socket factory dynamically thru the reflected SocketImpl class
                    this.customSocketFactory = new SocketImplFactoryWrapper(config, logHandler, si.getClass());
                    boolean available = this.customSocketFactory.isAvailable();
                    if (available) {
                        Socket.setSocketImplFactory(this.customSocketFactory);
                    }
                    ok = available;
                } catch (Exception exception) {
                }
            }
        }

        if (ok) {
            installSslFactories();
        } else {
            CrashLog.error("Error to make " + "CustomSocketFactory");
        }
    }

    /**
     * Looks up the older com.squareup.okhttp client class, creates an instance, and writes the
     * factory into its defaultSslSocketFactory field through reflection. A missing class or field,
     * or an access or instantiation failure, is logged and ignored. A null factory does nothing.
     */
    private void setOkHttpSslFactory(SSLSocketFactory sslSocketFactory) {

        if(null == sslSocketFactory) {
            return;
        }

        Class<?> okHttpClient;
        try {
            okHttpClient = Class.forName("com.squareup.okhttp.OkHttpClient");
            if(null != okHttpClient) {
                Field factoryField = okHttpClient.getDeclaredField("defaultSslSocketFactory");
                factoryField.setAccessible(true);
                Object clientInstance = okHttpClient.newInstance();
                factoryField.set(clientInstance, sslSocketFactory);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InstantiationException | NoClassDefFoundError exception) {
            CrashLog.error(exception.getMessage());
        }
    }
}
