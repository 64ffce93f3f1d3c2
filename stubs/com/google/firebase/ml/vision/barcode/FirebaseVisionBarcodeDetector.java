/*
 * STAND-IN, not part of the app: Firebase ML Kit's barcode detector (not served here). It reads
 * QR codes (the format the app asks for; FORMAT_ALL_FORMATS reads every format ZXing knows) from
 * the luminance plane of an NV21 camera frame with ZXing, and answers through a Play services Task.
 */
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionBarcodeDetector implements Closeable {
    private final Reader reader;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        reader = options.formats == FirebaseVisionBarcode.FORMAT_ALL_FORMATS ? new MultiFormatReader() : new QRCodeReader();
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Rect box = new Rect(image.width, image.height, 0, 0);
            for (ResultPoint point : result.getResultPoints()) {
                box.left = Math.min(box.left, (int) point.getX());
                box.top = Math.min(box.top, (int) point.getY());
                box.right = Math.max(box.right, (int) point.getX());
                box.bottom = Math.max(box.bottom, (int) point.getY());
            }
            List<FirebaseVisionBarcode> found = new ArrayList<>();
            found.add(new FirebaseVisionBarcode(box, result.getText()));
            return Tasks.forResult(found);
        } catch (NotFoundException e) {
            return Tasks.forResult(Collections.emptyList());
        } catch (ReaderException e) {
            return Tasks.forException(e);
        } finally {
            reader.reset();
        }
    }

    @Override
    public void close() {
    }
}
