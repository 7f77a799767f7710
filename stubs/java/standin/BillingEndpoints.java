package standin;

/** The local stand-in server's endpoints for one area (see LocalServer). */
final class BillingEndpoints {
    private BillingEndpoints() {
    }

    static void register(LocalServer server) {
    }
}
