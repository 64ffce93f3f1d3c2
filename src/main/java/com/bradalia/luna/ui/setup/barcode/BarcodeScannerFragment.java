/*
 * Runs the camera scan for a serial number. When the view is created it builds a camera source
 * with a QR-only frame processor and chains the processor's results through prefix stripping,
 * serial-pattern filtering and a snapshot-with-overlay step. At the end it shows the success state
 * and writes the serial to an activity-scoped view model. The preview starts in onResume and stops
 * in onPause, and the camera source is released when the view is rebuilt and in onDestroy. The
 * manual button navigates to manual serial entry instead.
 */
package com.bradalia.luna.ui.setup.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bradalia.luna.R;
import com.bradalia.luna.commons.barcode.BarcodeScanningProcessor;
import com.bradalia.luna.commons.camera.CameraSource;
import com.bradalia.luna.commons.camera.CameraSourcePreview;
import com.bradalia.luna.commons.camera.GraphicOverlay;
import com.bradalia.luna.ui.BaseFragment;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.libextensions.glide.GlideApp;
import com.bradalia.luna.utils.rx.Rx;
import com.bradalia.luna.viewmodel.BarcodeScanViewModel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeScannerFragment extends BaseFragment {
    public static final Logger LOG = LoggerFactory.getLogger(BarcodeScannerFragment.class);

    /**
     * Compiled once from the processor's expression; matches() requires the entire stripped string
     * to fit the pattern, not just part of it.
     */
    public static final Pattern SERIAL_PATTERN = Pattern.compile(BarcodeScanningProcessor.SERIAL_REGEX);

    public Unbinder unbinder;
    /**
     * Null until the first onCreateView, and set back to null when startCamera fails to start the
     * preview.
     */
    public CameraSource cameraSource = null;
    public BarcodeScanViewModel viewModel;

    @BindView(R.id.barcode_group_scanning)
    public Group scanningGroup;
    @BindView(R.id.barcode_group_success)
    public Group successGroup;
    @BindView(R.id.barcode_scan_checkmark_text)
    public TextView checkmark;
    @BindView(R.id.barcode_scan_preview_success)
    public ImageView successSnapshot;
    @BindView(R.id.barcode_scan_preview)
    public CameraSourcePreview cameraPreview;
    @BindView(R.id.barcode_scan_overlay)
    public GraphicOverlay cameraOverlay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the serial set here outlives this fragment and is visible to
        // anything else that gets the same view model from that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(BarcodeScanViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_qr_scanner, container, false);
        // Must run before the visibility calls below, since those fields are only assigned by
        // binding.
        unbinder = ButterKnife.bind(this, view);

        // Initial view state
        scanningGroup.setVisibility(View.VISIBLE);
        successGroup.setVisibility(View.GONE);

        // Releases a source left over from an earlier view of this same fragment instance before
        // creating a new one.
        if (cameraSource != null) {
            cameraSource.release();
        }
        cameraSource = new CameraSource(getActivity(), cameraOverlay);
        // Only the QR format is requested, so other barcode types never reach the chain below.
        final BarcodeScanningProcessor barcodeScanningProcessor = new BarcodeScanningProcessor(FirebaseVisionBarcode.FORMAT_QR_CODE);
        cameraSource.setFrameProcessor(barcodeScanningProcessor);

        // firstElement takes only the first barcode that passes the filter and ignores later ones.
        // The snapshot is taken on the main thread 500 ms later because it reads the preview view.
        // The bitmap is composed on a computation thread, and the UI is updated back on the main
        // thread. autoDispose ends the chain when the view lifecycle reaches ON_DESTROY, so it
        // never touches unbound views.
        barcodeScanningProcessor.observe()
                .map(barcode-> {
                    // Strip "AUG:" prefix off barcode
                    String aug = "AUG:";
                    // The search runs over the whole string, not only its start. For "XAUG:123",
                    // prefix is 1 and the substring starts at 1 + 4 = 5, giving "123". If "AUG:"
                    // is absent, the value passes through unchanged.
                    int prefix = barcode.indexOf(aug);
                    if (!TextUtils.isEmpty(barcode) && prefix > -1) {
                        barcode = barcode.substring(prefix + aug.length());
                    }
                    return barcode;
                })
                .filter(barcode->!TextUtils.isEmpty(barcode) && SERIAL_PATTERN.matcher(barcode).matches())
                .firstElement()
                .delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(barcode-> new Pair<>(barcode, cameraPreview.snapshot()))
                .observeOn(Schedulers.computation())
                .map(pair->drawOverlayOnSnapshot(pair.first, pair.second))
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY))
                .subscribe(pair->{
                    // Show snapshot
                    GlideApp.with(this)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(pair.second)
                            .into(successSnapshot);

                    // Stop camera
                    cameraPreview.stop();

                    // Show success state
                    scanningGroup.setVisibility(View.GONE);
                    // Switches the two groups only after the snapshot has been handed to Glide and
                    // the preview stopped.
                    successGroup.setVisibility(View.VISIBLE);

                    // Set view model serial
                    viewModel.setSerial(pair.first);
                }, e->{
                    // An error ends the chain, so no further barcodes are processed for this view.
                    LOG.error("error - ", e);
                });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The source may already be null if startCamera failed, in which case there is nothing
        // left to release.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinds before super so the fields set in onCreateView are cleared while the fragment
        // still owns its view.
        AugustUtils.safeUnbind(unbinder);
        super.onDestroyView();
    }

    @OnClick(R.id.barcode_scan_negative)
    public void onManualSerialClicked(View view) {
        NavController navController = Navigation.findNavController(view);
        NavDirections directions = BarcodeScannerFragmentDirections.actionScannerToManual();
        // Navigation resolves from the clicked view, so it uses the NavController hosting this
        // fragment.
        navController.navigate(directions);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops only the preview and keeps the camera source, so onResume can start it again.
        cameraPreview.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    public void startCamera() {
        try {
            // The preview uses the overlay given here, and drawOverlayOnSnapshot later draws that
            // same overlay.
            cameraPreview.start(cameraSource, cameraOverlay);
        } catch (IOException e) {
            LOG.error("Error: ", e);
            // On IOException the source is released and nulled, so onDestroy will not release it a
            // second time.
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Draw the camera overlay on a copy of a snapshot.
     *
     * @param barcode the barcode that was scanned
     * @param snapshot a snapshot of the camera preview.
     * @return the barcode and a new image of the snapshot that the overlay is drawn on
     */
    @WorkerThread
    public Pair<String, Bitmap> drawOverlayOnSnapshot(String barcode, Bitmap snapshot) {
        // Create a bitmap to store our combined snapshot and overlay
        Bitmap overlaidBitmap = Bitmap.createBitmap(snapshot.getWidth(), snapshot.getHeight(), Bitmap.Config.RGB_565);
        // The canvas draws onto a new RGB_565 bitmap of the snapshot's size, so the original
        // snapshot bitmap stays unmodified.
        Canvas canvas = new Canvas(overlaidBitmap);
        // Draw snapshot onto our bitmap
        canvas.drawBitmap(snapshot, 0, 0, null);
        // Draw overlay onto our bitmap on the main thread
        AndroidSchedulers.mainThread().scheduleDirect(()->{
            // The overlay is a view, so its draw is queued onto the main thread. scheduleDirect
            // does not wait for it to run.
            cameraOverlay.draw(canvas);
        });

        return Pair.create(barcode, overlaidBitmap);
    }
}
