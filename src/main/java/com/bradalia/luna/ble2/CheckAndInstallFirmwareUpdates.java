/*
 * Checks one lock, reached over a Bluetooth connection, for firmware updates, then downloads and
 * installs each one in order and reports progress on the event bus. run() takes a static slot that
 * lets only one run proceed at a time and pauses background sync. It refreshes the lock info and
 * asks the API which updates apply to the current firmware version. For each chip it can use, it
 * builds a download step and an install task, then downloads and runs each one, stopping at the
 * first failed install. The progress calculator's listener posts a FirmwareUpdateEvent on each
 * progress change and once when done; the finally block deletes the downloaded files, frees the
 * slot and turns sync back on.
 */
package com.bradalia.luna.ble2;

import android.content.Context;

import com.bradalia.ble2.AugustBluetoothAgent;
import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.BroadcomFirmwareUpdateTask;
import com.bradalia.ble2.EuropaFirmwareUpdateTask;
import com.bradalia.ble2.IFirmwareUpdateTask;
import com.bradalia.ble2.LegacyFirmwareUpdateTask;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.luna.Injector;
import com.bradalia.luna.Luna;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.busEvents.FirmwareUpdateEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.bradalia.util.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class CheckAndInstallFirmwareUpdates implements Runnable {
  public static final Logger logger = LoggerFactory.getLogger(CheckAndInstallFirmwareUpdates.class);


  /**
   * Non-null while a run is in progress; read and written only under the class monitor.
   */
  public static CheckAndInstallFirmwareUpdates runningInstance;
  /**
   * Filled in by the injection at the end of the constructor; run() uses it to check whether the
   * lock supports Z-Wave.
   */
  @Inject public DeviceCapabilityDao deviceCapabilityDao;

  public enum Result {
    NotFinished,
    NoUpdateNeeded,
    Success,
    Failed,
  }

  /**
   * Inner class, so it reads the outer lockId, progressCalculator and result.
   */
  public class FirmwareUpdateProgressListener implements Progress.Listener {
    /**
     * Counts every update the server returned, including the ones later skipped, and
     * curUpdateIndex indexes that full list, so it can jump past skipped entries.
     */
    public int numUpdates;
    public int curUpdateIndex;

    public final void postEvent(Result result) {
      FirmwareUpdateEvent event = new FirmwareUpdateEvent();
      event.lockId = lockId;
      event.numUpdates = numUpdates;
      event.curUpdateIndex = curUpdateIndex;
      event.progressEvent = progressCalculator.getProgressEvent();
      event.result = result;
      LunaBus.getInstance().post(event);
    }

    @Override
    public void onProgressEvent(Progress.Event event) {
      // Once the calculator is done, progress events post nothing, so the final event comes only
      // from onDone with the real result.
      final boolean isDone = progressCalculator.isDone();
      if (!isDone) {
        postEvent(Result.NotFinished);
      }
    }

    @Override
    public void onDone() {
      postEvent(result);
    }
  }

  public Progress.Calculator progressCalculator;
  public FirmwareUpdateProgressListener progressListener = new FirmwareUpdateProgressListener();
  public Result result = Result.NotFinished;

  public String lockId;

  /**
   * Synchronized on the class, the same monitor the blocks in run() use.
   */
  public static synchronized boolean isRunning() {
    return runningInstance != null;
  }

  public CheckAndInstallFirmwareUpdates(String lockId) {
    this.lockId = lockId;
    progressCalculator = new Progress.Calculator("CheckAndInstallFirmwareUpdates");
    // The listener is registered before any step is added, so no progress change is missed.
    progressCalculator.addListener(progressListener);
    Injector.getBackground().inject(this);
  }

  public IFirmwareUpdateTask getFirmwareUpdateTask(LockInfo.LockType model, String chip, File firmwareFile, String firmwareVersion) {
    // Cases fall through on purpose: an unmatched chip is tried against the next lock types.
    switch (model) {
      case Helios:
        return new LegacyFirmwareUpdateTask(lockId, model, chip, firmwareFile);
      case Jupiter:
        // For example, Jupiter with chip "dlg" matches nothing here and falls into the Europa and
        // Callisto switch, which returns a EuropaFirmwareUpdateTask; Europa with "bcm" falls
        // through every inner switch and reaches the throw.
        switch (chip) {
          case "bcm":
            return new BroadcomFirmwareUpdateTask(lockId, firmwareFile, firmwareVersion);
          case "st":
            return new LegacyFirmwareUpdateTask(lockId, model, chip, firmwareFile);
        }
      case Europa:
      case Callisto:
        switch (chip) {
          case "dlg":
          case "sd":
            return new EuropaFirmwareUpdateTask(lockId, model, firmwareFile, firmwareVersion, chip, true);
        }
      case UnityGen1:
        switch (chip) {
          case "dlg":
            return new EuropaFirmwareUpdateTask(lockId, model, firmwareFile, firmwareVersion, chip, true);
        }
    }
    // Reached by lock types with no case and by chips that no case after the entry point matches.
    throw new IllegalArgumentException(String.format(
        "getFirmwareUpdateTask does not support lock.model = %s with chip = %s",
        model, chip));
  }

  @Override
  public void run() {
    // The check and the claim happen under one lock, so two concurrent calls cannot both go on.
    synchronized (CheckAndInstallFirmwareUpdates.class) {
      if (isRunning()) {
        // return immediately, and don't start another one
        return;
      }
      runningInstance = this;
    }
    // Declared outside the try so that the finally block can delete the files.
    final List<DownloadStep> downloadSteps = new ArrayList<>();
    BackgroundSyncTask.setEnabled(false);
    try {
      // Null means the lock is not connected; the exception thrown below goes to the catch block.
      AugustBluetoothAgent deviceAgent = AugustBluetoothManager.getInstance().getWeakConnection(lockId);
      if (deviceAgent != null) {
        LockInfo lockInfo = deviceAgent.getLockInfo();
        Lock lock = Lock.getFromDB(lockId);
        // Refreshed before the firmware versions are read below.
        lockInfo.refreshAndWait(deviceAgent, lock.getType());

        boolean hasZwave = false;
        // All three conditions must hold, and because && short-circuits, the Z-Wave query is sent
        // to the lock only when its capability allows Z-Wave.
        if (deviceCapabilityDao.get(lock).getLockCapability().supportsZWave() &&
            deviceAgent.sendGetZWaveEnabledAndWait() &&
            !Objects.equals(lockInfo.getZwaveFirmwareVersion(), "0.0.0")) {
          hasZwave = true;
        }

        final String curLockFirmwareVersion = lockInfo.getFullFirmwareVersion().toLowerCase();
        AugustAPIClient.FirmwareUpdateInfoResponse updateInfo = AugustAPIClient.getFirmwareUpdateInfoAndWait(lockId, curLockFirmwareVersion);
        if (updateInfo.updateInfo != null && !updateInfo.updateInfo.isEmpty()) {
          logger.info("There are {} firmware updates to install on this lock", updateInfo.updateInfo.size());
          progressListener.numUpdates = updateInfo.updateInfo.size();

          // numUpdates is already set, so the done event that setResult triggers carries the
          // count.
          if (Prefs.getDisableFirmwareUpdates()) {
            logger.warn("Disable Firmware Updates option is set, so this firmware update will NOT be installed");
            setResult(Result.NoUpdateNeeded);
            return; // run() will stop, and the "finally" block will execute
          }

          final List<IFirmwareUpdateTask> firmwareUpdateTasks = new ArrayList<>();
          for (int i = 0, size = updateInfo.updateInfo.size(); i < size; i++) {
            final AugustAPIClient.FirmwareUpdateInfoResponse.FirmwareUpdateInfo curPart = updateInfo.updateInfo.get(i);
            // "sd" parts are installed only with Z-Wave and "yale" parts never; the same test at
            // the second loop must stay identical or taskIndex would point at the wrong step.
            if ((curPart.chip.equals("sd") && !hasZwave) || curPart.chip.equals("yale")) {
              continue;// skip the update
            }

            // getFileStreamPath and openFileOutput both resolve names in the app's private files
            // directory, so this is the same file that is written later.
            final File firmwareFile = Luna.getApp().getFileStreamPath(String.format("Firmware-%s-%s", curPart.chip, curPart.version));
            final DownloadStep downloadStep = new DownloadStep(firmwareFile);
            // Throws IllegalArgumentException for an unsupported model and chip pair, before
            // anything is downloaded.
            final IFirmwareUpdateTask firmwareUpdateTask = getFirmwareUpdateTask(lock.getType(), curPart.chip, firmwareFile, curPart.version);
            downloadSteps.add(downloadStep);
            firmwareUpdateTasks.add(firmwareUpdateTask);
            // Track both the download and the install as progress steps.
            progressCalculator.addStep(downloadStep);
            // Steps go in as download 1, install 1, download 2, install 2 and so on, matching the
            // order in which they run.
            progressCalculator.addStep(firmwareUpdateTask);
          }
          // Every part was skipped, so the mandatory flag is cleared.
          if(firmwareUpdateTasks.size() == 0) {
            // no usable updates found -> stop update process
            Prefs.setFirmwareUpdateMandatory(lockId, false);
            setResult(Result.NoUpdateNeeded);
            return;
          }

          // Index into downloadSteps and firmwareUpdateTasks, which hold only the updates not skipped.
          int taskIndex = 0;
          for (int i = 0, size = updateInfo.updateInfo.size(); i < size; i++) {
            progressListener.curUpdateIndex = i;
            final AugustAPIClient.FirmwareUpdateInfoResponse.FirmwareUpdateInfo curPart = updateInfo.updateInfo.get(i);
            if ((curPart.chip.equals("sd") && !hasZwave) || curPart.chip.equals("yale")) {
              continue; // This update was skipped when the steps were built.
            }
            logger.info("Firmware update {} is for chip '{}', version '{}'", i, curPart.chip, curPart.version);

            // Download the update.
            DownloadStep downloadStep = downloadSteps.get(taskIndex);
            progressCalculator.setProgress(downloadStep);
            final String firmwareFileName = downloadStep.file.getName();
            logger.info("Downloading firmware to file {}", firmwareFileName);

            // Blocks until the binary arrives.
            Response<ResponseBody> downloadResponse = AugustAPIClient.getFirmwareBinaryAndWait(lockId, curPart.chip, curPart.version);
            final ResponseBody responseBody = downloadResponse.body();
            // Resources close in reverse order, so the buffered sink is closed and flushed before
            // the install task reads the file.
            try (FileOutputStream fos = Luna.getApp().openFileOutput(firmwareFileName, Context.MODE_PRIVATE);
                 BufferedSource downloadSource = responseBody.source();
                 Sink output = Okio.buffer(Okio.sink(fos))) {
              downloadSource.readAll(output);
            }

            IFirmwareUpdateTask firmwareUpdateTask = firmwareUpdateTasks.get(taskIndex);
            // Advanced only for parts that were not skipped, keeping it in step with the two
            // lists.
            taskIndex++;
            progressCalculator.setProgress(firmwareUpdateTask);
            // Runs on this thread, and didUpdateSucceed is read only after it returns.
            firmwareUpdateTask.run();
            if (!firmwareUpdateTask.didUpdateSucceed()) {
              // If the update failed, then we shouldn't attempt to install another update.
              throw new RuntimeException("Stopping the CheckAndInstallFirmwareUpdates task because the FirmwareUpdateTask failed");
            }
          }

          // Reached only when every install succeeded.
          setResult(Result.Success);
          Prefs.setFirmwareUpdateMandatory(lockId, false);
        } else {
          logger.info("There are no firmware updates at this time for lockId {} with firmware version {}", lockId, curLockFirmwareVersion);
          setResult(Result.NoUpdateNeeded);
          Prefs.setFirmwareUpdateMandatory(lockId, false);
        }
      } else {
        throw new BluetoothConnectionException("Can't install firmware for lockId %s because we're no longer connected to this lock", lockId);
      }
    } catch (Exception e) {
      // Whether the calculator has started decides between Failed and NoUpdateNeeded.
      if (progressCalculator.isStarted()) {
        logger.error("CheckAndInstallFirmwareUpdates failed", e);
        setResult(Result.Failed);
      } else {
        logger.warn("CheckAndInstallFirmwareUpdates failed before we could start downloading an update file. Assuming that no updates are needed", e);
        setResult(Result.NoUpdateNeeded);
      }
    } finally {
      // Covers every step that was built, even ones never downloaded; the exists check skips
      // those.
      for (DownloadStep downloadStep : downloadSteps) {
        if (downloadStep.file.exists()) {
          if (!downloadStep.file.delete()) {
            logger.error("Could not delete firmware file {}", downloadStep.file.getAbsolutePath());
          }
        }
      }
      synchronized (CheckAndInstallFirmwareUpdates.class) {
        // Released under the same class monitor, even when run() returns early or fails.
        runningInstance = null;
      }
      BackgroundSyncTask.setEnabled(true);
    }
  }

  /**
   * The result is set before setDone, because onDone reads it.
   */
  public void setResult(Result result) {
    this.result = result;
    // Marking the calculator done makes the listener's onDone post the final event.
    progressCalculator.setDone();
  }

  /**
   * Static nested progress step that only names the file a download writes to.
   */
  public static class DownloadStep implements Progress.Step {
    public File file;
    public DownloadStep(File file) {
      this.file = file;
    }
    @Override
    public long getExpectedDuration() {
      // Minimum estimate of 10s for downloading a firmware file.
      return 10000;
    }

    @Override
    public String toString() {
      return String.format("Download-%s", file.getName());
    }
  }
}
