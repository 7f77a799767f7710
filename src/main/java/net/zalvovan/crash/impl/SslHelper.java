package net.zalvovan.crash.impl;

import java.lang.reflect.Field;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Puts a CustomSslSocketFactory in place of the platform's default SSL socket factory, the one
 * SSLSocketFactory.getDefault() gives to clients that build none of their own.
 */
class SslHelper {

    static void install() {
        SocketFactory current = SSLSocketFactory.getDefault();
        if (current instanceof CustomSslSocketFactory) {
            return;
        }
        // getDefault() keeps the factory it made in a static field of its own type.
        Field factoryField = ArgumentValidator.findField(SSLSocketFactory.class, SSLSocketFactory.class);
        if (null == factoryField) {
            return;
        }
        try {
            factoryField.set(null, new CustomSslSocketFactory((SSLSocketFactory) current));
        } catch (IllegalAccessException e) {
            CrashLog.error(e.getMessage());
        }
    }
}
