/*
 * Keeps two first-use markers in the "statistic_flag" store through SpUtil and caches them in
 * static fields for the life of the process. isFirstAdd is true only while "first_add" is still
 * true and a first-in time exists. Its result is cached after the first read, so a later
 * clearFirstAdd changes storage but not the cached value.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;

public class StatisticFlag {

     protected static Boolean firstAdd;
     protected static Boolean firstIn;

     public static void recordFirstIn(Context context) {
          SpUtil.put(context, "statistic_flag", "first_in_time", System.currentTimeMillis());
          firstIn = true;
     }

     public static boolean isFirstAdd(Context context) {
          if (firstAdd != null) {
               return firstAdd;
          }
          // A missing "first_add" key defaults to true, so the result depends on whether
          // recordFirstIn has stored a time.
          firstAdd = SpUtil.get(context, "statistic_flag", "first_add", true) && hasFirstIn(context);
          return firstAdd;
     }

     public static boolean hasFirstIn(Context context) {
          if (firstIn != null ) {
               return firstIn;
          }
          // A stored time of 0, or no stored time, means recordFirstIn has not run.
          firstIn = SpUtil.get(context, "statistic_flag", "first_in_time", 0L) != 0;
          return firstIn;
     }

     public static void recordFirstAddStart(Context context) {
          // The start time is written only while the cached first-add state is true.
          if (isFirstAdd(context)) {
               SpUtil.put(context, "statistic_flag", "first_add_start_time", System.currentTimeMillis());
          }
     }


     public static void clearFirstAdd(Context context) {
          SpUtil.put(context, "statistic_flag", "first_add", false);
     }


}
