/*
 * Names the property keys for gallery analytics as compile-time String constants on a
 * SOURCE-retention annotation, which leaves no trace at runtime. Six keys pair a snake_case value
 * with a _LEGACY camelCase one; the nested Companion, reached through COMPANION, repeats all of
 * them with identical values and must be edited alongside.
 */
package nz.co.obretor.news.data.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GalleryAnalyticsProperty {
    /**
     * ACTION, CATEGORY, ENVIRONMENT, LABEL and SOURCE_LOCATION have no legacy form.
     */
    public static final String ACTION = "action";
    /**
     * CATEGORY and LABEL repeat values also defined in AnalyticsProperty; each file holds its own
     * copy.
     */
    public static final String CATEGORY = "category";
    public static final Companion COMPANION = Companion.$$INSTANCE;
    public static final String ENVIRONMENT = "environment";
    public static final String FULL_SCREEN = "full_screen";
    public static final String FULL_SCREEN_LEGACY = "fullScreen";
    public static final String GALLERY_TITLE = "gallery_title";
    public static final String GALLERY_TITLE_LEGACY = "galleryTitle";
    public static final String IMAGE_SOURCE = "image_source";
    public static final String IMAGE_SOURCE_LEGACY = "imageSource";
    public static final String IMAGE_URL = "image_url";
    /**
     * The legacy spelling keeps URL in capitals, so it is not a plain camelCase conversion of
     * "image_url".
     */
    public static final String IMAGE_URL_LEGACY = "imageURL";
    public static final String ITEM_POSITION = "item_position";
    public static final String ITEM_POSITION_LEGACY = "itemPosition";
    public static final String LABEL = "label";
    public static final String SOURCE_LOCATION = "source_location";
    public static final String TOTAL_ITEMS = "total_items";
    public static final String TOTAL_ITEMS_LEGACY = "totalItems";

    public static final class Companion {
        /**
         * Built once at class initialization; the private constructor stops other classes making
         * more.
         */
        static final Companion $$INSTANCE = new Companion();

        public static final String ACTION = "action";

        public static final String CATEGORY = "category";

        public static final String ENVIRONMENT = "environment";

        public static final String FULL_SCREEN = "full_screen";

        public static final String FULL_SCREEN_LEGACY = "fullScreen";

        public static final String GALLERY_TITLE = "gallery_title";

        public static final String GALLERY_TITLE_LEGACY = "galleryTitle";

        public static final String IMAGE_SOURCE = "image_source";

        public static final String IMAGE_SOURCE_LEGACY = "imageSource";

        public static final String IMAGE_URL = "image_url";

        public static final String IMAGE_URL_LEGACY = "imageURL";

        public static final String ITEM_POSITION = "item_position";

        public static final String ITEM_POSITION_LEGACY = "itemPosition";

        public static final String LABEL = "label";

        public static final String SOURCE_LOCATION = "source_location";

        public static final String TOTAL_ITEMS = "total_items";

        public static final String TOTAL_ITEMS_LEGACY = "totalItems";

        private Companion() {
        }
    }
}
