package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class AnalyticsEndpoints {
    private AnalyticsEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
