package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class SdkEndpoints {
    private SdkEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
