package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class CrashEndpoints {
    private CrashEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
