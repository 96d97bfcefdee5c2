/*
 * Background thread started by MSG_PT_INIT: it initialises the virtual environment through
 * GameHelper.vmInit when needed, then posts MSG_CHECK_APPS while appsChecked is still false.
 */
package old.com.pi1d.l6v.addgame;

import old.com.platform.game.GameHelper;

class PtInitThread extends Thread {

    private final MainHandler handler;

    PtInitThread(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            if (!GameHelper.isPtLoaded()) {
                GameHelper.vmInit(handler.activity.context);
            }
            boolean appChecked = handler.activity.prefs.getBoolean("appsChecked", false);
            if (!appChecked) {
                handler.activity.handler.removeMessages(MainHandler.MSG_CHECK_APPS);
                handler.activity.handler.sendEmptyMessage(MainHandler.MSG_CHECK_APPS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared outside the try, so after a failed init the next onResume can schedule a new
        // attempt.
        handler.activity.vmInitPending = false;
    }

}
