package com.bradalia.ble2.proto;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * OTA stands for "over the air": firmware updates sent to devices using Bluetooth.  These constants are used
 * when sending the OTA firmware update bundles.
 *
 * <ul>
 * <li>A sliver is 12 bytes</li>
 * <li>A slice is 768 bytes and contains 64 slivers</li>
 * <li>A cluster is 3072 bytes and contains 4 slices (256 slivers)</li>
 * <li>An asset is 196,608 bytes and contains 256 slices (64 clusters)</li>
 * </ul>
 */
public class OtaConstants {
    /**
     * These counts and sizes must stay consistent. SIZE_SLICE (768) equals NUM_SLIVERS_PER_SLICE *
     * SIZE_SLIVER (64 * 12), and SIZE_CLUSTER is 4 * 64 * 12 = 3072.
     */
    public static final int NUM_CLUSTERS_PER_ASSET = 64;
    public static final int NUM_SLICES_PER_CLUSTER = 4;
    /**
     * 64 * 4 = 256 slices, so valid slice indices are 0 to 255.
     */
    public static final int NUM_SLICES_PER_ASSET = NUM_CLUSTERS_PER_ASSET * NUM_SLICES_PER_CLUSTER;

    public static final int NUM_SLIVERS_PER_SLICE = 64;
    public static final int NUM_SLIVERS_PER_CLUSTER = NUM_SLICES_PER_CLUSTER * NUM_SLIVERS_PER_SLICE;
    /**
     * 256 * 64 = 16384 slivers per asset.
     */
    public static final int NUM_SLIVERS_PER_ASSET = NUM_SLICES_PER_ASSET * NUM_SLIVERS_PER_SLICE;

    public static final int SIZE_SLIVER = 12;//in bytes
    public static final int SIZE_SLICE = 768;//in bytes
    public static final int SIZE_CLUSTER = NUM_SLICES_PER_CLUSTER * NUM_SLIVERS_PER_SLICE * SIZE_SLIVER;
    /**
     * 64 * 3072 = 196,608 bytes.
     */
    public static final int SIZE_ASSET = NUM_CLUSTERS_PER_ASSET * SIZE_CLUSTER;

    public static final long WRITE_RATE_MS = 60;
    /**
     * 8 bytes of 8 bits give 64 bits, one per sliver of a slice. OtaStatusResponse reads each
     * bitmap entry 8 bits at a time.
     */
    public static final int SIZE_BITMAP = 8;//in bytes

    /**
     * Throw an exception if the slice index is outside of the range for the number of slices in an asset
     */
    public static void validateSliceIndex(int sliceIndex) throws IllegalArgumentException {
        if (sliceIndex < 0 || sliceIndex >= NUM_SLICES_PER_ASSET) {
            throw new IllegalArgumentException(String.format("sliceIndex %d is invalid. Valid range is %d to %d", sliceIndex, 0, NUM_SLICES_PER_ASSET - 1));
        }
    }

    /**
     * Throw an exception if the sliver index is outside of the range for the number of slivers in a cluster
     */
    public static void validateSliverIndex(int sliverIndex) throws IllegalArgumentException {
        // Sliver indices are cluster-relative, so the bound is 256 rather than the asset total.
        if (sliverIndex < 0 || sliverIndex >= NUM_SLIVERS_PER_CLUSTER) {
            throw new IllegalArgumentException(String.format("sliverIndex %d is invalid. Valid range is %d to %d", sliverIndex, 0, NUM_SLIVERS_PER_CLUSTER - 1));
        }

    }

    /**
     * Also rejects slices that don't start a cluster: 8 passes, 6 throws.
     */
    public static void validateStartOfCluster(int sliceIndex) throws IllegalArgumentException {
        validateSliceIndex(sliceIndex);
        if (sliceIndex % NUM_SLICES_PER_CLUSTER != 0) {
            throw new IllegalArgumentException(String.format("SliceIndex %d does not align with the start of a cluster." +
                            "Note a cluster has %d bytes and %d slices",
                    sliceIndex, SIZE_CLUSTER, NUM_SLICES_PER_CLUSTER));
        }
    }

    /**
     * Source retention means these values are checked only by lint on annotated strings, never at
     * run time.
     */
    @StringDef({Chip.ARM, Chip.BCM, Chip.DIALOG, Chip.SD, Chip.TI, Chip.ST, Chip.YALE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Chip {
        String ARM = "arm";
        String BCM = "bcm";
        String DIALOG = "dlg";
        String SD = "sd";
        String TI = "ti";
        String ST = "st";
        String YALE = "yale";
    }
}
