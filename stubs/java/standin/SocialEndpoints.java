package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class SocialEndpoints {
    private SocialEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
