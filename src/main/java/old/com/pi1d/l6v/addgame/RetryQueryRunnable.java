/*
 * Repeats the SKU query with the failed callback's silent flag, posted one second after a failure.
 */
package old.com.pi1d.l6v.addgame;

class RetryQueryRunnable implements Runnable {

    final SkuQueryCallback callback;

    RetryQueryRunnable(SkuQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.querySkuList(callback.silent);
    }
}
