/*
 * Feeds synthetic camera preview frames that contain QR codes into the barcode scanner fragment,
 * hosted in a bare activity. The tests read what the scanner hands on through the host's view
 * model. frameShowing builds each frame. awaitSerial polls the view model while it advances both
 * the main looper and real time.
 */
package com.bradalia.luna.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bradalia.luna.commons.camera.CameraSource;
import com.bradalia.luna.ui.setup.barcode.BarcodeScannerFragment;
import com.bradalia.luna.viewmodel.BarcodeScanViewModel;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The barcode scanner reads a device's serial from the camera's preview frames. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /** An NV21 preview frame showing a QR code with this text on white. */
    static byte[] frameShowing(String text) throws Exception {
        // The frame must match the camera's preview size; for the 300 by 300 code placed at x 170
        // and y 90 to land whole in the picture, width must be at least 470 and height at least
        // 390.
        int width = CameraSource.PREVIEW_WIDTH, height = CameraSource.PREVIEW_HEIGHT;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 layout: width*height luma bytes followed by width*height/2 bytes of interleaved
        // chroma, hence the factor 3/2.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 255 is white and chroma 128 is the neutral value, so the frame starts as a
        // colourless white picture.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // Each dark module becomes luma 0 in row y+90, column x+170; module (0,0), for
                    // example, is written at index 90*width+170.
                    frame[(y + 90) * width + x + 170] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void aBarcodeThatIsNoSerialIsPassedOverAndTheNextSerialIsTaken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The fragment is committed with commitNow, so it is attached and its camera source exists
        // before the preview callback is invoked.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BarcodeScannerFragment scanner = new BarcodeScannerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanner).commitNow();
        // Scoped to the host activity, so the test sees the same view model instance the fragment
        // reports to, as the serial asserted below bears out.
        BarcodeScanViewModel scanned = ViewModelProviders.of(host).get(BarcodeScanViewModel.class);

        shadowOf(scanner.cameraSource.getCamera()).invokePreviewCallback(frameShowing("AUG:X9NOSERIAL"));
        // About one second of looper time and real time, long enough for a wrongly taken serial to
        // show up before the null check.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNull(scanned.getSerial().getValue());

        shadowOf(scanner.cameraSource.getCamera()).invokePreviewCallback(frameShowing("AUG:L1AB23CD45"));
        awaitSerial(scanned);
        assertEquals("L1AB23CD45", scanned.getSerial().getValue());
        assertEquals(View.VISIBLE, scanner.successGroup.getVisibility());
        // After a serial is taken, the camera is released, so no further frames are read.
        assertNull(scanner.cameraSource.getCamera());
    }

    @Test
    public void aSmudgedCodeDoesNotStopTheScanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BarcodeScannerFragment scanner = new BarcodeScannerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanner).commitNow();
        BarcodeScanViewModel scanned = ViewModelProviders.of(host).get(BarcodeScanViewModel.class);

        // a smudge in the code's middle: it is found but cannot be read
        byte[] smudged = frameShowing("AUG:L1AB23CD45");
        // Rows 210 to 269 and columns 290 to 349 are code coordinates 120 to 179 on both axes: a
        // 60 by 60 white square over the centre of the 300 by 300 code.
        for (int y = 210; y < 270; y++) {
            Arrays.fill(smudged, y * CameraSource.PREVIEW_WIDTH + 290, y * CameraSource.PREVIEW_WIDTH + 350, (byte) 255);
        }
        shadowOf(scanner.cameraSource.getCamera()).invokePreviewCallback(smudged);
        // A clean frame right after the smudged one shows that the scanner keeps reading after a
        // failed decode.
        shadowOf(scanner.cameraSource.getCamera()).invokePreviewCallback(frameShowing("AUG:L1AB23CD45"));
        awaitSerial(scanned);
        assertEquals("L1AB23CD45", scanned.getSerial().getValue());
    }

    /** Waits (up to 10 s) until the scanner has handed on a serial. */
    private static void awaitSerial(BarcodeScanViewModel scanned) throws InterruptedException {
        // Ten seconds of wall-clock time; each pass idles 20 ms of looper time and sleeps 20 ms,
        // and the assertion fails with "timed out" once the deadline passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (scanned.getSerial().getValue() == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
