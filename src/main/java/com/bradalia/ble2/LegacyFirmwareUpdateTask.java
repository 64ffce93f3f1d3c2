/*
 * Sends a firmware file to a lock over Bluetooth in 768-byte clusters, then has the lock program
 * its st, arm or ti chip, reporting progress through a step-based calculator. run drives the whole
 * sequence. It checks the asset CRC against the lock, resumes at the cluster the lock reports,
 * sends only the missing slivers of each cluster and resets clusters until every slice CRC
 * matches, then calls the program method for the chip. Each program method starts programming,
 * waits, reconnects and reads the firmware version back. The Step durations are mutable fields on
 * enum constants and so are shared by every task, and bluetoothAgent is cleared and replaced as
 * connections change.
 */
package com.bradalia.ble2;

import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.proto.OtaCluster;
import com.bradalia.ble2.proto.OtaStatusResponse;
import com.bradalia.util.Progress;
import com.bradalia.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Install the firmware update for legacy locks*/
public class LegacyFirmwareUpdateTask extends AbstractFirmwareUpdateTask {
    public static final Logger logger = LoggerFactory.getLogger(LegacyFirmwareUpdateTask.class);

    /**
     * Steps in the order the constructor registers them. expectedDuration is a mutable field on
     * each constant, so the constructor and run rewrite it per chip and file size, and every task
     * in the process sees the change.
     */
    public enum Step implements Progress.Step {
        GettingBluetoothConnection(1000),
        CheckingFirmwareState(1000),
        TransmittingUpdate(90000),
        ValidatingTransfer(2000),
        ProgrammingFirmware(10000),
        RefreshingFirmwareVersion(3000);

        public long expectedDuration;
        Step(long expectedDurationMs) { expectedDuration = expectedDurationMs; }
        @Override
        public long getExpectedDuration() { return expectedDuration; }
    }

    public LockInfo.LockType lockType;
    public String lockId;
    /**
     * Current connection to the lock. run fills it from a weak connection, and the program methods
     * set it to null while the lock programs and then replace it with a new connection, so it can
     * be null after a failure.
     */
    public AugustBluetoothAgent bluetoothAgent;
    public String chip;
    public File firmwareFile;
    public Progress.Calculator progressCalculator;
    /**
     * Written only at the end of run: true once the chip's program method returns, false if
     * anything in the try block throws.
     */
    public boolean updateSucceded = false;

    /**
     * Rejects a missing lockId, chip or file and any chip other than st, arm or ti. It then seeds
     * the static step durations and registers all six steps with a new calculator.
     */
    public LegacyFirmwareUpdateTask(String lockId, LockInfo.LockType lockType, String chip, File firmwareFile) {
        super();
        this.lockType = lockType;
        if (lockId == null || lockId.isEmpty()) {
            throw new IllegalArgumentException("LockId parameter is null or empty inside FirmwareUpdateTask constructor");
        }
        if (chip == null || chip.isEmpty()) {
            throw new IllegalArgumentException("Chip parameter is null or empty inside FirmwareUpdateTask constructor");
        }
        if (firmwareFile == null) {
            throw new IllegalArgumentException("FirmwareFile is null inside FirmwareUpdateTask constructor");
        }
        this.lockId = lockId;
        this.chip = chip;
        this.firmwareFile = firmwareFile;
        long expectedProgramDurationMs;
        // Programming and refresh estimates per chip. expectedProgramDurationMs is used only as
        // the fallback byte count below, and run later overwrites ProgrammingFirmware with 60000,
        // 10000 or 45000.
        switch (chip) {
            case "st":
                expectedProgramDurationMs = 50000;
                Step.ProgrammingFirmware.expectedDuration = 10000;
                Step.RefreshingFirmwareVersion.expectedDuration = 3000;
                break;
            case "arm":
                expectedProgramDurationMs = 50000;
                Step.ProgrammingFirmware.expectedDuration = 10000;
                Step.RefreshingFirmwareVersion.expectedDuration = 3000;
                break;
            case "ti":
                expectedProgramDurationMs = 70000;
                Step.ProgrammingFirmware.expectedDuration = 45000;
                Step.RefreshingFirmwareVersion.expectedDuration = 5000;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unrecognized chip %s inside LegacyFirmwareUpdateTask constructor", chip));
        }
        long expectedTransmissionDurationMs = expectedProgramDurationMs;
        // Uses the file length in bytes when the file is readable; otherwise the chip's program
        // duration is used as the byte count, for example 50000 for st.
        if (firmwareFile.exists() && firmwareFile.canRead()) {
            expectedTransmissionDurationMs = firmwareFile.length();
        }
        // A sliver is 12 bytes (768-byte clusters of 64 slivers) and slivers are sent 60 ms apart,
        // so this is bytes / 12 * 60 ms: a 76800-byte file gives 384000 ms. Multiplying first
        // keeps the remainder. run replaces this value with the exact sliver count.
        Step.TransmittingUpdate.expectedDuration = expectedTransmissionDurationMs * 60L / 12L;

        // Steps are registered in the same order in which run and the program methods move through
        // them.
        progressCalculator = new Progress.Calculator(String.format("LegacyFirmwareUpdateTask-%s", chip));
        progressCalculator.addStep(Step.GettingBluetoothConnection);
        progressCalculator.addStep(Step.CheckingFirmwareState);
        progressCalculator.addStep(Step.TransmittingUpdate);
        progressCalculator.addStep(Step.ValidatingTransfer);
        progressCalculator.addStep(Step.ProgrammingFirmware);
        progressCalculator.addStep(Step.RefreshingFirmwareVersion);
    }

