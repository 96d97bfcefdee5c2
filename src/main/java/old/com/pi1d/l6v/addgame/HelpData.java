package old.com.pi1d.l6v.addgame;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAQ entries HelpActivity lists: string resources help_question1, help_answer1, help_question2, ...
 * read in order until a question is missing. Title = question, url = answer, enabled = expanded.
 */
public class HelpData {
    private static HelpData instance;
    public final List<ConfigEntry> items = new ArrayList<>();

    public static synchronized HelpData getInstance(Context context) {
        if (instance == null) {
            instance = new HelpData();
        }
        return instance;
    }

    public void loadData(Context context) {
        items.clear();
        String pkg = context.getPackageName();
        for (int i = 1; ; i++) {
            int q = context.getResources().getIdentifier("help_question" + i, "string", pkg);
            int a = context.getResources().getIdentifier("help_answer" + i, "string", pkg);
            if (q == 0 || a == 0) {
                break;
            }
            ConfigEntry entry = new ConfigEntry();
            entry.setTitle(context.getString(q));
            entry.setUrl(context.getString(a));
            items.add(entry);
        }
    }
}
