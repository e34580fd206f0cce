package com.brightcove.ima.analytics;

import android.util.Log;
import android.view.View;

import androidx.annotation.RestrictTo;

import com.brightcove.ima.GoogleIMAVideoAdPlayer;
import com.brightcove.player.ads.AdAsset;
import com.brightcove.player.analytics.insights.AdInsight;
import com.brightcove.player.analytics.insights.AdInsightsUtil;
import com.brightcove.player.broadcasts.VolumeChangeMonitor;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Contains methods to send Analytics for Google IMA plugin.
 */
@Emits(events = {"adViewableImpression"})
@ListensFor( events = {})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class IMAAnalytics extends AbstractComponent {

    private static final String TAG = "IMAAnalytics";

    private final GoogleIMAVideoAdPlayer googleIMAVideoAdPlayer;
    private final List<AdsRequest> adsRequests;
    private final BaseVideoView videoView;
    private final View adView;

    private VolumeChangeMonitor volumeChangeMonitor;

    private List<Float> adCuePoints;
    private long adPodRequestStartTime = 0;
    private long adsPodRequestMs = 0;
    private long adLoadedTimeMs = 0;
    private long adsAdStartTime = 0;
    // Play time in whole seconds, advanced once per timer tick.
    private double adsAdPlayDuration = 0;
    private boolean adsAdSkipped = false;
    private boolean adsAdInteraction = false;
    private boolean adViewableImpressionTriggered = false;
    private Timer adInsightsTimer;
    private Ad currentAd;
    private boolean isContentPaused = false;
    // Counts seconds on which the ad container was shown, up to the 2-second viewability
    // threshold.
    private int adViewableSeconds = 0;

    // Last known host of the ad pod's request URL.
    private String adPodHost = "";

    /**
     * Create instance of IMAAnalytics.
     *
     * @param emitter The component EventEmitter
     * @param googleIMAVideoAdPlayer VideoAdPlayer for Google IMA plugin.
     * @param adsRequests the list of AdRequests for the present set of pre-rolls, mid-rolls and
     *                    post rolls.
     * @param videoView the current Brightcove VideoView.
     * @param adView the current Brightcove ad view.
     */
    public IMAAnalytics(EventEmitter emitter, GoogleIMAVideoAdPlayer googleIMAVideoAdPlayer,
                        List<AdsRequest> adsRequests, BaseVideoView videoView, View adView) {
        super(emitter, IMAAnalytics.class);
        this.googleIMAVideoAdPlayer = googleIMAVideoAdPlayer;
        this.adsRequests = adsRequests;
        this.videoView = videoView;
        this.adView = adView;
    }


    private void emitAdViewableImpressionIfNeeded() {
        if (!adViewableImpressionTriggered) {
            if (adView != null) {
                if (AdInsightsUtil.isAdDisplayContainerShown(adView)) {
                    // Called once per timer tick, so each tick counts as one second while the ad
                    // container is shown. Seconds need not be consecutive.
                    adViewableSeconds += 1;
                }
                // The ad counts as viewable once its container has been shown for 2 seconds.
                if (adViewableSeconds >= 2) {
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("video", videoView.getCurrentVideo());
                    properties.put("adInsights", getAdInsight("ad_viewable_impression"));
                    getEventEmitter().emit("adViewableImpression", properties);
                    // Set after emitting, so at most one viewable impression is sent per ad until
                    // resetAdInsightValues clears the flag.
                    adViewableImpressionTriggered = true;
                }
            } else {
                Log.e(TAG, "emitAdViewableImpressionIfNeeded: AdView is null");
            }
        }
    }


    private String getAdPodHost() {
        try {
            // Cache the host of the matching ad request, and fall back to the cached one.
            int adPosition = getAdsAdIndex();
            // The index is the ad's position within its pod, and it is used to pick a request from
            // adsRequests. Past the end of the list, the host cached by an earlier call is
            // returned.
            if (adPosition < adsRequests.size()) {
                URL url = new URL(adsRequests.get(adPosition).getAdTagUrl());
                adPodHost = url.getHost();
                return adPodHost;
            }
            return adPodHost;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error getting ad pod host URL", e);
        }
        // Null is reached only when the ad tag URL cannot be parsed. The cached host keeps its
        // previous value in that case.
        return null;
    }


    private AdInsight.AdPodType getAdPodType() {
        AdAsset.AdType adType = getCurrentAdType();
        if (adType == AdAsset.AdType.PREROLL) {
            return AdInsight.AdPodType.PRE;
        } else if (adType == AdAsset.AdType.POSTROLL) {
            return AdInsight.AdPodType.POST;
        }
        // Any type that is neither preroll nor postroll, including null, is reported as a midroll.
        return AdInsight.AdPodType.MID;
    }


    /**
     * returns the position of an ad within the ad pod.
     * @return zero-indexed position of the ad within its pod (e.g. 2nd ad is 1)
     */
    private int getAdsAdIndex() {
        // getAdPosition() is 1-based, so subtract one to be zero-indexed.
        return currentAd.getAdPodInfo().getAdPosition()-1;
    }


    private String getAdsAdMediaUrl() {
        String result = null;
        try {
            AdMediaInfo adMediaInfo = googleIMAVideoAdPlayer.getCurrentAdMediaInfo();
            if (adMediaInfo != null) {
                URL url = new URL(adMediaInfo.getUrl());
                result =  url.getHost();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Error getting ad media URL", e);
        }
        return result;
    }


    private int getAdsPodIndex() {
        AdPodInfo adPodInfo = currentAd.getAdPodInfo();
        AdAsset.AdType adType = googleIMAVideoAdPlayer.getAdType(adPodInfo);
        if (AdAsset.AdType.POSTROLL == adType) {
            // Postrolls report pod index -1, whatever index the pod info carries.
            return -1;
        }
        return adPodInfo.getPodIndex();
    }


    private AdInsight.AdsPodRequestMode getAdsPodRequestMode() {
        // Non-empty cue points mean the ad schedule was known when the content loaded. A null or
        // empty list means on-demand.
        if (adCuePoints != null && adCuePoints.size() > 0) {
            // if we have ad cue points, this was on-load
            return AdInsight.AdsPodRequestMode.ON_LOAD;
        }
        // if we get here, this was on-demand
        return AdInsight.AdsPodRequestMode.ON_DEMAND;
    }



    private long getAdsPodTimeOffset() {
        AdPodInfo adPodInfo = currentAd.getAdPodInfo();
        double timeOffset = adPodInfo.getTimeOffset();
        // A zero offset is returned directly, which covers prerolls.
        if (timeOffset == 0.0) {
            return 0;
        }
        // if it is a postroll, it returns -1. Let's use video's content duration
        long timeOffsetMs = (long) (timeOffset == -1.0 ? videoView.getDurationLong() : timeOffset * 1000.0);
        return timeOffsetMs;
    }


    private double getAudibleDuration() {
        // The cast binds before the multiplication, so fractional seconds are dropped first.
        // Example: 7.0 seconds of play gives 7000 ms.
        long adPlayDurationMs = (long) adsAdPlayDuration * 1000;
        long muteDurationMs = getVolumeChangeMonitor().getVolumeZeroDuration();
        long audibleDurationMs = adPlayDurationMs - muteDurationMs;
        // Integer division truncates. Example: 7000 ms played minus 2500 ms muted gives 4500 ms,
        // which yields 4 seconds.
        long audibleDurationSeconds = audibleDurationMs / 1000;
        // Muted time longer than play time gives a negative value, which is clamped to 0.
        if (audibleDurationSeconds >= 0) {
            return audibleDurationSeconds;
        }
        return 0;
    }


    private AdAsset.AdType getCurrentAdType() {
        AdPodInfo currentAdPodInfo = currentAd.getAdPodInfo();
        return googleIMAVideoAdPlayer.getAdType(currentAdPodInfo);
    }


    private VolumeChangeMonitor getVolumeChangeMonitor() {
        if (volumeChangeMonitor == null) {
            // Created lazily from the ad view's context. A null adView throws here, so the null
            // checks in the callers never see null.
            volumeChangeMonitor = new VolumeChangeMonitor(adView.getContext());
        }

        return volumeChangeMonitor;
    }


    private void startMonitoring() {
        VolumeChangeMonitor volumeChangeMonitor = getVolumeChangeMonitor();
        if (volumeChangeMonitor != null) {
            volumeChangeMonitor.startMonitoring();
        }
    }


    private void stopMonitoring() {
        VolumeChangeMonitor volumeChangeMonitor = getVolumeChangeMonitor();
        if (volumeChangeMonitor != null) {
            volumeChangeMonitor.stopMonitoring();
        }
    }


    /**
     * Cleans up ad insights metric capturing timer tasks (timers, broadcast subscriptions)
     */
    public void finishAdInsightsTimerTasks() {
        // This creates the monitor on demand if it does not exist yet, which requires a non-null
        // adView.
        getVolumeChangeMonitor().stopMonitoring();

        if (adInsightsTimer != null) {
            adInsightsTimer.cancel();
            adInsightsTimer.purge();
        }
    }


    /**
     * Assembles and returns AdInsight data model object containing metadata about an ad within
     * an ad pod. In some cases this method will return incomplete event data if there is missing
     * metadata from IMASDK delegate callbacks.
     *
     * @return event data following IMA-based ad
     */
    public AdInsight getAdInsight(String eventName) {
        // Each call refreshes currentAd from the player. The private helpers that dereference
        // currentAd rely on this or on an earlier refresh.
        currentAd = googleIMAVideoAdPlayer.getAd();
        AdInsight.Builder builder = new AdInsight.Builder()
                .setEventName(eventName);

        if (currentAd != null){
            builder.setAdsPodIndex(getAdsPodIndex())
                    .setAdsAdIndex(getAdsAdIndex())
                    .setAdsAdDealId(currentAd.getDealId())
                    .setAdsAdWrapperSystems(currentAd.getAdWrapperSystems())
                    .setAdsAdSystem(currentAd.getAdSystem())
                    .setAdsAdStartMs(adsAdStartTime)
                    .setAdsAdAdvertiser(currentAd.getAdvertiserName())
                    .setAdsAdContentType(currentAd.getContentType())
                    .setAdsAdIsci(currentAd.getCreativeAdId())
                    .setAdsAdCreativeId(currentAd.getCreativeId())
                    .setAdsAdDuration(currentAd.getDuration())
                    .setAdsAdTitle(currentAd.getTitle())
                    .setAdsAdMediaUrlDomain(getAdsAdMediaUrl());

            // Audible duration, play duration, skip and interaction are only reported
            // on the ad complete event.
            if (eventName.equals("ad_complete")) {
                double audibleDuration = getAudibleDuration();
                // getAudibleDuration never returns a negative value, so this check always passes.
                if (audibleDuration >=0 ) {
                    builder.setAdsAdAudibleDuration(audibleDuration);
                }

                if (adsAdPlayDuration >= 0 ) {
                    builder.setAdsAdPlayDuration(adsAdPlayDuration);
                }

                builder.setAdsAdSkipped(adsAdSkipped);
                builder.setAdsAdInteraction(adsAdInteraction);
            }

            // The skip offset is truncated to whole units by the long cast.
            if (currentAd.isSkippable()) {
                builder.setAdsAdSkipTimeOffset((long) currentAd.getSkipTimeOffset());
            }
        }
        return builder.build();
    }

    /**
     * Assembles and returns AdInsight data model object containing metadata about an ad pod.
     * An ad pod may contain many ads. Note that this method will return null if there is
     * no current ad.
     *
     * @return pod-level ad event data or null if there was no pod information
     */
    public AdInsight getAdPodInsight(String eventName) {
        // Refreshed here as in getAdInsight, so the pod helpers below see the same ad.
        currentAd = googleIMAVideoAdPlayer.getAd();
        if (currentAd == null) {
            // It is too early to have a pod. Let's skip it.
            return null;
        }
        AdPodInfo adPodInfo = currentAd.getAdPodInfo();

        return new AdInsight.Builder()
                .setEventName(eventName)
                .setAdsPodIndex(getAdsPodIndex())
                .setAdsPodAdCount(adPodInfo.getTotalAds())
                .setAdsPodDuration(adPodInfo.getMaxDuration())
                .setAdsPodHost(getAdPodHost())
                .setAdPodType(getAdPodType())
                .setAdsPodRequestMs(adsPodRequestMs)
                .setAdsPodRequestMode(getAdsPodRequestMode())
                .setAdsPodTimeOffset(getAdsPodTimeOffset())
                .build();
    }

    /**
     * Clean up current ad-specific values from prior ad
     */
    public void resetAdInsightValues() {
        // This also restarts volume monitoring through setContentPaused.
        setContentPaused(false);

        // adPodRequestStartTime, adCuePoints and adPodHost are not cleared here, so they carry
        // over between ads.
        adViewableImpressionTriggered = false;
        adsAdInteraction = false;
        adsAdSkipped = false;
        adsAdPlayDuration = 0;
        adViewableSeconds = 0;

        adsAdStartTime = 0;
        adLoadedTimeMs = 0;
        adsPodRequestMs = 0;
    }


    /**
     * sets the ad cue points
     *
     * @param adCuePoints optional, list of cue points if known ahead of time
     */
    public void setAdCuePoints(List<Float> adCuePoints) {
        this.adCuePoints = adCuePoints;
    }

    /**
     * sets the value determining time ad was loaded, in milliseconds since Jan 1, 1970
     */
    public void setAdLoadedTimeMs() {
        adLoadedTimeMs = System.currentTimeMillis();
    }


    /**
     * sets the value determining time ad pod request start, in milliseconds since Jan 1, 1970
     */
    public void setAdPodRequestStartTime() {
        adPodRequestStartTime = System.currentTimeMillis();
    }


    /**
     * sets the value indicating whether the ad had interaction
     */
    public void setAdsAdInteraction() {
        this.adsAdInteraction = true;
    }


    /**
     * sets the value indicating whether the ad was skipped
     */
    public void setAdsAdSkipped() {
        this.adsAdSkipped = true;
    }


    /**
     * sets the value determining ad start time
     */
    public void setAdsAdStartTime() {
        // This is measured from the last setAdLoadedTimeMs call. If that has not run since a
        // reset, adLoadedTimeMs is 0 and the result is the raw epoch time.
        this.adsAdStartTime = System.currentTimeMillis() - adLoadedTimeMs;
    }


    /**
     * sets the value determining the ad pod request duration, in milliseconds
     */
    public void setAdsPodRequestMs() {
        // Call setAdPodRequestStartTime first. Otherwise the start is 0 and the result is the full
        // epoch time.
        this.adsPodRequestMs = System.currentTimeMillis() - adPodRequestStartTime;
    }


    public void setContentPaused(boolean isPaused) {
        this.isContentPaused = isPaused;
        // Pausing stops volume monitoring so muted time is not counted while the ad is not
        // playing.
        if (isPaused) {
            stopMonitoring();
        } else {
            startMonitoring();
        }
    }


    /**
     * Starts up ad insights metric capturing timer tasks (timers, broadcast subscriptions)
     */
    public void startAdInsightTimerTasks() {
        // Monitoring is started twice in a row here, once through setContentPaused(false) and once
        // directly.
        setContentPaused(false);
        getVolumeChangeMonitor().startMonitoring();

        // A new Timer is created on every call. finishAdInsightsTimerTasks cancels only the one
        // held in adInsightsTimer.
        adInsightsTimer = new Timer();
        adInsightsTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {

                        // Ticks that arrive while content is marked paused add neither viewable
                        // seconds nor play duration, so both metrics stop while paused.
                        if (!isContentPaused) {

                            emitAdViewableImpressionIfNeeded();

                            // Adds one second per tick, capped at the ad's reported duration, so
                            // the play duration saturates at the ad length instead of growing
                            // while the timer keeps running. Example: a 15.0 second ad stops at
                            // 15.0 even after 20 ticks.
                            if (adsAdPlayDuration < currentAd.getDuration()) {
                                adsAdPlayDuration += 1.0;
                            }
                        }
                    }
                },
                0, 1000
        );
    }
}
