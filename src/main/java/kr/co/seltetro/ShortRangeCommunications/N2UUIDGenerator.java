package kr.co.seltetro.ShortRangeCommunications;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes the characteristic keys of a payload's chunks from the service name, so that the
 * advertiser and the scanner of the same service name agree on them without exchanging them.
 */
public class N2UUIDGenerator {

    /**
     * The same name and index always give the same key, and each index a different one, in
     * UUID.toString() form (lower case, 36 characters).
     */
    public static String generateCharacteristicUUID(String serviceName, int index) {
        return UUID.nameUUIDFromBytes((serviceName + "/" + index).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
