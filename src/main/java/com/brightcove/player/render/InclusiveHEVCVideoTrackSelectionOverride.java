/*
 * Builds a track selection override for one video track group so that HEVC and non-HEVC formats
 * can be selected together. Each format is checked against the renderer's reported support level
 * and the selector's maximum size, frame rate and bitrate. Formats that pass are split into HEVC
 * and non-HEVC FormatHolderLists. Non-HEVC entries are then merged into the HEVC list, skipping
 * any whose resolution matches an HEVC entry or whose bitrate matches an entry already kept. The
 * merged list is sorted by each format's original position in the group, and those positions
 * become the override; if nothing passes, the default override value is returned.
 */
package com.brightcove.player.render;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverrides;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * This {@link TrackSelectionOverrideCreator} includes HEVC formats alongside non-HEVC
 * formats for video track selection.
 *
 * <p>Non-HEVC formats are left out when an HEVC format with the same resolution, or a non-HEVC
 * format with the same bitrate, is already selected.
 */
public final class InclusiveHEVCVideoTrackSelectionOverride implements TrackSelectionOverrideCreator {

    private static final String TAG = InclusiveHEVCVideoTrackSelectionOverride.class.getSimpleName();
    /**
     * Matched as a substring of Format.codecs, so any codecs string containing these letters, such
     * as one starting with hvc1, counts as HEVC; splitTrackGroupByHevcCodecs and FormatHolder
     * apply the same test.
     */
    private static final String HEVC_CODEC_NAME = "hvc";

    /**
     * In this class it is used only to ask supportsFormat about candidate formats.
     */
    private final MediaCodecVideoRenderer mediaCodecVideoRenderer;

    /**
     * A null renderer fails here with NullPointerException rather than later during track
     * selection.
     */
    public InclusiveHEVCVideoTrackSelectionOverride(MediaCodecVideoRenderer mediaCodecVideoRenderer) {
        this.mediaCodecVideoRenderer = Objects.requireNonNull(mediaCodecVideoRenderer);
    }

    /**
     * Builds a renderer with the default codec selector purely to answer format-support queries; a
     * null context throws NullPointerException before the renderer is made.
     */
    public static InclusiveHEVCVideoTrackSelectionOverride create(Context context) {
        Context context1 = Objects.requireNonNull(context);
        MediaCodecVideoRenderer mediaCodecVideoRenderer = new MediaCodecVideoRenderer(
                context1,
                MediaCodecSelector.DEFAULT
        );

        return new InclusiveHEVCVideoTrackSelectionOverride(mediaCodecVideoRenderer);
    }

    /**
     * groupIndex must be a valid index into trackGroups; a null or empty group leaves the default
     * override in place.
     */
    @Override
    public TrackSelectionOverrides.TrackSelectionOverride create(
            TrackGroupArray trackGroups,
            int groupIndex,
            DefaultTrackSelector.Parameters parameters) {

        TrackGroup trackGroup = trackGroups.get(groupIndex);
        TrackSelectionOverrides.TrackSelectionOverride trackSelectionOverride = EMPTY_TRACK_SELECTION_OVERRIDES;

        if (trackGroup != null && trackGroup.length > 0) {
            Pair<FormatHolderList, FormatHolderList> formatHolderListPair =
                    splitTrackGroupByHevcCodecs(trackGroup, parameters);
            FormatHolderList hevcList = formatHolderListPair.first;
            FormatHolderList nonHevcList = formatHolderListPair.second;
            // After this call hevcList holds the kept formats of both kinds, and nonHevcList is
            // not read again.
            FormatHolderList.addAllNonHevc(hevcList, nonHevcList);

            // Because of the merge, this is true whenever any format, HEVC or not, passed
            // isSupported.
            if (hevcList.size() > 0) {
                // This sorts hevcList in place by group index before the indices are read.
                ImmutableList<Integer> validFormatIndices = FormatHolderList.formatIndicesOf(hevcList);

                trackSelectionOverride =
                        new TrackSelectionOverrides.TrackSelectionOverride(trackGroup, validFormatIndices);
            }
        }

        return trackSelectionOverride;
    }

    private boolean isSupported(Format format, DefaultTrackSelector.Parameters parameters) {
        if (format == null) {
            return false;
        }

        boolean isSupported;

        try {
            // Only the lowest three bits hold the format support level; 0 to 3 mean not fully handled
            int formatSupport = mediaCodecVideoRenderer.supportsFormat(format) & 7;

            // The mask leaves only 0 to 7, so only levels 4 and above pass; for example a masked
            // value of 4 gives true, while 2 gives false.
            isSupported = formatSupport != 3
                    && formatSupport != 0
                    && formatSupport != 1
                    && formatSupport != 2;

        } catch (ExoPlaybackException e) {
            // A failing query counts as unsupported, so one bad format is skipped instead of
            // aborting the whole selection.
            Log.w(TAG, "Unexpected error occurred when checking Format support", e);

            isSupported = false;
        }

        // With null parameters only the renderer check applies.
        if (parameters != null) {
            isSupported &= isSupportedByParametersConstraints(format, parameters);
        }

        return isSupported;
    }

    private boolean isSupportedByParametersConstraints(
            Format format, DefaultTrackSelector.Parameters parameters) {

        int maxVideoWidth = parameters.maxVideoWidth;
        int maxVideoHeight = parameters.maxVideoHeight;
        int maxVideoFrameRate = parameters.maxVideoFrameRate;
        int maxVideoBitrate = parameters.maxVideoBitrate;

        // A field equal to Format.NO_VALUE passes its check; for example a 1920-wide format fails
        // when maxVideoWidth is 1280, but a format with unknown width passes.
        return (format.width == Format.NO_VALUE || format.width <= maxVideoWidth)
                && (format.height == Format.NO_VALUE || format.height <= maxVideoHeight)
                && (format.frameRate == Format.NO_VALUE || format.frameRate <= maxVideoFrameRate)
                && (format.bitrate == Format.NO_VALUE || format.bitrate <= maxVideoBitrate);
    }

