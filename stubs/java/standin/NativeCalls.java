package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the native game's side: the stand-in native libraries (stubs/native) record here
 * each call the Java code makes into them, with its arguments, and print it.
 */
public final class NativeCalls {
    public static final class Call {
        public final String name;
        public final String args;

        Call(String name, String args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + "(" + args + ")";
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private NativeCalls() {
    }

    public static synchronized void record(String name, String args) {
        Call call = new Call(name, args);
        calls.add(call);
        System.out.println("native: " + call);
    }

    /** Every call recorded so far, oldest first. */
    public static synchronized List<Call> all() {
        return new ArrayList<>(calls);
    }

    /** The newest call of that name, or null. */
    public static synchronized Call last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
