/*
 * Defines the string keys for analytics event kinds as constants on an annotation type. A nested
 * holder class repeats each key and is reached through one shared instance.
 */
package nz.co.obretor.news.data.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation after compilation, so it cannot be read by reflection at
 * runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AnalyticsEvent
{
    /**
     * Screen view
     */
    String SCREEN_VIEW = "screen";
    /**
     * Video play
     */
    String VIDEO_PLAY = "videoPlay";
    /**
     * Video complete
     */
    String VIDEO_COMPLETED = "videoCompleted";
    /**
     * Article shown
     */
    String ARTICLE_SHOWN = "articleShown";
    /**
     * Scroll
     */
    String SCROLL = "scroll";
    /**
     * Image shown
     */
    String IMAGE_SHOWN = "imageShown";

    final class Companion
    {
        /**
         * Each holder field copies the matching outer constant, so editing an outer value updates
         * both.
         */
        public static final String SCREEN_VIEW = AnalyticsEvent.SCREEN_VIEW;
        public static final String VIDEO_PLAY = AnalyticsEvent.VIDEO_PLAY;
        public static final String VIDEO_COMPLETED = AnalyticsEvent.VIDEO_COMPLETED;
        public static final String ARTICLE_SHOWN = AnalyticsEvent.ARTICLE_SHOWN;
        public static final String SCROLL = AnalyticsEvent.SCROLL;
        public static final String IMAGE_SHOWN = AnalyticsEvent.IMAGE_SHOWN;
        /**
         * The private constructor makes this the only instance; COMPANION exposes it.
         */
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }

    Companion COMPANION = Companion.$$INSTANCE;
}
