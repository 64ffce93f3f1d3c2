/*
 * Runs barcode detection on camera frames and publishes each barcode's value through a
 * BehaviorSubject while drawing its box on the overlay. Each detector call is started on one
 * dedicated thread. stop releases the detector and that thread, then completes the stream.
 */
package com.bradalia.luna.commons.barcode

import android.annotation.SuppressLint
import com.bradalia.luna.commons.SingleTask
import com.bradalia.luna.commons.camera.FrameMetadata
import com.bradalia.luna.commons.camera.GraphicOverlay
import com.bradalia.luna.commons.camera.VisionImageProcessor
import com.bradalia.luna.commons.model.AugDeviceType
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.jvm.JvmField

class BarcodeScanningProcessor(requestedFormats: Int) : VisionImageProcessor {

    /**
     * Replays the latest value to new subscribers.
     */
    private val resultSubject: BehaviorSubject<String> = BehaviorSubject.create()

    private val executor = Executors.newSingleThreadExecutor()

    private val scheduler: Scheduler = Schedulers.from(executor)

    private val detector: FirebaseVisionBarcodeDetector = FirebaseVisionBarcodeDetectorOptions.Builder()
        .apply { setBarcodeFormats(requestedFormats) }
        .let { FirebaseVision.getInstance().getVisionBarcodeDetector(it.build()) }

    companion object {
        @JvmField
        val SERIAL_REGEX = "^[${
            AugDeviceType.values().joinToString(separator = "") {
                when (it) {
                    AugDeviceType.LOCK -> "LM"
                    AugDeviceType.DOORBELL -> "D"
                    AugDeviceType.KEYPAD -> "K"
                    AugDeviceType.BRIDGE -> "C"
                    AugDeviceType.CHIME -> "W"
                    AugDeviceType.ALARM_HUB -> "" // hub serials are read by the reskinned scanner
                    else -> TODO("Add the new device type to the SN-detector!")
                }
            }
        }]\\d{1}\\w{8}"
    }

    @SchedulerSupport(SchedulerSupport.CUSTOM)
    fun observe(): BehaviorSubject<String> = resultSubject

    @SuppressLint("CheckResult")
    override fun process(data: ByteBuffer, frameMetadata: FrameMetadata, graphicOverlay: GraphicOverlay) {

        // The overlay is cleared on every finished detection, empty or not, before the filter
        // drops empty lists, so old boxes disappear when nothing is found. Each barcode is then
        // drawn and mapped to its raw value, falling back to the display value and then to an
        // empty string.
        SingleTask(Callable {
            detector.detectInImage(FirebaseVisionImage.fromByteBuffer(data, frameMetadata))
        })
            .subscribeOn(scheduler)
            .doOnSuccess { graphicOverlay.clear() }
            .filter { it.isNotEmpty() }
            .flatMapObservable {
                // Both branches emit every barcode in the list.
                when {
                    it.size != 1 -> Observable.fromIterable(it)
                    else -> Observable.just(it.first())
                }
            }
            .doOnNext { graphicOverlay.add(BarcodeGraphic(graphicOverlay, it)) }
            .map { it.rawValue ?: it.displayValue ?: "" }
            .subscribe(resultSubject::onNext, Throwable::printStackTrace)
    }

    override fun stop() {
        try {
            // Closing may throw IOException, which is only printed.
            detector.close()
            scheduler.shutdown()
            executor.shutdown()
            resultSubject.onComplete()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
