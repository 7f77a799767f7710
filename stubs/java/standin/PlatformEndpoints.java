package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class PlatformEndpoints {
    private PlatformEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