    /**
     * Splits TrackGroup into hevc and non-hevc formats
     *
     * @return Pair of FormatHolderLists, containing first hevc formats and then
     * nonHevc formats
     */
    private Pair<FormatHolderList, FormatHolderList> splitTrackGroupByHevcCodecs(
            TrackGroup trackGroup, DefaultTrackSelector.Parameters parameters) {

        FormatHolderList nonHevcFormats = new FormatHolderList();
        FormatHolderList hevcFormats = new FormatHolderList();

        // The loop index is kept in each holder because the override must name formats by their
        // position in the original group.
        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);

            // Unsupported formats go into neither list, so they can never appear in the override.
            if (isSupported(format, parameters)) {
                FormatHolder formatHolder = new FormatHolder(i, format);

                if (format.codecs != null && format.codecs.contains(HEVC_CODEC_NAME)) {
                    hevcFormats.add(formatHolder);
                } else {
                    nonHevcFormats.add(formatHolder);
                }
            }
        }

        return new Pair<>(hevcFormats, nonHevcFormats);
    }

    public static final class FormatHolderList extends ArrayList<FormatHolder> {

        private FormatHolderList() {}

        /**
         * Adds the non-HEVC {@link FormatHolder}s of the second list to the first one,
         * skipping duplicates.
         */
        public static void addAllNonHevc(
                FormatHolderList list1,
                FormatHolderList list2) {

            // list1 is modified; list2 is only read.
            list1.addAllNonHEVCFormatHolder(list2);
        }

        private void addAllNonHEVCFormatHolder(FormatHolderList formatHolders) {

            for (FormatHolder formatHolder : formatHolders) {
                addNonHEVCFormatHolder(formatHolder);
            }
        }

        /**
         * Add only unique and NOT HEVC Formats
         */
        private void addNonHEVCFormatHolder(FormatHolder formatHolder) {
            // HEVC holders are never added through this path, even if the caller passes some.
            if (FormatHolder.isHevcHolder(formatHolder)) {
                return;
            }

            boolean addFormatHolder = true;

            // The check runs against every holder kept so far, including non-HEVC holders added
            // earlier in the same merge. If the formats at group indices 1 and 3 are both non-HEVC
            // at 5,000,000 bps, only index 1 is kept, because the split adds them in ascending
            // index order. A non-HEVC 1280x720 format is dropped if an HEVC 1280x720 format is
            // present.
            for (FormatHolder formatHolder1 : this) {
                if ((FormatHolder.isHevcHolder(formatHolder1)
                        && FormatHolder.haveSameResolution(formatHolder1, formatHolder))
                        || (!FormatHolder.isHevcHolder(formatHolder1)
                        && FormatHolder.haveSameBitrate(formatHolder1, formatHolder))) {
                    // HEVC have identical resolution, or non-HEVC have identical bitrate
                    // Should be filtered out
                    addFormatHolder = false;
                    break;
                }
            }

            if (addFormatHolder) {
                add(formatHolder);
            }
        }

        public static ImmutableList<Integer> formatIndicesOf(FormatHolderList formatHolders) {
            return formatHolders.getFormatIndices();
        }

        private ImmutableList<Integer> getFormatIndices() {
            // Sorting mutates this list itself, giving ascending group indices.
            Collections.sort(this);
            List<Integer> formatIndices = new ArrayList<>(size());
            for (int i = 0; i < size(); i++) {
                formatIndices.add(FormatHolder.getIndex(get(i)));
            }
            return ImmutableList.copyOf(formatIndices);
        }
    }

    /**
     * Pairs a format with its index in the track group so that the split, merge and sort keep the
     * position the override needs.
     */
    public static final class FormatHolder implements Comparable<FormatHolder> {

        private final int index;
        private final Format format;
        private final boolean isHEVC;

        private FormatHolder(int index, Format format) {
            this.index = index;
            this.format = format;
            // Computed once, using the same substring rule as the split; format must be non-null,
            // which isSupported checks before any holder is built.
            this.isHEVC = format.codecs != null && format.codecs.contains(HEVC_CODEC_NAME);
        }

        @Override
        public int compareTo(FormatHolder compareFormatHolder) {
            // Indices are non-negative positions within a group, so this subtraction cannot
            // overflow.
            return index - compareFormatHolder.index;
        }

        public static int getIndex(FormatHolder formatHolder) {
            return formatHolder.index;
        }

        public static boolean isHevcHolder(FormatHolder formatHolder) {
            return formatHolder.isHEVC();
        }

        public static boolean haveSameBitrate(FormatHolder formatHolder1, FormatHolder formatHolder2) {
            return formatHolder1.isSameBitrate(formatHolder2);
        }

        public static boolean haveSameResolution(FormatHolder formatHolder1, FormatHolder formatHolder2) {
            return formatHolder1.isSameResolution(formatHolder2);
        }

        private boolean isHEVC() {
            return isHEVC;
        }

        private boolean isSameBitrate(FormatHolder formatHolder) {
            // Two formats whose bitrate is Format.NO_VALUE compare equal here, so a second
            // non-HEVC format with unknown bitrate counts as a duplicate.
            return formatHolder.format.bitrate == format.bitrate;
        }

        private boolean isSameResolution(FormatHolder formatHolder) {
            // Both dimensions must match; for example 1280x720 and 1280x1080 count as different
            // resolutions.
            return formatHolder.format.width == format.width
                    && formatHolder.format.height == format.height;
        }
    }
}
