/*
 * Sends ad tracking requests for one AdEntity's events (show, click, video begin, fail, finish,
 * pause, resume and buffer, deep-link begin, finish and error, skip, close) through a single
 * shared instance. Each event keeps a ReportData state: 0 not yet sent, 1 being checked, 2
 * deferred until a prerequisite event reaches 4, 3 requests in flight, 4 complete. Each event
 * method gates on checkState, parks the event in state 2 when its prerequisite (usually show) is
 * not finished, and otherwise hands the URLs to reportUrls. reportUrls staggers the requests on
 * the main dispatcher and fires its ReportCallBack once, on all responses, on a failure at the
 * last URL, or after a 2 second timeout, whichever comes first; most event callbacks then mark
 * state 4 and notify the entity's OnEventState.
 */
package com.draralio.sdk.ui.ad.report;

import android.text.TextUtils;
import android.view.View;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.Job;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.AdReportCallBack;
import com.draralio.sdk.ui.ad.ylad.entity.AdReportParams;
import com.draralio.sdk.ui.ad.ylad.report.BufferData;
import com.draralio.sdk.ui.ad.ylad.report.ReportData;
import com.draralio.sdk.ui.ad.ylad.view.AdContainerView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告上报
 */
public class AdReport extends Request {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile AdReport mInstance;

    private AdReport() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static AdReport getInstance() {
        if (mInstance == null) {
            synchronized (AdReport.class) {
                if (mInstance == null) {
                    mInstance = new AdReport();
                }
            }
        }
        return mInstance;
    }

