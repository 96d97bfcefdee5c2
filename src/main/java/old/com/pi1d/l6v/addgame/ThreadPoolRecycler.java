/*
 * Holds lazily created, process-wide thread pools for I/O, computation and statistics work, plus a
 * main-looper Handler for posting work back to the UI thread. Each getter creates its pool on
 * first call under the class lock and returns the same instance afterwards. Each getter also
 * records a weak reference to its pool under a fixed key. The executeIo and executeComputation
 * helpers wrap tasks so they run at background thread priority. All three pools use DiscardPolicy,
 * so a rejected task is dropped silently instead of throwing.
 */
package old.com.pi1d.l6v.addgame;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolRecycler {
    /**
     * Written only by the three getters, under the keys "io", "computation" and "statistic".
     */
    private static Map<String, WeakReference<ThreadPoolExecutor>> executorRefs = new HashMap<>();
    private static ThreadPoolExecutor ioExecutor;
    private static ThreadPoolExecutor computationExecutor;
    private static ThreadPoolExecutor statisticExecutor;
    /**
     * Created at class load and bound to the main looper, so postDelayed and runOnMainThread run
     * tasks on the main thread from any calling thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 拒绝策略允许丢弃掉，不允许抛异常退出
     */
    public static ThreadPoolExecutor getIoExecutor() {
        // Locking on the class object makes first-time creation happen once even when threads
        // race; the static field is read only inside the lock.
        synchronized (ThreadPoolRecycler.class) {
            if (ioExecutor == null) {
                int processors = Runtime.getRuntime().availableProcessors();
                // For example, 4 processors gives 8 core threads and a maximum of 16. Idle threads
                // above the core count end after the 5-second keep-alive.
                int threadSize = 2 * processors;
                int maxThreadSize = 2 * threadSize;
                Log.d("ThreadPool",
                        "....." +
                                "processors." + processors +
                                " core." + threadSize +
                                " max." + maxThreadSize +
                                " queue." + Integer.MAX_VALUE);
                ioExecutor = new ThreadPoolExecutor(threadSize, maxThreadSize,
                        5, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<>(Integer.MAX_VALUE),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.DiscardPolicy());
                executorRefs.put("io", new WeakReference<>(ioExecutor));
            }
            return ioExecutor;
        }
    }

    public static void executeStatistic(Runnable task) {
        // The statistics pool has a single worker, so statistic tasks run one at a time in
        // submission order.
        getStatisticExecutor().execute(task);
    }

    /**
     * 与主线程交换时，需要考虑生命周期等问题，最好以 interface callback 方式回调
     */
    public static void postDelayed(Runnable task, long delay) {
        // The delay is in milliseconds, as Handler.postDelayed takes it.
        mainHandler.postDelayed(task, delay);
    }

    public static ThreadPoolExecutor getComputationExecutor() {
        synchronized (ThreadPoolRecycler.class) {
            if (computationExecutor == null) {
                // 密集计算（computationExecutor）：
                // 核心线程数 = 最大线程数 = CPU核心数（如 Runtime.getRuntime().availableProcessors()）。
                // 队列：LinkedBlockingDeque（无界队列）。
                int processors = Runtime.getRuntime().availableProcessors();
                Log.d("ThreadPool",
                        "....." +
                                "processors." + processors +
                                " core." + processors +
                                " max." + processors +
                                " queue." + Integer.MAX_VALUE);
                // Core and maximum are both the processor count, so the pool runs at most one
                // thread per processor and queues the rest.
                computationExecutor = new ThreadPoolExecutor(processors, processors,
                        5, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<>(Integer.MAX_VALUE),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.DiscardPolicy());
                executorRefs.put("computation", new WeakReference<>(computationExecutor));
            }
            return computationExecutor;
        }
    }

    private static ThreadPoolExecutor getStatisticExecutor() {
        synchronized (ThreadPoolRecycler.class) {
            if (statisticExecutor == null) {
                // One thread with an unbounded LinkedBlockingQueue, so tasks wait behind each
                // other on that single thread.
                statisticExecutor = new ThreadPoolExecutor(1, 1,
                        0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                // r is the pool's own worker runnable, so the whole task loop of
                                // this thread runs at background priority. An Exception escaping
                                // it is logged and rethrown wrapped in RuntimeException, which
                                // ends this thread.
                                return new Thread("StatisticWorker") {
                                    @Override
                                    public void run() {
                                        //设置为后台线程
                                        final Runnable task = r;
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        try {
                                            task.run();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e("ThreadPool", "ThreadPoolRecycler/StatisticWorker run:" +
                                                    e.toString());
                                            throw new RuntimeException(e);
                                        }
                                    }
                                };
                            }
                        },
                        new ThreadPoolExecutor.DiscardPolicy());
                executorRefs.put("statistic", new WeakReference<>(statisticExecutor));
            }
            return statisticExecutor;
        }
    }

    /**
     * 密集计算 线程池
     */
    public static void executeComputation(Runnable task) {
        // The wrapper sets background priority on whichever pool thread picks up the task, just
        // before running it; the priority stays set on that thread afterwards.
        getComputationExecutor().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
            }
        });
    }

    /**
     * io 线程池
     */
    public static void executeIo(Runnable task) {
        getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
            }
        });
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always queues the runnable on the main looper, so it runs later even when the caller is
        // already on the main thread.
        mainHandler.post(runnable);
    }
}