    /** Blocks while we wait, but updates progress listeners during that time */
    public void waitWithProgress(long millisToWait) throws InterruptedException {
        // Sleeps in 500 ms ticks and reports elapsed/total against whichever step is current. The
        // total is rounded up to a whole tick, so 1200 ms sleeps three times (1500 ms) and the
        // last ratio reported is 1.25. A zero or negative wait returns at once, and an interrupt
        // ends the wait by throwing.
        final long waitUpdatePeriod = 500;
        long timeElapsedWaiting = 0;
        while (timeElapsedWaiting < millisToWait) {
            Thread.sleep(waitUpdatePeriod);
            timeElapsedWaiting += waitUpdatePeriod;
            progressCalculator.setProgress(progressCalculator.getCurStep(), timeElapsedWaiting / (float) millisToWait);
        }
    }

    /**
     * Streams the file through CRC32 in 3072-byte reads and returns the unsigned 32-bit value as a
     * long (0 to 0xFFFFFFFF), which run compares with the asset CRC from the lock. The loop stops
     * when read returns 0 or -1, and an empty file gives 0.
     */
    public static long calculateCRC(File file) throws IOException {
        final CRC32 crc = new CRC32();
        byte[] buffer = new byte[3072];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            int numBytesRead;
            do {
                numBytesRead = fileInputStream.read(buffer);
                if (numBytesRead > 0) {
                    crc.update(buffer, 0, numBytesRead);
                }
            } while (numBytesRead > 0);
        }
        long result = crc.getValue();
        logger.info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(result), file.length());
        return result;
    }

    /**
     * Starts st programming without waiting for a reply and blocks Bluetooth connections for a 60
     * s wait. It then reconnects and compares the getArmFirmwareVersion value from before and
     * after. An unchanged version throws IllegalStateException, which run treats as a failed
     * update.
     */
    public final void programStFirmware() throws BluetoothException, InterruptedException {
        progressCalculator.setProgress(Step.ProgrammingFirmware);
        LockInfo lockInfo = bluetoothAgent.getLockInfo();
        String oldVersion = lockInfo.getArmFirmwareVersion();
        bluetoothAgent.sendOtaProgramNoResponse();

        Object handle = null;
        try {
            final long prohibitConnectionsDuration = 45000;
            final long waitDurationMs = 60000;
            logger.info("Waiting {} ms for ST programming to finish. During this time, you cannot use Bluetooth", prohibitConnectionsDuration);
            // The prohibition keeps other clients from connecting during programming, and the old
            // agent is cleared because a new connection is made after the wait. If no handle comes
            // back, the wait still runs without the prohibition.
            handle = AugustBluetoothManager.getInstance().prohibitConnections();
            bluetoothAgent = null;
            if (handle == null) {
                logger.warn("Failed to get a prohibit connections handle during ST firmware update. There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }
            logger.info("Waiting {} ms for ST programming to complete", waitDurationMs);
            waitWithProgress(waitDurationMs);
        } finally {
            if (null != handle) {
                AugustBluetoothManager.getInstance().endProhibition(handle);
            }
        }


        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        // Runs a background updater for RefreshingFirmwareVersion while reconnecting. The finally
        // block cancels it whether or not the reconnect succeeds.
        Progress.AutoUpdater autoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(autoUpdater);
        AugustBluetoothManager.BlockingGetConnectionCallback connectionCallback = new AugustBluetoothManager.BlockingGetConnectionCallback();
        bluetoothAgent = null;
        try {
            // awaitConnection blocks until a LOCK-level connection exists or throws. If it throws,
            // bluetoothAgent stays null and the exception reaches run after the finally block
            // releases the callback.
            bluetoothAgent = (AugustBluetoothAgent) connectionCallback.awaitConnection(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
            LockInfo newLockInfo = bluetoothAgent.getLockInfo();
            newLockInfo.refreshAndWait(bluetoothAgent, lockType);
            final String newVersion = newLockInfo.getArmFirmwareVersion();
            // oldVersion was read before programming. Equal versions, ignoring case, mean the lock
            // is still running the old image.
            if (oldVersion.equalsIgnoreCase(newVersion)) {
                logger.error("Firmware programmming did not complete. The firmware version did not change {} to version {}", oldVersion, newVersion);
                throw new IllegalStateException("old version equals new version, update didn't actually succeed");
            } else {
                logger.info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}", oldVersion, newVersion);
            }
        } finally {
            ThreadUtil.cancel(autoUpdater);
            AugustBluetoothManager.getInstance().releaseConnection(lockId, connectionCallback);
        }
    }

    /**
     * Sets OTA_TI_UPDATE_COUNTER to 1, which starts TI programming and makes the lock disconnect.
     * It then blocks connections for 45 s, reconnects with up to two attempts and checks that the
     * Bluetooth firmware version changed.
     */
    public final void programTiFirmware() throws BluetoothException, InterruptedException {
        progressCalculator.setProgress(Step.ProgrammingFirmware);
        LockInfo lockInfo = bluetoothAgent.getLockInfo();
        String oldVersion = lockInfo.getBluetoothFirmwareVersion();

        logger.info("Setting flag to program the TI firmware.  This will trigger a disconnect");
        bluetoothAgent.sendSetParameterAndWait("OTA_TI_UPDATE_COUNTER", 1);

        Object handle = null;
        try {
            final long waitDurationMs = 45000;
            logger.info("Waiting {} ms for TI programming to finish. During this time, you cannot use Bluetooth", waitDurationMs);
            handle = AugustBluetoothManager.getInstance().prohibitConnections();
            bluetoothAgent = null;
            if (handle == null) {
                logger.warn("Failed to get a prohibit connections handle during TI firmware update. There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }
            waitWithProgress(waitDurationMs);
        } finally {
            if (null != handle) {
                AugustBluetoothManager.getInstance().endProhibition(handle);
            }
        }


        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        Progress.AutoUpdater autoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(autoUpdater);
        try {
            logger.info("Reconnecting in order to check the Bluetooth firmware version after the firmware update");
            AugustBluetoothManager.BlockingGetConnectionCallback connectionCallback = new AugustBluetoothManager.BlockingGetConnectionCallback();
            bluetoothAgent = null;
            // Two attempts in total. The first BluetoothConnectionException lowers the count to 1
            // and retries with a new callback; the second lowers it to 0 and rethrows. A
            // successful attempt sets bluetoothAgent, which ends the loop.
            int attemptsRemaining = 2;
            try {
                do {
                    try {
                        bluetoothAgent = (AugustBluetoothAgent) connectionCallback.awaitConnection(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
                    } catch (BluetoothConnectionException e) {
                        attemptsRemaining--;
                        logger.warn("Connection attempt failed after firmware update. This is particularly common after Bluetooth firmware updates. Num attempts remaining = {}", attemptsRemaining);
                        if (attemptsRemaining > 0) {
                            connectionCallback = new AugustBluetoothManager.BlockingGetConnectionCallback();
                        } else {
                            throw e;
                        }
                    }
                }
                while (attemptsRemaining > 0 && bluetoothAgent == null);

                // Refreshes lock info over the new connection before reading the version, so the
                // comparison uses values read after programming.
                bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lockType);
                String newVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();

                if (oldVersion.equalsIgnoreCase(newVersion)) {
                    logger.error("Firmware programmming did not complete. The firmware version did not change {} to version {}", oldVersion, newVersion);
                    throw new IllegalStateException("old version equals new version, update didn't actually succeed");
                } else {
                    logger.info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}", oldVersion, newVersion);
                }
            } finally {
                // Releases the callback held at this point, which after a retry is the most
                // recently created one.
                AugustBluetoothManager.getInstance().releaseConnection(lockId, connectionCallback);
            }
        } finally {
            ThreadUtil.cancel(autoUpdater);
        }
    }

    /**
     * Sends the program command and waits 10 s without blocking connections, then reconnects and
     * logs the old and new ARM versions. There is no version comparison here, so returning
     * normally counts as success in run.
     */
    public final void programArmFirmware() throws BluetoothException, InterruptedException {
        progressCalculator.setProgress(Step.ProgrammingFirmware);
        LockInfo lockInfo = bluetoothAgent.getLockInfo();
        String oldVersion = lockInfo.getArmFirmwareVersion();
        bluetoothAgent.sendOtaProgram();

        final long waitDurationMs = 10000;
        logger.info("Waiting {} ms for ARM programming to complete", waitDurationMs);
        waitWithProgress(waitDurationMs);

        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        Progress.AutoUpdater autoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(autoUpdater);
        AugustBluetoothManager.BlockingGetConnectionCallback connectionCallback = new AugustBluetoothManager.BlockingGetConnectionCallback();
        bluetoothAgent = null;
        try {
            bluetoothAgent = (AugustBluetoothAgent) connectionCallback.awaitConnection(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
            LockInfo newLockInfo = bluetoothAgent.getLockInfo();
            newLockInfo.refreshAndWait(bluetoothAgent, lockType);
            final String newVersion = newLockInfo.getArmFirmwareVersion();
            logger.info("Firmware update complete. The ARM firmware has been upgraded from version {} to version {}", oldVersion, newVersion);
        } finally {
            ThreadUtil.cancel(autoUpdater);
            AugustBluetoothManager.getInstance().releaseConnection(lockId, connectionCallback);
        }
    }

    /** Progress listeners will be notified when the progress changes */
    @Override
    synchronized public void addListener(Progress.Listener listener) {
        // Delegates to the calculator and is synchronized on the task, like removeListener and
        // getExpectedDuration.
        progressCalculator.addListener(listener);
    }

    /** Removes the listener, so it will no longer receive progress updates */
    @Override
    synchronized public void removeListener(Progress.Listener listener) {
        progressCalculator.removeListener(listener);
    }

    /** Get the expected duration of firmware update process, not just the file transfer*/
    @Override
    synchronized public long getExpectedDuration() {
        return progressCalculator.getExpectedDuration();
    }

    /**
     * False until run finishes the chip's program step, and false again after any failure.
     */
    @Override
    public boolean didUpdateSucceed() {
        return updateSucceded;
    }

    @Override
    public void run() {

        // The fields are public and can change after construction, so run repeats the constructor
        // checks and also requires a readable existing file. These exceptions are thrown before
        // the try block, so the guard is never set and progress is not marked done.
        if (lockId == null) {
            throw new IllegalStateException("Can't run the LegacyFirmwareUpdateTask on a lockId that is null");
        }
        if (chip == null || chip.isEmpty()) {
            throw new IllegalStateException("Chip parameter is null or empty in call to LegacyFirmwareUpdateTask.run");
        }
        if (firmwareFile == null || !firmwareFile.exists() || !firmwareFile.canRead()) {
            throw new IllegalStateException("FirmwareFile parameter is invalid in call to LegacyFirmwareUpdateTask.run");
        }
        long expectedProgramDurationMs;
        // Sets ProgrammingFirmware to the wait each program method performs: 60 s for st, 10 s for
        // arm, 45 s for ti.
        switch (chip) {
            case "st":
                expectedProgramDurationMs = 60000;
                Step.ProgrammingFirmware.expectedDuration = expectedProgramDurationMs;
                break;

            case "arm":
                expectedProgramDurationMs = 10000;
                Step.ProgrammingFirmware.expectedDuration = expectedProgramDurationMs;
                break;

            case "ti":
                expectedProgramDurationMs = 45000;
                Step.ProgrammingFirmware.expectedDuration = expectedProgramDurationMs;
                break;
            default:
                throw new IllegalStateException(String.format("Chip %s is not recognized when calculating expectedDuration inside LegacyFirmwareUpdateTask.run", chip));
        }

        // Set just before the try block whose finally clears it, so every path past this point
        // clears the guard.
        setFirmwareUpdateGuard(firmwareFile);
        logger.info("Starting to install {} firmware update from file {}", chip, firmwareFile);
        try {
            progressCalculator.setProgress(Step.GettingBluetoothConnection);
            // Reuses an existing connection instead of opening one. A null result means the lock
            // is not connected, and the update fails.
            bluetoothAgent = AugustBluetoothManager.getInstance().getWeakConnection(lockId);
            if (bluetoothAgent == null) {
                throw new BluetoothConnectionException("Can't install firmware for lockId %s because we're no longer connected to this lock", lockId);
            }

            progressCalculator.setProgress(Step.CheckingFirmwareState);
            // Matching CRCs mean the lock already holds an asset for this exact file, so the
            // transfer resumes. A mismatch resets the asset and creates one sized to the file, and
            // a second mismatch aborts.
            long fileCRC = calculateCRC(firmwareFile);

            OtaStatusResponse otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
            long peripheralCRC = otaStatusResponse.getAssetCrc();
            if (fileCRC != peripheralCRC) {
                logger.warn("The CRC from the file 0x{} does not match the CRC reported by the peripheral 0x{}. This means that the asset has changed.  We'll need to reset and create a new asset", Long.toHexString(fileCRC), Long.toHexString(peripheralCRC));
                bluetoothAgent.sendOtaResetAssetAndWait();
                bluetoothAgent.sendOtaCreateAssetAndWait(firmwareFile.length(), fileCRC);
                otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                peripheralCRC = otaStatusResponse.getAssetCrc();
                if (fileCRC != peripheralCRC) {
                    logger.error("After reset, the CRC from the file {} still doesn't match the CRC from the peripheral {}. This means that something is wrong with our reset process.  We can't update the firmware", Long.toHexString(fileCRC), Long.toHexString(peripheralCRC));
                    throw new BluetoothMessagingException("Assets CRCs don't match after reset");
                }
            }

            // The lock reports the cluster it expects next, and the reader skips the earlier
            // clusters so that data the lock already has is not sent again.
            int firstClusterIndexToTransmit = otaStatusResponse.getCurrentCluster();
            logger.info("The peripheral is ready to receive OTA cluster {}", firstClusterIndexToTransmit);

            //Select the cluster that the peripheral is waiting to receive from us
            OtaCluster.FileReader fileReader = new OtaCluster.FileReader(firmwareFile);
            fileReader.skipToCluster(firstClusterIndexToTransmit);

            // A cluster is 768 bytes split into 64 slivers. For a 2000-byte file, ceil(2000 / 768)
            // = 3 clusters and 192 slivers; if the lock wants cluster 1, (3 - 1) * 64 = 128
            // remain.
            int totalNumClusters = (int) Math.ceil(firmwareFile.length() / 768.0);
            int totalNumSlivers = totalNumClusters * 64;
            int numSliversRemaining = (totalNumClusters - firstClusterIndexToTransmit) * 64;
            logger.info("The file has {} slivers, of which {} still need to be transferred", totalNumSlivers, numSliversRemaining);
            //This calculation is in slivers because that's the counter that is incremented when we transfer slivers below
            Step.TransmittingUpdate.expectedDuration = totalNumSlivers * 60L;
            progressCalculator.setProgress(Step.TransmittingUpdate);
            OtaCluster otaCluster = fileReader.readNextCluster();
            // Each cluster is repeated until all its slices pass the CRC check. readNextCluster
            // returning null ends the transfer.
            while (otaCluster != null) {
                boolean sliverTransferComplete = false;
                // Missing count from the previous pass, with 0 meaning no previous pass. The loop
                // compares against it to detect a pass that made no progress.
                int numMissingSliversRemaining = 0;
                while (!sliverTransferComplete) {
                    //Get a list of all slivers that have yet to be sent
                    ArrayList<Integer> missingSliverIndices = new ArrayList<>();
                    for (int sliceIndex = otaCluster.getFirstSliceIndex(); sliceIndex <= otaCluster.getLastSliceIndex(); sliceIndex++) {
                        // Only slices whose CRC differs from the lock's are asked for missing
                        // slivers. The lock's list for that slice goes through
                        // removeUnneededSlivers before it is queued.
                        if (otaCluster.getCrcForSlice(sliceIndex) != otaStatusResponse.getCrcForSlice(sliceIndex)) {
                            ArrayList<Integer> missingSliverIndicesForSlice = otaCluster.removeUnneededSlivers(otaStatusResponse.getMissingSlivers(sliceIndex));
                            logger.info("There are {} missing slivers in slice {}", missingSliverIndicesForSlice.size(), sliceIndex);
                            missingSliverIndices.addAll(missingSliverIndicesForSlice);
                        }
                    }
                    // Starts the written counter at the slivers already present, for example 64 -
                    // 10 missing = 54, so progress includes them.
                    int numSliversWrittenThisIteration = otaCluster.getNumSlivers() - missingSliverIndices.size();
                    logger.info("Cluster starting at sliceIndex {} has {} total slivers ({} completed, {} missing)", otaCluster.getFirstSliceIndex(), otaCluster.getNumSlivers(), numSliversWrittenThisIteration, missingSliverIndices.size());
                    if (missingSliverIndices.size() == 1) {
                        logger.debug("The missing sliver is sliverIndex {}", missingSliverIndices.get(0));
                    }
                    if (missingSliverIndices.size() > 0) {
                        // The same missing count as the last pass means resending changed nothing,
                        // so the cluster is reset on the lock, the status is fetched again and the
                        // pass restarts with the counter at 0. On the first pass the counter is 0,
                        // so a nonzero count never matches.
                        if (missingSliverIndices.size() == numMissingSliversRemaining) {
                            logger.warn("We still have {} missing slivers in cluster {}.  We're clearly not making progress.  Reseting this cluster", missingSliverIndices.size(), otaCluster.getFirstSliceIndex());
                            bluetoothAgent.sendOtaResetClusterAndWait(otaCluster.getFirstSliceIndex());
                            otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                            numMissingSliversRemaining = 0;
                            continue;
                        }
                        numMissingSliversRemaining = missingSliverIndices.size();
                        // Slivers are sent 60 ms apart, the same per-sliver rate used for the
                        // TransmittingUpdate estimate.
                        for (int sliverIndex : missingSliverIndices) {
                            // A null sliver ends this pass early, and the status fetched after the
                            // loop decides what is still missing.
                            byte[] sliver = otaCluster.getSliver(sliverIndex);
                            if (sliver != null) {
                                bluetoothAgent.sendOtaWriteSliver(sliverIndex, sliver);
                                numSliversWrittenThisIteration++;
                            } else {
                                break;
                            }
                            // Progress is reported on every 8th counted sliver. Example: first
                            // slice index 2 with 16 written in a 192-sliver file gives (2 * 64 +
                            // 16) / 192 = 0.75.
                            if (numSliversWrittenThisIteration % 8 == 0) {
                                int numSliversWrittenTotal = otaCluster.getFirstSliceIndex() * 64 + numSliversWrittenThisIteration;
                                float completedRatio = (float) numSliversWrittenTotal / totalNumSlivers;
                                logger.debug("{} out of {} slivers have been transmitted.  Transmission is {}% complete", numSliversWrittenTotal, totalNumSlivers, 100 * completedRatio);
                                progressCalculator.setProgress(Step.TransmittingUpdate, completedRatio);
                            }

                            //Short pause between slivers
                            Thread.sleep(60);
                        }
                        logger.info("Finished writing {} slivers for cluster starting at slice index {}.  Checking to see which ones were received correctly", missingSliverIndices.size(), otaCluster.getFirstSliceIndex());
                        // A new status shows which of the sent slivers arrived, and the next pass
                        // compares against it.
                        otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                    } else {
                        //All the slivers seem to have been received.  Now we need to validate the CRCs
                        sliverTransferComplete = true;
                        // An empty list can also come from a slice whose CRC differs but which
                        // reports no missing slivers. So every slice CRC is compared again, and
                        // any mismatch resets the whole cluster and repeats the pass.
                        for (int sliceIndex = otaCluster.getFirstSliceIndex(); sliceIndex <= otaCluster.getLastSliceIndex(); sliceIndex++) {
                            logger.info("Validating CRC for slice {}", sliceIndex);
                            long crcFromPeripheral = otaStatusResponse.getCrcForSlice(sliceIndex);
                            long crcFromFile = otaCluster.getCrcForSlice(sliceIndex);
                            if (crcFromPeripheral != crcFromFile) {
                                logger.warn("All slivers have been transmitted, but the CRCs for slice {} don't match. CRC from file = {}, CRC from peripheral = {}.", sliceIndex, crcFromFile, crcFromPeripheral);
                                sliverTransferComplete = false;
                            }
                        }
                        if (!sliverTransferComplete) {
                            logger.info("Resetting cluster {} and trying again", otaCluster.getFirstSliceIndex());
                            bluetoothAgent.sendOtaResetClusterAndWait(otaCluster.getFirstSliceIndex());
                            otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                            numMissingSliversRemaining = 0;
                        } else {
                            logger.info("Done with cluster starting at sliceIndex {}", otaCluster.getFirstSliceIndex());
                        }
                    }
                }
                otaCluster = fileReader.readNextCluster();
                if (otaCluster != null) {
                    //Each time we change the cluster that we're sending, we need to also snap our OtaStatusResponse so that we know which slivers we're missing
                    bluetoothAgent.sendOtaSelectClusterAndWait(otaCluster.getFirstSliceIndex());
                    otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                }
            }

            logger.info("Programming chip {} with firmware from file {}", chip, firmwareFile);
            // Programming starts only after every cluster has passed its CRC check, and the chip
            // selects which program method runs.
            switch (chip) {
                case "st":
                    programStFirmware();
                    break;

                case "arm":
                    programArmFirmware();
                    break;

                case "ti":
                    programTiFirmware();
                    break;

                default:
                    throw new IllegalStateException(String.format("Unrecognized chip '%s' when programming firmware", chip));
            }
            // Reached only when the program method returns without throwing.
            updateSucceded = true;
        } catch (Exception ex) {
            // All failures end here, including the version-check IllegalStateException. Because
            // the exception is swallowed, an interrupt is set again on the thread.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("Firmware update failed", ex);
            updateSucceded = false;
        } finally {
            // Runs on both success and failure: progress is marked done and the guard set earlier
            // is cleared.
            progressCalculator.setDone();
            clearFirmwareUpdateGuard();
        }
    }

    /**
     * Uses only the file name, for example Install-fw.bin for a file at /tmp/fw.bin.
     */
    @Override
    public String toString() { return String.format("Install-%s", firmwareFile.getName()); }
}
