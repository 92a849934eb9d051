/*
 * Simulated download scheduler loop: every 500 ms it makes sure one task is the current
 * downloading task, trims the shared map of in-flight videos to that task and to the configured
 * concurrency limit, and then starts waiting videos and retries network-error videos to fill the
 * free slots. Starting a video attaches a DownloadVideoStatusObserver when none is present and
 * sets its status to downloading. nextDownloadingTask and downloadingVideosMap are public static
 * and shared with other code; this loop only clears the map or removes entries from it, never adds
 * them.
 */
package com.quasator.icc.download.thread;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.download.util.DownloadingTaskJsonUtils;
import com.quasator.icc.util.Config;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 功能描述：模拟下载的线程，用于测试下载的一系列流程
 */
public class DownloadDemoThread extends Thread {

    private static final Logger logger = Logger.getLogger(DownloadDemoThread.class);

    /**
     * The task whose videos are currently scheduled; it is replaced whenever its status is no
     * longer 1.
     */
    public static DownloadTaskInfo nextDownloadingTask = null;

    /**
     * Keyed by video id; the loop counts the entries that belong to the current task as running
     * downloads.
     */
    public static ConcurrentHashMap<String, DownloadVideoInfo> downloadingVideosMap = new ConcurrentHashMap<String, DownloadVideoInfo>();

    /**
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // The loop has no exit; an interrupt during sleep is only logged, and the next pass runs
        // at once.
        while (true) {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                logger.error(e.getMessage());
            }

            // 1.检测下一个要下载的任务
            if (nextDownloadingTask == null || nextDownloadingTask.getStatus() != 1) {
                nextDownloadingTask = DownloadingTaskJsonUtils.getNextWaitingTaskInfo();
                if (nextDownloadingTask != null) {
                    nextDownloadingTask.setStatus(1);
                    downloadingVideosMap.clear();
                }
            }
            // When no task is waiting, the pass ends and the loop sleeps again.
            if (nextDownloadingTask == null) {
                continue;
            }
            int maxNum = Config.getConfig().getMaxDownloadNum();// 最大并发数
            int downloadCnt = 0; // downloadingVideosMap(已开始下载和加入下载序列中的并发数)
            Iterator<DownloadVideoInfo> iterator = null;
            // 检测downloadingVideosMap中是否有暂停，失败，成功的videoInfo，并且判断正在下载的并发数
            iterator = downloadingVideosMap.values().iterator();
            DownloadVideoInfo videoInfo = null;
            while (iterator.hasNext()) {
                videoInfo = iterator.next();
                if (videoInfo.getTaskId() != nextDownloadingTask.getTaskId()) {
                    downloadingVideosMap.remove(videoInfo.getId());
                }
                else if (videoInfo.getTempStatus() > 0) {
                    downloadingVideosMap.remove(videoInfo.getId());
                    // Update status
                    videoInfo.setStatus(videoInfo.getTempStatus());
                    videoInfo.setTempStatus(0);
                }
                else {
                    // With maxNum 3 and five active entries, the first three in iteration order
                    // are counted, and the other two are set back to waiting and removed.
                    if (downloadCnt >= maxNum) {
                        videoInfo.setStatus(DownloadVideoInfo.STATUS_WAITING);
                        downloadingVideosMap.remove(videoInfo.getId());
                        continue;
                    }
                    downloadCnt++;
                }
            }
            logger.debug("maxDownloadNum:" + maxNum + "download  cnt:" + downloadCnt);
            // Slots left after counting go to waiting videos first and then to retries: with
            // maxNum 3 and 1 active, selectStart(2) runs, and if it starts only one,
            // selectRetry(1) follows.
            if (downloadCnt < maxNum) {
                downloadCnt += selectStart(maxNum - downloadCnt);
            }
            if (downloadCnt < maxNum) {
                downloadCnt += selectRetry(maxNum - downloadCnt);
            }
            //如果所有的视频下载完毕
            if(downloadCnt == 0 && nextDownloadingTask.isCompleted()) {
                //判断是否连续三次下载完毕
                if(nextDownloadingTask.getCheckCompleteNums() > 2) {  
                    // Reached only when the counter is already above 2, that is, after three
                    // earlier passes met this condition. The task then gets status 3 when a video
                    // failed, 4 when all succeeded, and the counter restarts at 0.
                    nextDownloadingTask.setStatus(nextDownloadingTask.getFailureNums() > 0 ? 3 : 4);
                    nextDownloadingTask.setCheckCompleteNums(0);
                }else {
                    // Counts consecutive passes on which nothing is running and the task reports
                    // completion.
                    nextDownloadingTask.setCheckCompleteNums(nextDownloadingTask.getCheckCompleteNums() + 1);
                }
            }
        }
    }

    /**
     * 功能描述：从等待中的视频里选取最多creditCnt个开始下载
     * 
     * @param creditCnt 可开始下载的数量
     * @return 实际开始下载的数量
     */
    public int selectStart(int creditCnt) {
        int retCnt = 0;
        DownloadVideoInfo videoInfo = null;
        int videoStartStatus = DownloadVideoInfo.STATUS_WAITING;
        
        // Stops after creditCnt videos or at the first null lookup; a credit of zero or less
        // returns 0 without any lookup.
        for (retCnt = 0; retCnt < creditCnt; retCnt++) {
            // 选取一个startStatus任务
            videoInfo = DownloadVideosJsonUtils.getNextForDownload(nextDownloadingTask.getTaskId(), 
                    videoStartStatus);
            if (videoInfo == null) {
                return retCnt;
            }
            // Adds the observer only when none is attached, so a video chosen again does not gain
            // a second one.
            if (videoInfo.countObservers() < 1) {
                videoInfo.addObserver(new DownloadVideoStatusObserver());
            }
            videoInfo.setStatus(DownloadVideoInfo.STATUS_DOWNLOADING);
        }
        return retCnt;
    }

    /**
     * Same steps as selectStart, but it picks videos in STATUS_NETWORK_ERROR so failed network
     * downloads are retried.
     */
    private int selectRetry(int count) {
        int retCnt = 0;
        DownloadVideoInfo videoInfo = null;
        int videoStartStatus = DownloadVideoInfo.STATUS_NETWORK_ERROR; //网络错误待重试

        for (retCnt = 0; retCnt < count; retCnt++) {
            // 选取一个startStatus任务
            videoInfo = DownloadVideosJsonUtils.getNextForDownload(nextDownloadingTask.getTaskId(), 
                    videoStartStatus);
            if (videoInfo == null) {
                return retCnt;
            }
            if (videoInfo.countObservers() < 1) {
                videoInfo.addObserver(new DownloadVideoStatusObserver());
            }
            videoInfo.setStatus(DownloadVideoInfo.STATUS_DOWNLOADING);
        }
        return retCnt;
    }
}
