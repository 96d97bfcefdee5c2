/*
 * Measures how long a numbered page stayed open and reports it in whole seconds. markStart stores
 * a start time per page in a shared static map. reportDuration later uploads the rounded duration
 * for pages 1 to 5 when the calling thread's queue next goes idle.
 */
package old.com.pi1d.l6v.addgame;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.HashMap;
import java.util.Map;

public class PageTimer {
	private static Map<Integer,Long> startTimes = new HashMap<>();
	public static void markStart(int page){
		startTimes.put(page,System.currentTimeMillis());
	}
	public static void reportDuration(final Context context,final int page){
		try{
			Long start = startTimes.get(page);
			if(start == null){
				return;
			}
			long end=System.currentTimeMillis();
			// For example, 1499 ms gives 1.499, which rounds to 1 and is reported; 499 ms rounds
			// to 0 and nothing is sent.
			double duration = ((double) (end - start)*1.0/1000);
			final long d= Math.abs(Math.round(duration));

			if(d > 0 ){
				// Needs a Looper on the calling thread; queueIdle returns false, so the handler
				// runs once and is removed.
				Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
					@Override
					public boolean queueIdle() {
						String name="";
						int code=0;
						switch (page){
							case 1:name="主界面";code=1;break;
							case 2:name="VIP购买";code=2;break;
							case 3:name="个人中心";code=3;break;
							case 4:name="签到中心";code=4;break;
							case 5:name="资讯界面";code=5;break;
						}
						if(code == 0 ){
							return false;
						}
						StatisticsBuilder.create().newBean().withDescription(name).withPriKey1(90000).withPriKey2(code).withLongKey1(d).uploadImmediate(context);
						return false;
					}
				});
			}
		}catch (Throwable throwable){
			throwable.printStackTrace();
		}
	}
}
