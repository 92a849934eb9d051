/*
 * Maps a DownloadTaskInfo's numeric status to a DownloadTaskController call whenever an observed
 * task notifies: 0 wait, 1 start, 2 pause, 3 fail, 4 success, 5 cancel, 6 network error. Any other
 * value is handled as wait, and notifications from other Observable types, along with the arg, are
 * ignored.
 */
package com.quasator.icc.download.thread;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.util.DownloadTaskController;

import java.util.Observable;
import java.util.Observer;

/**
 * 功能描述：下载任务状态的观察者
 */
public class DownloadTaskStatusObserver implements Observer {
    
    /**
     * Each observer instance holds its own controller and uses it for every notification.
     */
    private DownloadTaskController downloadTaskController = new DownloadTaskController();

    /**
     * 功能描述：根据任务状态调用对应的处理
     *
     * @param observable
     * @param arg
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof DownloadTaskInfo) {
            DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) observable;
            switch (downloadTaskInfo.getStatus()) {
                case 0:
                    downloadTaskController.downloadTaskWait(downloadTaskInfo);
                    break;
                case 1:
                    downloadTaskController.downloadTaskStart(downloadTaskInfo);
                    break;
                case 2:
                    downloadTaskController.downloadTaskPause(downloadTaskInfo);
                    break;
                case 3:
                    downloadTaskController.downloadTaskFail(downloadTaskInfo);
                    break;
                case 4:
                    downloadTaskController.downloadTaskSuccess(downloadTaskInfo);
                    break;
                case 5:
                    downloadTaskController.downloadTaskCancel(downloadTaskInfo);
                    break;
                case 6:
                    downloadTaskController.downloadNetError(downloadTaskInfo);
                    break;
                // Unknown status codes fall back to the wait handling.
                default:
                    downloadTaskController.downloadTaskWait(downloadTaskInfo);

            }
        }
    }

}
