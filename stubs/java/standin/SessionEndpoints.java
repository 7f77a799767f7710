package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class SessionEndpoints {
    private SessionEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
