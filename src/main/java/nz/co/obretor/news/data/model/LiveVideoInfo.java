package nz.co.obretor.news.data.model;

import org.threeten.bp.ZonedDateTime;

/**
 * Read-only view: getters only, with start and end as ZonedDateTime values.
 */
public interface LiveVideoInfo {
    Additional getAdditional();

    ZonedDateTime getEnd();

    String getImaUrl();

    String getImageUrl();

    String getLiveStreamFinishedImageUrl();

    String getLiveStreamUrl();

    ZonedDateTime getStart();

    String getTitle();
}
