/*
 * Lists analytics property keys as compile-time String constants on an annotation type whose
 * SOURCE retention leaves nothing of it at runtime. Most keys come in two spellings, a snake_case
 * form and a _LEGACY camelCase form, such as "client_id" and "clientID". The nested Companion,
 * reached through COMPANION, repeats every constant with the same value, so the two copies must be
 * edited together.
 */
package nz.co.obretor.news.data.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AnalyticsProperty {
    /**
     * CATEGORY and LABEL have the same names and values as those in GalleryAnalyticsProperty, but
     * each file holds its own copy, so changing one leaves the other as it was.
     */
    public static final String CATEGORY = "category";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_ID_LEGACY = "clientID";
    public static final Companion COMPANION = Companion.$$INSTANCE;
    /**
     * ENDPOINT, CATEGORY, LABEL and the destination, event schema and nav place keys have no
     * _LEGACY partner.
     */
    public static final String ENDPOINT = "endpoint";
    public static final String ENDPOINT_DETAIL = "endpoint_detail";
    public static final String ENDPOINT_DETAIL_LEGACY = "endpointDetail";
    public static final String HIT_TIMESTAMP = "hit_timestamp";
    public static final String HIT_TIMESTAMP_LEGACY = "hitTimestamp";
    public static final String LABEL = "label";
    public static final String MODULE_NAME = "module_name";
    public static final String MODULE_NAME_LEGACY = "moduleName";
    /**
     * The PROPERTY_ prefix appears only in constant names and never in their values, so a search
     * by value won't find it.
     */
    public static final String PROPERTY_DESTINATION = "destination";
    public static final String PROPERTY_EVENT_SCHEMA = "event_schema";
    public static final String PROPERTY_FIREBASE_APP_ID = "firebasesdk_app_instance_id";
    public static final String PROPERTY_FIREBASE_APP_ID_LEGACY = "firebaseAppInstanceID";
    public static final String PROPERTY_FIREBASE_SESSION_ID = "firebasesdk_session_id";
    public static final String PROPERTY_FIREBASE_SESSION_ID_LEGACY = "firebaseSessionID";
    public static final String PROPERTY_NAV_PLACE = "nav_place";
    public static final String SCROLL_DEPTH = "scroll_depth";
    public static final String SCROLL_DEPTH_LEGACY = "scrollDepth";
    /**
     * The value carries a prefix absent from the constant name, unlike its legacy partner
     * "sessionID".
     */
    public static final String SESSION_ID = "tvnz_session_id";
    public static final String SESSION_ID_LEGACY = "sessionID";
    /**
     * The only _LEGACY key here without a snake_case partner.
     */
    public static final String VIDEO_STREAM_TYPE_LEGACY = "videoStreamType";

    public static final class Companion {
        /**
         * Built once at class initialization; the private constructor stops other classes making
         * more.
         */
        static final Companion $$INSTANCE = new Companion();

        public static final String CATEGORY = "category";

        public static final String CLIENT_ID = "client_id";

        public static final String CLIENT_ID_LEGACY = "clientID";

        public static final String ENDPOINT = "endpoint";

        public static final String ENDPOINT_DETAIL = "endpoint_detail";

        public static final String ENDPOINT_DETAIL_LEGACY = "endpointDetail";

        public static final String HIT_TIMESTAMP = "hit_timestamp";

        public static final String HIT_TIMESTAMP_LEGACY = "hitTimestamp";

        public static final String LABEL = "label";

        public static final String MODULE_NAME = "module_name";

        public static final String MODULE_NAME_LEGACY = "moduleName";

        public static final String PROPERTY_DESTINATION = "destination";

        public static final String PROPERTY_EVENT_SCHEMA = "event_schema";

        public static final String PROPERTY_FIREBASE_APP_ID = "firebasesdk_app_instance_id";

        public static final String PROPERTY_FIREBASE_APP_ID_LEGACY = "firebaseAppInstanceID";

        public static final String PROPERTY_FIREBASE_SESSION_ID = "firebasesdk_session_id";

        public static final String PROPERTY_FIREBASE_SESSION_ID_LEGACY = "firebaseSessionID";

        public static final String PROPERTY_NAV_PLACE = "nav_place";

        public static final String SCROLL_DEPTH = "scroll_depth";

        public static final String SCROLL_DEPTH_LEGACY = "scrollDepth";

        public static final String SESSION_ID = "tvnz_session_id";

        public static final String SESSION_ID_LEGACY = "sessionID";

        public static final String VIDEO_STREAM_TYPE_LEGACY = "videoStreamType";

        private Companion() {
        }
    }
}
