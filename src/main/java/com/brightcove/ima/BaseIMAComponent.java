/*
 * Abstract base for components that connect the player's event bus to the Google IMA SDK, holding
 * the loader, managers, ad player, requests and playback position that subclasses work with. The
 * constructor registers listeners so that progress events refresh the cached duration and
 * playhead, activity and fragment pause and resume events go to the abstract onPause and onResume,
 * and destroy events go to onRelease. onRelease runs clean, which tears down the loader, ad
 * player, managers, requests and cue points in that order. The class also serves as the IMA
 * ContentProgressProvider, reporting the cached playhead unless an ad is presenting or the
 * duration is unknown. Several protected fields, such as isPresentingAd, currentAdIndex and
 * mTargetSeekWithoutAdsPosition, are only read here, for example by shouldSkipAdBreak and
 * getAdEventProperties.
 */
package com.brightcove.ima;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base class for IMA plugins.
 */
@Emits(events = {"adBreakCompleted", "adCompleted", "adError", "adPaused", "adProgress", "adResumed", "adBreakStarted", "adStarted", "completed", "error", "pause", "play", "willInterruptContent", "willResumeContent", "registerPlugin", "setCuePoints", "adsManagerLoaded", "adsRequestForVideo", "didFailToPlayAd", "showSeekControls", "hideSeekControls"})
@ListensFor(events = {"activityCreated", "activityPaused", "activityResumed", "activitySaveInstanceState", "activityStarted", "activityDestroyed",
        "completed", "cuePoint", "fragmentCreatedView", "fragmentPaused", "fragmentResumed", "fragmentSaveInstanceState", "fragmentStarted", "fragmentDestroyed", "play", "progress", "seekTo", "willChangeVideo", "videoDurationChanged", "adsManagerLoaded", "didFailToPlayAd", "showMediaControls"})
public abstract class BaseIMAComponent extends AbstractComponent implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, ContentProgressProvider {

    protected static String TAG = "BaseIMAComponent";

    // Used only to build the lists returned by getSupportedMimeTypes and
    // getSupportedProgressiveMimeTypes.
    private final static String VAST_HLS_MIME_TYPE = "application/x-mpegURL";
    private final static String VAST_DASH_MIME_TYPE = "application/dash+xml";
    private final static String VAST_MP4_MIME_TYPE = "video/mp4";
    private final static String VAST_WEBM_MIME_TYPE = "video/webm";
    // Kept as strings to match the String errorCode parameter of getAdErrorEvent.
    protected static final String IMA_VAST_MEDIA_TIMEOUT_ERROR_CODE = "402";
    protected static final String IMA_UNSUPPORTED_MIME_TYPE_ERROR_CODE = "403";
    protected static final String IMA_AD_LOAD_ERROR_CODE = "1009";

    public static final String TAG_NON_PERSONALIZED_ADS = "npa";
    public static final String TAG_FOR_USERS_UNDER_AGE = "tfua";
    public static final String TAG_GOOGLE_RDP_SIGNAL = "rdp";
    public static final String TAG_IAB_RDP_SIGNAL = "us_privacy";
    public static final String TAG_LIMITED_ADS = "ltd";

    public static final String ADS_REQUESTS = "adsRequests";
    public static final String ADS_MANAGER = "adsManager";
    public static final String AD_PLAYHEAD_POSITION = "adPlayheadPosition";
    public static final String AD_WAS_PLAYING = "adWasPlaying";
    public static final String AD_TAG_URL = "adTagUrl";

    public static final String AD_EVENT = "adEvent";

    protected static final String IMA_ERROR_CODE_KEY = "errorCode";

    // cleanAdsLoader detaches this component's error and loaded listeners before nulling this
    // reference.
    @Nullable
    protected AdsLoader adsLoader;
    // destroyAdsManager destroys and nulls it, while skipCurrentAds destroys it but leaves the
    // reference set.
    @Nullable
    protected AdsManager adsManager;
    // Has no annotation, but every use here checks it for null first.
    protected StreamManager streamManager;
    @NonNull
    protected AdsRenderingSettings adsRenderingSettings;
    @Nullable
    protected BaseAdVideoPlayer googleIMAVideoAdPlayer;
    @NonNull
    protected ImaSdkSettings sdkSettings;
    @Nullable
    protected AdDisplayContainer adDisplayContainer;
    @Nullable
    protected StreamDisplayContainer streamDisplayContainer;
    // Indexed by currentAdIndex in getAdEventProperties. clean empties it in place, so the list
    // returned by getCurrentAdsRequests is emptied too.
    @NonNull
    protected List<AdsRequest> currentAdsRequests = new ArrayList<>();
    // Stays null until destroyAdsManager or skipCurrentAds sets DESTROYED, or a subclass assigns
    // another state.
    protected AdsManagerState adsManagerState;
    @NonNull
    protected AdDisplayContainerFactory adDisplayContainerFactory;
    // While true, getContentProgress reports VIDEO_TIME_NOT_READY instead of the cached playhead.
    protected boolean isPresentingAd;

