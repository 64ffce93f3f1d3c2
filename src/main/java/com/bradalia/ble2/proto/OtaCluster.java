/*
 * Holds one chunk of firmware bytes tagged with the asset-wide index of its first 768-byte slice,
 * and answers per-slice sizes, per-slice CRC32 values and 12-byte sliver reads against it. The
 * nested FileReader builds these chunks by reading up to SIZE_CLUSTER bytes at a time from a file.
 * After each read it advances a running slice index, so successive clusters get consecutive slice
 * numbers. skipToCluster reopens the file at a slice boundary and resets that index, so call it
 * before the readNextCluster call that should start there.
 */
package com.bradalia.ble2.proto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Cluster is a chunk of firmware update data of up to 3072 bytes.
 * <ul>
 * <li>A cluster contains 4 slices of 768 bytes each</li>
 * <li>A cluster contains 256 slivers of 12 bytes each</li>
 * </ul>
 */
public class OtaCluster {

    public static final Logger logger = LoggerFactory.getLogger(OtaCluster.class);

    public int firstSliceIndex;
    public byte[] data;

    /**
     * The index must lie in 0..255 (NUM_SLICES_PER_ASSET - 1); the array is kept by reference, and
     * its length decides how many slices the cluster covers.
     */
    public OtaCluster(int firstSliceIndex, byte[] byteArray) {
        OtaConstants.validateSliceIndex(firstSliceIndex);
        if (byteArray == null) {
            throw new IllegalArgumentException("Can't create an OtaCluster with byteArray = null");
        }
        this.firstSliceIndex = firstSliceIndex;
        this.data = byteArray;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Finds the slice by its offset from the cluster's first slice and hashes only that slice's
     * bytes; e.g. firstSliceIndex 8 with 2000 bytes spans slices 8..10, and slice 10 hashes bytes
     * 1536..1999 (464 bytes).
     */
    public long getCrcForSlice(int sliceIndex) {
        if (sliceIndex < firstSliceIndex || sliceIndex > getLastSliceIndex()) {
            throw new IllegalArgumentException(String.format("Can't calculate CRC for sliceIndex %d because this sliceIndex is outside of the current cluster [%d, %d]", sliceIndex, firstSliceIndex, getLastSliceIndex()));
        }
        CRC32 crc = new CRC32();
        //The first slice of the cluster has byteIndex 0.  So we have to offset the sliceIndex by the beginning of the cluster
        int byteIndex = (sliceIndex - firstSliceIndex) * OtaConstants.SIZE_SLICE;
        int sizeOfSlice = getSizeOfSlice(sliceIndex);
        crc.update(data, byteIndex, sizeOfSlice); // The last slice of the asset may be less than 768 bytes
        return crc.getValue();
    }

    public int getFirstSliceIndex() {
        return firstSliceIndex;
    }

    public int getLastSliceIndex() {
        return firstSliceIndex + getNumSlices() - 1;
    }

    public int getNumSlices() {
        // Rounds up so a short final slice still counts: 2000 bytes gives ceil(2.6) = 3 slices,
        // and an empty array gives 0.
        return (int) Math.ceil(((double) data.length) / ((double) OtaConstants.SIZE_SLICE));
    }

    public int getNumSlivers() {
        return getNumSlices() * OtaConstants.NUM_SLIVERS_PER_SLICE;
    }

    public int getSizeOfSlice(int sliceIndex) {
        if (sliceIndex == getLastSliceIndex()) {//last slice of the asset
            int startByteIndex = (sliceIndex - firstSliceIndex) * OtaConstants.SIZE_SLICE;
            return data.length - startByteIndex;
        }
        return OtaConstants.SIZE_SLICE;
    }

    /**
     * The sliver index is relative to the cluster start (0..255). A sliver starting beyond the
     * data returns null, while one that starts inside but runs past the end is zero-padded to 12
     * bytes by Arrays.copyOfRange.
     */
    public byte[] getSliver(int sliverIndex) {
        OtaConstants.validateSliverIndex(sliverIndex);
        int startByteIndex = sliverIndex * OtaConstants.SIZE_SLIVER;
        if (startByteIndex >= data.length) {
            logger.debug("Sliver {} is past the end of the asset.  Returning empty bytes", sliverIndex);
            return null;
        }
        return Arrays.copyOfRange(data, startByteIndex, startByteIndex + OtaConstants.SIZE_SLIVER);
    }

    /**
     * Keeps only indices below this cluster's real sliver count, in their original order and with
     * duplicates; e.g. 3 slices give 192 slivers, so 191 stays while 192 and -1 are dropped.
     */
    public ArrayList<Integer> removeUnneededSlivers(ArrayList<Integer> slivers) {
        ArrayList<Integer> neededSlivers = new ArrayList<>();
        int numSlivers = getNumSlivers();

        for (Integer sliver : slivers) {
            if (sliver >= 0 && sliver < numSlivers) {
                neededSlivers.add(sliver);
            } else {
                logger.debug("Sliver {} is unneeded and has been removed", sliver);
            }
        }

        return neededSlivers;
    }

    /**
     * A wrapper class for reading OtaCluster from the filesystem
     *
     * @see FileInputStream
     */
    public static class FileReader {
        /**
         * Starts at 0 and is the slice index given to the next cluster read.
         */
        public int currentSliceIndex;
        public File file;
        public FileInputStream stream;

        public FileReader(File file) throws IOException {
            this.file = file;
            stream = new FileInputStream(file);
        }

        public OtaCluster readNextCluster() throws IOException {
            int firstSliceIndex = currentSliceIndex;
            byte[] buffer = new byte[OtaConstants.SIZE_CLUSTER];
            int readNumBytes = stream.read(buffer);
            // At end of stream read returns -1, and ceil(-1/768) is 0, so the index stays put; a
            // 2000-byte read advances it by 3.
            int numSlicesInCluster = (int) Math.ceil(((double) readNumBytes / (double) OtaConstants.SIZE_SLICE));
            currentSliceIndex += numSlicesInCluster;
            if (readNumBytes <= 0) {
                getLogger().info("Done reading data from file {}.  file.length = {}", file, file.length());
                return null; //Null stands for "there are no more clusters to be read"
            }
            getLogger().info("Read cluster {} from file.  Cluster.size = {}", firstSliceIndex, readNumBytes);
            //Get rid of the extra zeroes at the end
            byte[] clusterBytes = (readNumBytes == OtaConstants.SIZE_CLUSTER) ? buffer : Arrays.copyOf(buffer, readNumBytes);
            return new OtaCluster(firstSliceIndex, clusterBytes);
        }

        /**
         * Reopens the file instead of seeking back, then skips sliceIndex * 768 bytes; e.g. slice
         * 8 lands at byte 6144. A short skip raises IOException before currentSliceIndex changes.
         */
        public void skipToCluster(int sliceIndex) throws IOException {
            OtaConstants.validateSliceIndex(sliceIndex);

            int byteIndex = sliceIndex * OtaConstants.SIZE_SLICE;
            getLogger().info("Advancing the firmware update file to position {}, which corresponds to sliceIndex {}", byteIndex, sliceIndex);
            if (stream != null) {
                stream.close();
            }
            stream = new FileInputStream(file);
            long bytesSkipped = stream.skip(byteIndex);
            if (bytesSkipped != byteIndex) {
                throw new IOException(String.format("Could not skip to sliceIndex %d (byte index %d).  There are only %d bytes in the file.", sliceIndex, byteIndex, bytesSkipped));
            }
            currentSliceIndex = sliceIndex;
        }
    }
}
