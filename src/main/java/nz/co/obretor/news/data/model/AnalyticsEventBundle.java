/*
 * Groups analytics event names as compile-time String constants declared on an annotation type.
 * Each value is declared twice, on the annotation itself and on the nested Companion reached
 * through COMPANION; both sets hold identical strings and nothing ties them together, so any edit
 * must be made in both places.
 */
package nz.co.obretor.news.data.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the compiler drops the annotation, so it is invisible at runtime, while
 * the String constants are inlined into code that uses them, so a changed value reaches callers
 * only once they are recompiled.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AnalyticsEventBundle {
    public static final String ARTICLE_SHOWN = "articleShown";
    public static final Companion COMPANION = Companion.$$INSTANCE;
    public static final String NAVIGATION_MENU = "navigationMenu";
    /**
     * Names and values don't always match: NAVIGATION_MODULE is "moduleNavigation",
     * NAVIGATION_SHORTCUT is "shortcutMenu" and SCREEN_VIEW is just "screen".
     */
    public static final String NAVIGATION_MODULE = "moduleNavigation";
    public static final String NAVIGATION_MODULE_TITLE = "moduleTitleNavigation";
    public static final String NAVIGATION_SHORTCUT = "shortcutMenu";
    public static final String NAVIGATION_TABS = "navigationTabs";
    public static final String SCREEN_VIEW = "screen";
    public static final String SCROLL = "scroll";
    public static final String TABOOLA_CLICK = "taboolaClick";
    public static final String VIDEO_ABANDON = "videoAbandon";
    public static final String VIDEO_AD_ENDED = "videoAdEnded";
    public static final String VIDEO_AD_STARTED = "videoAdStarted";
    public static final String VIDEO_COMPLETED = "videoCompleted";
    public static final String VIDEO_PAUSE = "videoPause";
    public static final String VIDEO_PLAY = "videoPlay";
    public static final String VIDEO_SCRUB_ENDED = "videoScrubEnded";
    public static final String VIDEO_SCRUB_JUMP = "videoScrubJump";
    public static final String VIDEO_SCRUB_STARTED = "videoScrubStarted";
    public static final String VIDEO_UNPAUSE = "videoUnpause";
    public static final String VIDEO_WATCH = "videoWatch";

    public static final class Companion {
        /**
         * Created once during class initialization; the private constructor below stops other
         * classes creating more.
         */
        static final Companion $$INSTANCE = new Companion();

        public static final String ARTICLE_SHOWN = "articleShown";

        public static final String NAVIGATION_MENU = "navigationMenu";

        public static final String NAVIGATION_MODULE = "moduleNavigation";

        public static final String NAVIGATION_MODULE_TITLE = "moduleTitleNavigation";

        public static final String NAVIGATION_SHORTCUT = "shortcutMenu";

        public static final String NAVIGATION_TABS = "navigationTabs";

        public static final String SCREEN_VIEW = "screen";

        public static final String SCROLL = "scroll";

        public static final String TABOOLA_CLICK = "taboolaClick";

        public static final String VIDEO_ABANDON = "videoAbandon";

        public static final String VIDEO_AD_ENDED = "videoAdEnded";

        public static final String VIDEO_AD_STARTED = "videoAdStarted";

        public static final String VIDEO_COMPLETED = "videoCompleted";

        public static final String VIDEO_PAUSE = "videoPause";

        public static final String VIDEO_PLAY = "videoPlay";

        public static final String VIDEO_SCRUB_ENDED = "videoScrubEnded";

        public static final String VIDEO_SCRUB_JUMP = "videoScrubJump";

        public static final String VIDEO_SCRUB_STARTED = "videoScrubStarted";

        public static final String VIDEO_UNPAUSE = "videoUnpause";

        public static final String VIDEO_WATCH = "videoWatch";

        private Companion() {
        }
    }
}