    // Refreshed by OnProgressListener on every progress event and passed to VideoProgressUpdate by
    // getContentProgress.
    protected long duration;
    protected long playheadPosition;
    protected boolean lifecyclePaused;
    // A value of -1 means no target. shouldSkipAdBreak acts on it only when it is above 0,
    // comparing it with ad break offsets in milliseconds.
    protected long mTargetSeekWithoutAdsPosition = -1;
    protected boolean isSwitchingVideos;
    protected int currentAdIndex;

    // May be null; clean clears it but does not null it.
    protected ArrayList<CuePoint> cuePoints;
    // Source of getContentPositionLong; setContentPosition creates a "play" event here if none
    // exists.
    protected Event originalEvent;
    protected BaseVideoView baseVideoView;
    @Nullable
    protected Video video;
    protected boolean videoHasCompleted;
    // Gates shouldSkipAdBreak, and decides whether skipCurrentAds destroys adsManager.
    protected boolean useAdRules;


    @SuppressWarnings({"WeakerAccess"})
    protected final AdRequestUpdater adRequestUpdater = new AdRequestUpdater();
    // A LinkedHashMap keeps caller insertion order; updateAdTargetingValues replaces its contents
    // without replacing the map.
    @NonNull
    protected Map<String, String> adTargetingValues = new LinkedHashMap<>();
    @NonNull
    protected ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

    /**
     * Enum that define states for IMA Sdk
     */
    public enum AdsManagerState {
        /**
         * destroyAdsManager and skipCurrentAds set this value.
         */
        DESTROYED,
        LOADING,
        LOADED,
        INITIALIZED,
        STARTED
    }

    // Registers listeners at construction, so both activity and fragment hosts drive the same
    // pause, resume and release paths.
    public BaseIMAComponent(EventEmitter eventEmitter) {
        super(eventEmitter, BaseIMAComponent.class);

        addListener("progress", new OnProgressListener());
        addListener("activityPaused", event -> onPause());
        addListener("activityResumed", event -> onResume());
        addListener("activityDestroyed", event -> onRelease());
        addListener("fragmentPaused", event -> onPause());
        addListener("fragmentResumed", event -> onResume());
        addListener("fragmentDestroyed", event -> onRelease());
    }

    public abstract void skipCurrentAd();

    // Arrays.asList returns a new fixed-size list on each call, so add or remove on it throws
    // UnsupportedOperationException.
    @VisibleForTesting
    static public List<String> getSupportedMimeTypes() {
        String[] mimeTypes = {VAST_DASH_MIME_TYPE, VAST_HLS_MIME_TYPE, VAST_MP4_MIME_TYPE, VAST_WEBM_MIME_TYPE};
        return Arrays.asList(mimeTypes);
    }

    // Holds only the file-based MP4 and WebM types, leaving out HLS and DASH.
    @VisibleForTesting
    static public List<String> getSupportedProgressiveMimeTypes() {
        String[] mimeTypes = {VAST_MP4_MIME_TYPE, VAST_WEBM_MIME_TYPE};
        return Arrays.asList(mimeTypes);
    }

    // Each step checks for null, so a second call only clears the already-empty request list and
    // cue points again.
    public void clean() {
        cleanAdsLoader();
        releaseAdPlayer();
        destroyAdsManager();
        currentAdsRequests.clear();

        if (cuePoints != null) {
            cuePoints.clear();
        }
    }

