package nz.co.obretor.news.data.model;

import z7.t_2;

/**
 * Read-only view: getters only, with start and end as t_2 values.
 */
public interface LiveVideoInfo {
    Additional getAdditional();

    t_2 getEnd();

    String getImaUrl();

    String getImageUrl();

    String getLiveStreamFinishedImageUrl();

    String getLiveStreamUrl();

    t_2 getStart();

    String getTitle();
}
