/*
 * Runs on the UI thread after a 200 response. It caches the body under the URL-encoded URL in the
 * "data" preferences, then delivers it unless the activity is destroyed, so saving happens either
 * way.
 */
package cn.evdetec.common;

import android.app.Activity;

class SaveResultRunnable implements Runnable{
    final HttpGetTask task;
    final StringBuffer strBuffer;
    SaveResultRunnable(HttpGetTask task,StringBuffer strBuffer){
        this.task=task;
        this.strBuffer=strBuffer;
    }

    @Override
    public void run() {
        AppUtils.putPrefStringAsync(task.context,"data",AppUtils.urlEncode(task.url),strBuffer.toString());
        if (((Activity) task.context).isDestroyed()) return;
        task.callback.onResponse(strBuffer.toString(),task.url);
    }
}