    public void cleanAdsLoader() {
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(BaseIMAComponent.this);
            adsLoader.removeAdsLoadedListener(BaseIMAComponent.this);
        }
        adsLoader = null;
    }

    // Sets DESTROYED even when both managers were already null.
    public void destroyAdsManager() {
        if (adsManager != null) {
            adsManager.destroy();
        }

        if (streamManager != null) {
            streamManager.destroy();
        }

        adsManager = null;
        streamManager = null;

        adsManagerState = AdsManagerState.DESTROYED;
    }

    public void onRelease() {
        clean();
    }

    // The private constructor means only this class creates it; the constructor registers it for
    // "progress".
    public class OnProgressListener implements EventListener {

        private OnProgressListener() {
        }

        @Override
        public void processEvent(Event event) {
            // Prefers the long properties and falls back to the int ones. For example, an event
            // with durationLong 7200000 stores 7200000, and one carrying only duration 30000
            // stores 30000.
            duration = event.properties.containsKey("durationLong") ? event.getLongProperty("durationLong") : event.getIntegerProperty("duration");
            playheadPosition = event.properties.containsKey("playheadPositionLong") ? event.getLongProperty("playheadPositionLong") : event.getIntegerProperty("playheadPosition");
        }
    }

    public void releaseAdPlayer() {
        if (googleIMAVideoAdPlayer != null) {
            googleIMAVideoAdPlayer.release();
            this.googleIMAVideoAdPlayer = null;
        }
    }

    // shouldSkipAdBreak passes -1 when pod info is unknown, which is not treated as a pre-roll.
    public boolean isPreRoll(long cuePointTime) {
        return cuePointTime == 0;
    }

    /**
     * Create a new {@link AdErrorEvent} with the given {@link AdError.AdErrorType}.
     *
     * @param adEventType The type of {@link AdError} to create.
     * @param errorCode   The error code from the {@link AdError}.
     * @return The newly created {@link AdErrorEvent}.
     */
    public AdErrorEvent getAdErrorEvent(AdError.AdErrorType adEventType, String errorCode) {
        // Builds a new AdError on each getError call, passing 0 and errorCode to the AdError
        // constructor; there is no user request context.
        return new AdErrorEvent() {
            @Override
            public AdError getError() {
                return new AdError(adEventType, 0, errorCode);
            }

            @Override
            public Object getUserRequestContext() {
                return null;
            }
        };
    }

    /**
     * Creates map for an {@link AdEvent} analytics.
     *
     * @param adEvent The {@link AdEvent} that a map is created for.
     * @return The newly created {@link Map}.
     */
    public Map<String, Object> getAdEventProperties(AdEvent adEvent) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("adEvent", adEvent);
        properties.put("video", video);
        properties.put("cue_points", cuePoints);
        // An empty string stands in when the event has no ad.
        properties.put("adId", adEvent.getAd() != null ? adEvent.getAd().getAdId() : "");
        properties.put("adTitle", adEvent.getAd() != null ? adEvent.getAd().getTitle() : "");
        // The tag URL is added only when the index is inside the request list. For example, index
        // 2 with two requests leaves out "adTagUrl".
        if (currentAdIndex < currentAdsRequests.size()) {
            properties.put("adTagUrl", currentAdsRequests.get(currentAdIndex).getAdTagUrl());
        }
        return properties;
    }

    public abstract void onResume();

    public abstract void onPause();

    /**
     * Return the ad position
     *
     * @return ad position (in milliseconds).
     * @deprecated Use getAdPositionLong()
     */
    @Deprecated
    public int getAdPosition() {
        // The narrowing cast truncates positions beyond the int range.
        return (int) getAdPositionLong();
    }

    /**
     * Return the ad position
     *
     * @return ad position (in milliseconds).
     */
    public long getAdPositionLong() {
        // Falls back to TIME_NOT_READY when no ad player is attached.
        long adPosition = GoogleIMAVideoAdPlayer.TIME_NOT_READY;
        if (googleIMAVideoAdPlayer != null) {
            adPosition = googleIMAVideoAdPlayer.getCurrentPositionLong();
        }
        return adPosition;
    }

    @VisibleForTesting
    public AdsRenderingSettings getAdsRenderingSettings() {
        return adsRenderingSettings;
    }

    /**
     * @return content video position (in milliseconds).
     */
    public long getContentPositionLong() {
        // Returns 0 before any content position has been recorded.
        if (originalEvent == null) {
            return 0L;
        }

        return originalEvent.properties.containsKey("playheadPositionLong") ? originalEvent.getLongProperty("playheadPositionLong") : originalEvent.getIntegerProperty("playheadPosition");
    }

    /**
     * A method used by the IMA SDK to request video progress updates.
     *
     * @return an object with the current position of the content video and the total duration.
     */
    @Override
    public VideoProgressUpdate getContentProgress() {
        VideoProgressUpdate progressUpdate = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        // For example, playhead 15000 and duration 60000 give that update, while a duration of 0
        // or an ad on screen gives VIDEO_TIME_NOT_READY.
        if (isPresentingAd || duration <= 0) {
            return progressUpdate;
        }
        return new VideoProgressUpdate(playheadPosition, duration);
    }

    public void setContentPosition(long position) {
        Log.d(TAG, "setContentPosition LONG:  isPresentingAd = " + isPresentingAd + ", useAdRules = " + useAdRules + ", adsManagerState = " + adsManagerState + ", originalEvent = " + originalEvent);
        if (originalEvent == null) {
            originalEvent = new Event("play");
        }
        // getContentPositionLong prefers this long key, so it returns the position set here. The
        // skipCuePoints flag is stored alongside it.
        originalEvent.properties.put("playheadPositionLong", position);
        originalEvent.properties.put("skipCuePoints", true);
        Log.d(TAG, "setContentPosition LONG: " + position + ", originalEvent properties: " + originalEvent.getProperties());
    }

    /**
     * @return current index of played ad
     */
    public int getCurrentAdIndex() {
        return currentAdIndex;
    }

    /**
     * @return list of defined {@link AdsRequest} object
     */
    @NonNull
    public List<AdsRequest> getCurrentAdsRequests() {
        return currentAdsRequests;
    }

    /**
     * @return SDK settings
     */
    public ImaSdkSettings getImaSdkSettings() {
        return sdkSettings;
    }

    public boolean isLive() {
        return baseVideoView != null && baseVideoView.getVideoDisplay().isLive();
    }

    public boolean isPlayingAd() {
        return googleIMAVideoAdPlayer != null && googleIMAVideoAdPlayer.isPlaying();
    }

    // Returns true only under ad rules. The current ad comes from adsManager, or from
    // streamManager if there is no adsManager. A live stream discards any break that is not a
    // pre-roll. Otherwise, with a seek target set, a pod index of -1 keeps the break, and a break
    // starting before the target is discarded.
    public boolean shouldSkipAdBreak() {
        boolean skipAd = false;
        if (useAdRules) {
            final Ad currentAd;
            if (adsManager != null) {
                currentAd = adsManager.getCurrentAd();
            } else if (streamManager != null) {
                currentAd = streamManager.getCurrentAd();
            } else {
                currentAd = null;
            }

            AdPodInfo podInfo = currentAd == null ? null : currentAd.getAdPodInfo();
            // The cast applies before multiplying, so an offset of 12.7 seconds gives 12000. A
            // seek target of 90000 then discards this break, and a missing pod gives -1, which the
            // later ">= 0" check lets through.
            final int cuePointTime = podInfo == null ? -1 :(int) podInfo.getTimeOffset() * 1000;

            if (isLive() && !isPreRoll(cuePointTime)) {
                skipAd = true;
                Log.v(TAG, "Discarding Ad break");
            } else if (mTargetSeekWithoutAdsPosition > 0) {
                if (podInfo != null && podInfo.getPodIndex() == -1) {
                    return false;
                }
                if (cuePointTime >= 0 && cuePointTime < mTargetSeekWithoutAdsPosition) {
                    Log.v(TAG, "Discarding Ad break");
                    skipAd = true;
                }
            }
        }
        return skipAd;
    }

    // Without ad rules, adsManager is destroyed; with ad rules it is kept. streamManager is
    // destroyed in both cases. Unlike destroyAdsManager, neither reference is nulled.
    public void skipCurrentAds() {
        if (!useAdRules) {
            if (adsManager != null) {
                adsManager.destroy();
                adsManagerState = AdsManagerState.DESTROYED;
            }
        }

        if (streamManager != null) {
            streamManager.destroy();
            adsManagerState = AdsManagerState.DESTROYED;
        }
    }

    /**
     * Method to update targeting values.
     *
     * @param adTargetingValues values that will be used for targeting
     */
    public void updateAdTargetingValues(@NonNull Map<String, String> adTargetingValues) {
        // A null argument throws here, before the clear, so the existing values remain.
        Objects.requireNonNull(adTargetingValues);
        this.adTargetingValues.clear();
        this.adTargetingValues.putAll(adTargetingValues);
    }

    public void useAdRules(boolean useAdRules) {
        this.useAdRules = useAdRules;
    }
}
