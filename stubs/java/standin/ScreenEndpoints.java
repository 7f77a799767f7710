package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class ScreenEndpoints {
    private ScreenEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
