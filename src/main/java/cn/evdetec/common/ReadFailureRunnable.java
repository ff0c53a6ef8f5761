/*
 * Runs on the UI thread after closing the response reader fails. It serves the body last cached
 * for the task's URL, or calls onFailure when none exists, unless the activity is destroyed.
 */
package cn.evdetec.common;

import android.app.Activity;

class ReadFailureRunnable implements Runnable{
    final HttpGetTask task;
    ReadFailureRunnable(HttpGetTask task){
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
