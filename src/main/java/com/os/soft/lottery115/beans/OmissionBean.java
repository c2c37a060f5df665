/*
 * Caches up to the 30 most recent draws with their omission data, oldest first, and keeps the
 * cache in step with the server. trySyncIfNoCache starts a background fetch when the cache is
 * empty. A listener registered with CurrentGame in the static block starts UpdateCacheRunnable
 * when a newer draw is announced. isTaskRunning, guarded by lockObjForSyncing, allows one such
 * thread at a time, while lockObj guards the list. doSyncWithServer fetches, then updates the
 * cache, AwardBean and the single OnUpdateListener.
 */
package com.os.soft.lottery115.beans;

import android.util.Log;

import com.pelrimex.common.context.AppContext;
import com.os.soft.lottery115.utils.ServerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OmissionBean {

    /**
     * 更新监听器。
     *
     */
    public interface OnUpdateListener {
        void onUpdated();
    }

    private static final int Count = 30;

    /**
     * Ordered by ascending sequence and held to at most Count entries by updateWithNewDrawn.
     */
    private static List<DrawnData> latestDrawnList = new ArrayList<DrawnData>(Count);

    private static Object lockObj = new Object();

    private static OnUpdateListener onUpdateListener;

    static {
        CurrentGame.setOnUpdateListener(new CurrentGame.OnUpdateListener() {
            @Override
            public void onUpdating(int sequenceBeforeUpdate) {
                int latestSeq = getCachedLatestSequence();
                // Only an announced sequence newer than the newest cached one starts a poll, and
                // only when no sync thread is already running.
                if (sequenceBeforeUpdate > latestSeq) {
                    synchronized (lockObjForSyncing) {
                        // The flag is checked and set under one lock, so two announcements cannot
                        // both start a thread; UpdateCacheRunnable clears it when done.
                        if (!isTaskRunning) {
                            Thread thread = new Thread(new UpdateCacheRunnable(sequenceBeforeUpdate), "更新最新开奖及遗漏数据线程");
                            thread.start();
                            isTaskRunning = true;
                        }
                    }
                }
            }
        });
    }

    private static Object lockObjForSyncing = new Object();
    private static boolean isTaskRunning = false;

    /**
     * 获库最近开奖及遗漏数据。总共来说，最多提供最近30个的开奖数据。
     *
     */
    public static List<DrawnData> getLatestOmissions(int count) {
        // With an empty cache this only starts a background fetch and returns at once, so an early
        // call can get an empty list.
        trySyncIfNoCache();

        if (count > Count) {
            count = Count;
        }
        List<DrawnData> result = new ArrayList<DrawnData>(count);
        synchronized (lockObj) {
            // Copies the newest count entries under lockObj, e.g. 30 cached and count 5 take
            // indices 25 to 29.
            if (latestDrawnList.size() > count) {
                result.addAll(latestDrawnList.subList(latestDrawnList.size() - count, latestDrawnList.size()));
            } else {
                result.addAll(latestDrawnList);
            }
        }

        return result;
    }

    public static void trySyncIfNoCache() {
        if (latestDrawnList == null || latestDrawnList.isEmpty()) {
            synchronized (lockObjForSyncing) {
                if (!isTaskRunning) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            doSyncWithServer(Count);

                            // Cleared after the single fetch whether or not anything new arrived,
                            // so a later empty-cache call can try again.
                            synchronized (lockObjForSyncing) {
                                isTaskRunning = false;
                            }
                        }

                    });
                    thread.start();
                    isTaskRunning = true;
                }
            }
        }
    }

    /**
     * Returns the highest sequence received, or -1 when the server sent nothing. Cache, awards and
     * listener are updated only when that sequence is newer than the cached one, and the listener
     * runs on the thread that called this method.
     */
    private static int doSyncWithServer(int count) {
        int latestSeqGot = -1;
        int latestSeq = getCachedLatestSequence();
        List<DrawnData> laterDrawn = ServerProxy.getLatestOmissions(latestSeq, count <= Count ? count : Count);
        if (laterDrawn != null && !laterDrawn.isEmpty()) {
            // Sorted ascending so the last element is the newest and updateWithNewDrawn can append
            // in order.
            Collections.sort(laterDrawn, new Comparator<DrawnData>() {
                @Override
                public int compare(DrawnData lhs, DrawnData rhs) {
                    return lhs.getSequence() - rhs.getSequence();
                }
            });
            latestSeqGot = laterDrawn.get(laterDrawn.size() - 1).getSequence();
            if (latestSeqGot > latestSeq) {
                updateWithNewDrawn(laterDrawn);

                // 更新中奖信息。
                AwardBean.processNewDrawn(laterDrawn);

                if (onUpdateListener != null) {
                    onUpdateListener.onUpdated();
                }
            }
        }
        return latestSeqGot;
    }


    /**
     * 初始化遗漏数据及缓存。
     */
    public static void initialize() {
        // Runs on the calling thread, unlike the other sync paths; emptying first makes
        // getCachedLatestSequence report 0.
        latestDrawnList.clear();
        doSyncWithServer(Count);
    }

    /**
     * 获取本地遗漏数据缓存的最新期号。
     *
     */
    private static int getCachedLatestSequence() {
        int latestSeq = 0;
        if (!latestDrawnList.isEmpty()) {
            DrawnData drawn = latestDrawnList.get(latestDrawnList.size() - 1);
            latestSeq = drawn.getSequence();
        }
        return latestSeq;
    }

    /**
     * 更新本地缓存。
     */
    private static void updateWithNewDrawn(List<DrawnData> drawns) {
        if (drawns == null || drawns.isEmpty()) {
            return;
        }

        synchronized (lockObj) {
            if (latestDrawnList.isEmpty()) {
                if (drawns.size() > Count)
                    latestDrawnList.addAll(drawns.subList(drawns.size() - Count, drawns.size()));
                else
                    latestDrawnList.addAll(drawns);
            } else {
                // A non-empty cache appends each draw newer than the entry that was last before
                // this call, dropping the oldest once Count are held. An empty cache instead takes
                // the newest Count of the sorted input.
                DrawnData lastDrawn = latestDrawnList.get(latestDrawnList.size() - 1);
                for (DrawnData newDrawn : drawns) {
                    if (newDrawn.getSequence() > lastDrawn.getSequence()) {
                        if (latestDrawnList.size() >= Count) {
                            latestDrawnList.remove(0);
                        }
                        latestDrawnList.add(newDrawn);
                    }
                }
            }
        }
    }

    /**
     * 更新监听器。
     *
     */
    public static void setOnUpdateListener(OnUpdateListener l) {
        onUpdateListener = l;
    }

    /**
     * Clears the listener only while it is still l, so a screen destroyed after the next one has
     * registered leaves that screen's listener in place.
     */
    public static void removeOnUpdateListener(OnUpdateListener l) {
        if (onUpdateListener == l) {
            onUpdateListener = null;
        }
    }

    private static class UpdateCacheRunnable implements Runnable {

        private int targetSeq;

        private UpdateCacheRunnable(int targetSeq) {
            this.targetSeq = targetSeq;
        }

        @Override
        public void run() {
            try {
                // 睡眠2分钟
                Thread.sleep(2 * 60 * 1000);
            } catch (InterruptedException e) {
                Log.e("UpdateCacheRunnable::run", "睡眠异常。", e);
            }
            // Up to Count rounds, each fetching at most 5 draws when the network is up, then
            // sleeping 15 seconds. Without success this lasts about 2 + 30 × 0.25 = 9.5 minutes;
            // interrupted sleeps are only logged.
            for (int i = 0; i < Count; i++) {
                if (AppContext.isNetworkOk()) {
                    int latestSeqGot = doSyncWithServer(5);
                    if (latestSeqGot >= targetSeq) {
                        break;
                    }
                }
                try {
                    // 没有更新到数据，睡眠15秒
                    Thread.sleep(15 * 1000);
                } catch (InterruptedException e) {
                    Log.e("UpdateCacheRunnable::run", "睡眠异常。", e);
                }
            }

            // Reached on every path out of the loop, letting the next announcement start a new
            // poll.
            synchronized (lockObjForSyncing) {
                isTaskRunning = false;
            }
        }
    }

}