    /**
     * view刷新之后再上报
     */
    public void reportShowOld(final AdEntity adEntity, final View rootView) {
        // Delays the show report until the container view has been laid out, so AdUtils.setSize
        // can read real dimensions before the show URLs are sent.
        if (adEntity == null) {
            return;
        }
        final ReportData data = adEntity.getReportEvent().getShow();
        if (data == null)
            return;
        // Passes false as isInner, so a show that was never sent (state 0) or was deferred (state
        // 2) may go ahead; states 1, 3 and 4 stop here.
        if (!checkState(data.getState(), false))
            return;
        // Only an AdContainerView can be measured by AdUtils.setSize, so any other view, or null,
        // sends nothing.
        if (!(rootView instanceof AdContainerView))
            return;
        // Posting runs the block on the view's UI thread after the pending layout pass rather than
        // immediately.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                AdUtils.setSize(adEntity, (AdContainerView) rootView);
                // reportAdShow checks the state again, so a show sent in the meantime by another
                // path is not sent twice.
                reportAdShow(adEntity);
            }
        });
    }

    /**
     * Sends each URL independently, with no completion callback and no state tracking.
     */
    @Deprecated
    public void reportUrls(List<String> urls, long timestamp, Map<String, String> header) {
        if (urls == null || urls.isEmpty())
            return;
        for (String url : urls) {
            reportUrl(url, timestamp, header);
        }
    }

    @Deprecated
    public void reportUrl(String url, long timestamp, Map<String, String> header) {
        if (TextUtils.isEmpty(url))
            return;
        // The _TIMESTAMP_ placeholder is replaced by the given timestamp, e.g. 1700 turns
        // "a?t=_TIMESTAMP_" into "a?t=1700".
        if (url.contains("_TIMESTAMP_")) {
            url = url.replace("_TIMESTAMP_", timestamp + "");
        }
        // Errors are swallowed by the empty onError, so a failed request is neither retried nor
        // logged here.
        request(url, null, new NSubscriber2<Object>() {
            @Override
            public void onError(Throwable e) {
            }
        }, header);
    }


    // 曝光---------------------------------------------------------------

    public void reportAdShow(final AdEntity entity) {
        // Show has no prerequisite event, so unlike the other events it goes straight from the
        // state check to sending.
        if (entity == null)
            return;
        // 上报
        final ReportData data = entity.getReportEvent().getShow();
        if (data == null)
            return;
        if (!checkState(data.getState(), false))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        // Setting state 3 before sending makes checkState reject any further show call while the
        // requests are in flight.
        data.setState(3);
        FSLogcat.e("ADREPORT:", "SHOW-START:" + entity.getAdSlotId());
        // Space 50 staggers the show URLs 50 ms apart, e.g. three URLs are requested at 0, 50 and
        // 100 ms.
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "SHOW-COMPLETE:" + entity.getAdSlotId());
                // Notifies listeners only after state 4 is set, so events deferred on show can see
                // it as complete.
                entity.getReportEvent().getOnEventState().onShowState(data.getState());
            }
        }, 50, entity.getReportEvent().getHeader());
    }

    // 点击 监播-----------------------------------------------------------------

    /**
     * 点击上报
     */
    public void reportAdClick(final AdEntity entity, boolean isInner) {
        // Sends the click URLs once show is complete; if show is known but not yet at state 4, the
        // click is parked in state 2 for a later call to retry.
        if (entity == null)
            return;
        // 上报
        final ReportData data = entity.getReportEvent().getClick();
        if (data == null)
            return;
        // With isInner true only a deferred click (state 2) is retried; a first attempt needs
        // isInner false.
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        // State 1 marks that the click passed the gate while the prerequisite is checked.
        data.setState(1);
        // A null show event imposes no prerequisite, so the click is sent straight away.
        if (entity.getReportEvent().getShow() != null && entity.getReportEvent().getShow().getState() < 4) {
            // State 2 keeps the click eligible for any later call, inner or not, per checkState.
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "CLICK-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "CLICK-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onClickState(data.getState());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * 播放上报
     */
    public void reportVideoBegin(final AdEntity entity, boolean isInner) {
        // Same gating as click: waits for show to reach state 4, otherwise parked in state 2.
        if (entity == null)
            return;
        // 上报
        final ReportData data = entity.getReportEvent().getVideoBegin();
        if (data == null)
            return;
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getShow() != null && entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "VIDEO-BEGIN-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "VIDEO-BEGIN-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onVideoBeginState(data.getState());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * 失败上报
     */
    public void reportVideoFail(final AdEntity entity, boolean isInner) {
        // Same gating as click: waits for show to reach state 4, otherwise parked in state 2.
        if (entity == null)
            return;
        final ReportData data = entity.getReportEvent().getVideoFail();
        if (data == null)
            return;
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getShow() != null && entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "VIDEO-FAIL-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "VIDEO-FAIL-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onVideoFailState(data.getState());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    public void reportVideoFinish(final AdEntity entity, boolean isInner) {
        if (entity == null)
            return;
        final ReportData data = entity.getReportEvent().getVideoFinish();
        // With no finish event, a placeholder already at state 4 is stored so later finish calls
        // are rejected by checkState and pause and resume reports stop.
        if (data == null) {
            // 不上报
            entity.getReportEvent().setVideoFinish(new ReportData());
            entity.getReportEvent().getVideoFinish().setState(4);
            return;
        }
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        // Finish depends on video begin, not show, so it stays deferred until the begin URLs have
        // completed.
        if (entity.getReportEvent().getVideoBegin() != null && entity.getReportEvent().getVideoBegin().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "VIDEO-FINISH-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "VIDEO-FINISH-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onVideoFinishState(data.getState());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    // DP 上报---------------------------------------------------------------

    public void reportDpBegin(final AdEntity entity, boolean isInner) {
        // A deep-link begin waits for the click event to reach state 4, otherwise it is parked in
        // state 2.
        if (entity == null)
            return;
        // 上报
        final ReportData data = entity.getReportEvent().getDpBegin();
        if (data == null)
            return;
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getClick() != null && entity.getReportEvent().getClick().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "DP-BEGIN-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "DP-BEGIN-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onDpBeginState(data.getState());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * Same gating as click, but completion only sets state 4 and logs; no OnEventState listener is
     * called.
     */
    public void reportSkip(final AdEntity entity, boolean isInner) {
        if (entity == null)
            return;
        // 上报
        final ReportData data = entity.getReportEvent().getSkip();
        if (data == null)
            return;
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getShow() != null && entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "SKIP-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "SKIP-COMPLETE:" + entity.getAdSlotId());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * Same gating as click, but completion only sets state 4 and logs; no OnEventState listener is
     * called.
     */
    public void reportClose(final AdEntity entity, boolean isInner) {
        if (entity == null)
            return;
        // 上报
        final ReportData data = entity.getReportEvent().getClose();
        if (data == null)
            return;
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getShow() != null && entity.getReportEvent().getShow().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "CLOSE-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "CLOSE-COMPLETE:" + entity.getAdSlotId());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * Resume keeps no state of its own, so it can be sent any number of times; it is dropped
     * rather than deferred when its conditions fail.
     */
    public void reportVideoResume(final AdEntity entity) {
        if (entity == null)
            return;
        final ReportData data = entity.getReportEvent().getVideoResume();
        if (data == null)
            return;
        final ReportData reportData = entity.getReportEvent().getVideoFinish();
        // Once finish is deferred, in flight or complete (state 2 or higher), resume is no longer
        // reported.
        if (reportData != null && reportData.getState() >= 2)
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        // Resume is dropped while show is known and not yet at state 4.
        if (entity.getReportEvent().getShow() != null && entity.getReportEvent().getShow().getState() < 4)
            return;
        FSLogcat.e("ADREPORT:", "VIDEO-RESUME-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                FSLogcat.e("ADREPORT:", "VIDEO-RESUME-COMPLETE:" + entity.getAdSlotId());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * Mirrors reportVideoResume: repeatable, no own state, dropped once finish reaches state 2 or
     * while show is incomplete.
     */
    public void reportVideoPause(final AdEntity entity) {
        if (entity == null)
            return;
        final ReportData data = entity.getReportEvent().getVideoPause();
        if (data == null)
            return;
        final ReportData reportData = entity.getReportEvent().getVideoFinish();
        if (reportData != null && reportData.getState() >= 2)
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        if (entity.getReportEvent().getShow() != null && entity.getReportEvent().getShow().getState() < 4)
            return;
        FSLogcat.e("ADREPORT:", "VIDEO-PAUSE-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                FSLogcat.e("ADREPORT:", "VIDEO-PAUSE-COMPLETE:" + entity.getAdSlotId());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * Walks every buffer point and sends only those whose time has passed, each with its own state
     * so a point is sent at most once unless deferred.
     */
    public void reportVideoBuffer(final AdEntity entity, boolean isInner) {
        if (entity == null)
            return;
        final BufferData bufferData = entity.getReportEvent().getBuffer();
        if (bufferData == null || bufferData.getBuffers().isEmpty())
            return;

        final AdReportParams adReportParams = entity.getAdReportParams();
        // currentMill from the report params is the playback position the buffer times are
        // compared with.
        long now = adReportParams.currentMill;
        for (final BufferData.Buffer data : bufferData.getBuffers()) {
            if (!checkState(data.getState(), isInner))
                continue;
            // The buffer time is multiplied by 1000 before comparing, e.g. time 5 gives 5000,
            // which is skipped at currentMill 5000 and sent at 6000.
            if (data.getTime() * 1000 >= now) {
                continue;
            }
            data.setState(1);
            // A point passed before video begin completes is parked in state 2, and the loop moves
            // on to the next point.
            if (entity.getReportEvent().getVideoBegin() != null && entity.getReportEvent().getVideoBegin().getState() < 4) {
                data.setState(2);
                continue;
            }
            data.setState(3);
            FSLogcat.e("ADREPORT:", "BUFFER-START:" + entity.getAdSlotId() + " -TIME:" + data.getTime());
            reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
                @Override
                public void onComplete() {
                    data.setState(4);
                    FSLogcat.e("ADREPORT:", "BUFFER-COMPLETE:" + entity.getAdSlotId() + " -TIME:" + data.getTime());
                }
            }, 0, entity.getReportEvent().getHeader());
        }
    }

    /**
     * Deep-link finish waits for deep-link begin to reach state 4, otherwise it is parked in state
     * 2.
     */
    public void reportDpFinish(final AdEntity entity, boolean isInner) {
        if (entity == null)
            return;
        // 上报
        final ReportData data = entity.getReportEvent().getDpFinish();
        if (data == null)
            return;
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getDpBegin() != null && entity.getReportEvent().getDpBegin().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "DP-FINISH-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "DP-FINISH-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onDpFinishState(data.getState());
            }
        }, 0, entity.getReportEvent().getHeader());
    }

    /**
     * Same gating as deep-link finish: waits for deep-link begin to reach state 4.
     */
    public void reportDpError(final AdEntity entity, boolean isInner) {
        if (entity == null)
            return;
        final ReportData data = entity.getReportEvent().getDpError();
        if (data == null)
            return;
        if (!checkState(data.getState(), isInner))
            return;
        final AdReportParams adReportParams = entity.getAdReportParams();
        data.setState(1);
        if (entity.getReportEvent().getDpBegin() != null && entity.getReportEvent().getDpBegin().getState() < 4) {
            data.setState(2);
            return;
        }
        data.setState(3);
        FSLogcat.e("ADREPORT:", "DP-ERROR-START:" + entity.getAdSlotId());
        reportUrls(data.getUrls(), adReportParams, new ReportCallBack() {
            @Override
            public void onComplete() {
                data.setState(4);
                FSLogcat.e("ADREPORT:", "DP-ERROR-COMPLETE:" + entity.getAdSlotId());
                entity.getReportEvent().getOnEventState().onDpErrorState(data.getState());
            }
        }, 0, entity.getReportEvent().getHeader());
    }


    /**
     * Requests each URL after index × space ms on the main dispatcher and calls callBack once when
     * all responses arrive, the last URL throws, or 2 seconds pass.
     */
    public void reportUrls(final List<String> urls, final AdReportParams adReportParams,
                           final ReportCallBack callBack, final long space, final Map<String, String> header) {
        // With no URLs the callback runs synchronously, so the calling event moves to state 4
        // before reportUrls returns.
        if (urls == null || urls.isEmpty()) {
            callBack.onComplete();
            return;
        }
        // Shared by the timeout, the response callback and the failure path; compareAndSet lets
        // only the first of them call callBack.
        final AtomicBoolean completed = new AtomicBoolean(false);
        // A 2000 ms timeout completes the event even if some responses never arrive, so a stuck
        // request cannot leave the event at state 3.
        final Job job = YLCoroutineScope.instance.executeDelay(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                FSLogcat.e("ADREPORT:", "超时2s：");
                if (completed.compareAndSet(false, true))
                    callBack.onComplete();
            }
        }, 2000);

        final AdReportCallBack adReportCallBack = new AdReportCallBack() {
            @Override
            public void onComplete() {
                // Completes only when getAddIndex() reaches the URL count; with three URLs the
                // third completion cancels the timeout and fires callBack.
                if (getAddIndex() == urls.size()) {
                    job.cancel();
                    if (completed.compareAndSet(false, true))
                        callBack.onComplete();
                }
            }
        };

        // The index is copied into a final local because the delayed Runnable runs after the loop
        // variable has moved on.
        for (int i = 0; i < urls.size(); i++) {
            final int index = i;
            YLCoroutineScope.instance.executeDelay(Dispatcher.MAIN, new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = urls.get(index);
                        // Macros are filled in from adReportParams at send time, just before each
                        // request.
                        url = AdUtils.processMacroUrl(url, adReportParams);
                        request(url, null, adReportCallBack, header);
                    } catch (Exception e) {
                        FSLogcat.e("ADREPORT:", "上报失败·····");
                        // Only a failure at the last URL ends the report early; a failure at an
                        // earlier index leaves completion to the other responses or the timeout.
                        if (index == urls.size() - 1) {
                            job.cancel();
                            if (completed.compareAndSet(false, true))
                                callBack.onComplete();
                        }
                    }
                }
            }, i * space);
        }
    }


    /**
     * State 0 passes only for outer calls (isInner false), state 2 passes for any caller, and
     * states 1, 3 and 4 always fail, so an event is sent at most once unless deferred.
     */
    private boolean checkState(int state, boolean isInner) {
        switch (state) {
            case 0:
                return !isInner;
            case 2:
                return true;
            default:
                return false;
        }
    }
}
