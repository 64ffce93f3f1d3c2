/*
 * Checks how OtaCluster.FileReader cuts a firmware file into clusters, and what each cluster
 * reports about its slices: indices, sizes and CRC32 values. It then checks how a cluster cuts its
 * data into padded slivers. The file is one full cluster plus 1000 bytes, so the reader returns
 * two clusters and then null, and skipToCluster rewinds so a cluster can be read again. Expected
 * CRCs are computed here with java.util.zip.CRC32 over the same byte ranges.
 */
package com.bradalia.ble2.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.rules.TemporaryFolder;

/** Firmware files are sent as clusters of four 768-byte slices, each checked by its CRC. */
@RunWith(RobolectricTestRunner.class)
public class OtaClusterTest {

    /**
     * TemporaryFolder gives each test a fresh folder removed afterwards, so
     * newFile("firmware.bin") never clashes across tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One full cluster and then 1000 bytes, so the second cluster holds one full 768-byte slice
     * and a 232-byte remainder.
     */
    private static final int FILE_SIZE = OtaConstants.SIZE_CLUSTER + 1000;

    private File firmware(byte[] bytes) throws IOException {
        File file = folder.newFile("firmware.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] pattern() {
        byte[] bytes = new byte[FILE_SIZE];
        // 251 does not divide 768, so each slice holds a different run of bytes and a CRC taken at
        // the wrong offset would not match.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        return bytes;
    }

    private static long crc(byte[] bytes, int from, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, from, length);
        return crc.getValue();
    }

    @Test
    public void fileIsSlicedIntoClustersWithACrcPerSlice() throws IOException {
        byte[] bytes = pattern();
        OtaCluster.FileReader reader = new OtaCluster.FileReader(firmware(bytes));

        OtaCluster first = reader.readNextCluster();
        assertEquals(0, first.getFirstSliceIndex());
        assertEquals(4, first.getNumSlices());
        // Slice 2 starts at 2 × 768 = 1536.
        assertEquals(crc(bytes, 1536, 768), first.getCrcForSlice(2));

        OtaCluster last = reader.readNextCluster();
        assertEquals(4, last.getFirstSliceIndex());
        // The 1000 bytes span slices 4 and 5.
        assertEquals(5, last.getLastSliceIndex());
        assertEquals(1000 - 768, last.getSizeOfSlice(5));
        // Slice 5 starts at SIZE_CLUSTER + 768 and holds 1000 − 768 = 232 bytes.
        assertEquals(crc(bytes, OtaConstants.SIZE_CLUSTER + 768, 232), last.getCrcForSlice(5));
        assertNull(reader.readNextCluster());

        // 4 is the second cluster's first slice index, so the reader goes back and hands out that
        // cluster again.
        reader.skipToCluster(4);
        assertArrayEquals(last.data, reader.readNextCluster().data);
        try {
            // Slice 6 lies past this cluster's last slice, 5.
            last.getCrcForSlice(6);
            fail("a slice outside the cluster has no CRC");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sliversEndWithTheDataAndUnneededOnesAreDropped() {
        byte[] data = Arrays.copyOf(pattern(), 1000);
        // A cluster whose first slice index is 8, holding 1000 data bytes.
        OtaCluster cluster = new OtaCluster(8, data);

        byte[] lastSliver = cluster.getSliver(83);
        // Slivers are 12 bytes here: sliver 83 starts at 83 × 12 = 996, and copyOfRange pads the 8
        // bytes past 1000 with zeros.
        assertArrayEquals(Arrays.copyOfRange(data, 996, 1008), lastSliver);
        assertEquals(0, lastSliver[11]);
        // Sliver 84 would start at 1008, past the data, so there is none.
        assertNull(cluster.getSliver(84));
        // Only indices 0 through 127 are kept, in their order; -1 and 128 are removed.
        assertEquals(Arrays.asList(0, 127), cluster.removeUnneededSlivers(new ArrayList<>(Arrays.asList(-1, 0, 127, 128))));
        try {
            // The constructor rejects a first slice index equal to NUM_SLICES_PER_ASSET.
            new OtaCluster(OtaConstants.NUM_SLICES_PER_ASSET, data);
            fail("slice index past the asset");
        } catch (IllegalArgumentException expected) {
        }
    }
}
