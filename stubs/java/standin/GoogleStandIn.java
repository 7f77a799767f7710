package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the Google services behind the Play services stand-ins (com.google.android.gms): the
 * Google account signed in on the device (none until a test signs one in), the people it can see,
 * and what Play Games keeps for it (scores, achievement steps, event counts).
 */
public final class GoogleStandIn {
    /** A Google account or person: ID, display name and image URL. */
    public static final class Person {
        public final String id;
        public final String name;
        public final String imageUrl;

        public Person(String id, String name, String imageUrl) {
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
        }
    }

    /** The account signed in, or null. */
    public static volatile Person account;
    /** The people the signed-in account can see. */
    public static final List<Person> people = new ArrayList<>();
    /** Play Games: best score per leaderboard, steps per achievement (-1: unlocked), count per event. */
    public static final Map<String, Long> scores = new LinkedHashMap<>();
    public static final Map<String, Integer> achievements = new LinkedHashMap<>();
    public static final Map<String, Long> events = new LinkedHashMap<>();

    private static final Handler main = new Handler(Looper.getMainLooper());

    private GoogleStandIn() {
    }

    public static synchronized void reset() {
        account = null;
        people.clear();
        scores.clear();
        achievements.clear();
        events.clear();
    }

    /** Runs on the main thread later, as Play services' callbacks do. */
    public static void later(Runnable r) {
        main.post(r);
    }
}
