package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the visit log of the main screen: the first visit time, the last one and the count.
 */
public class VisitRecorder {
    private static final VisitRecorder instance = new VisitRecorder();

    public static VisitRecorder getInstance() {
        return instance;
    }

    public synchronized void initRecord(Context context) {
        SharedPreferences sp = context.getSharedPreferences("visit_record", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains("first_visit")) {
            editor.putLong("first_visit", now);
        }
        editor.putLong("last_visit", now).putInt("visit_count", sp.getInt("visit_count", 0) + 1).apply();
    }
}
