/*
 * Maps a DownloadVideoInfo's status constant to the matching static DownloadVideoController call
 * whenever an observed video notifies: waiting, downloading, pause, failure, success or network
 * error. Any other status is treated as waiting, and notifications from other Observable types,
 * along with the arg, are ignored.
 */
package com.quasator.icc.download.thread;

import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.util.DownloadVideoController;

import java.util.Observable;
import java.util.Observer;

/**
 * 功能描述：下载视频状态的观察者
 */
public class DownloadVideoStatusObserver implements Observer {

    /**
     * 功能描述：根据视频状态调用对应的处理
     *
     * @param observable
     * @param arg
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof DownloadVideoInfo) {
            DownloadVideoInfo downloadVideoInfo = (DownloadVideoInfo) observable;
            int status = downloadVideoInfo.getStatus();
            // Prints the status to standard output on every notification, before dispatching.
            System.out.println("status:" + status);
            switch (status) {
                case DownloadVideoInfo.STATUS_WAITING:
                    DownloadVideoController.downloadVideoWait(downloadVideoInfo);
                    break;
                case DownloadVideoInfo.STATUS_DOWNLOADING:
                    DownloadVideoController.downloadVideoStart(downloadVideoInfo);
                    break;
                case DownloadVideoInfo.STATUS_PAUSE:
                    DownloadVideoController.downloadVideoPaused(downloadVideoInfo);
                    break;
                case DownloadVideoInfo.STATUS_FAILURE:
                    DownloadVideoController.downloadVideoFail(downloadVideoInfo);
                    break;
                case DownloadVideoInfo.STATUS_SUCCESS:
                    DownloadVideoController.downloadVideoSuccess(downloadVideoInfo);
                    break;
                case DownloadVideoInfo.STATUS_NETWORK_ERROR:
                    DownloadVideoController.downloadNetError(downloadVideoInfo);
                    break;
                // Unknown status values fall back to the waiting handling.
                default:
                    DownloadVideoController.downloadVideoWait(downloadVideoInfo);

            }
        }
    }

}
