/*
 * Runs on the UI thread when the request throws or returns non-200. It delivers the cached body
 * for the URL if one exists, otherwise calls onFailure, and does nothing once the activity is
 * destroyed.
 */
package cn.evdetec.common;

import android.app.Activity;

class ReadResultRunnable implements Runnable{
    final HttpGetTask task;
    ReadResultRunnable(HttpGetTask task){
        this.task=task;
    }
    @Override
    public void run() {
        if (((Activity) task.context).isDestroyed()) return;
        final String data= AppUtils.getPrefString(task.context,"data",AppUtils.urlEncode(task.url));
        if(data.equals("")){
            task.callback.onFailure();
        }else{
            task.callback.onResponse(data,task.url);
        }
    }
}
