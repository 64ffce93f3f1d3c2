package com.bradalia.ble2;

import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.GetConnectionException;
import com.bradalia.ble2.proto.ZWaveCommandResponse;
import com.bradalia.proto.EuropaOtaProtocol;
import com.bradalia.proto.JovianOtaProtocol;
import com.bradalia.util.Progress;
import com.bradalia.util.ThreadUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EuropaFirmwareUpdateTask extends AbstractFirmwareUpdateTask {
    public static final Logger logger = LoggerFactory.getLogger(EuropaFirmwareUpdateTask.class);

    /**
     * This value is shared by all tasks. run overwrites it with the size the manager reports from
     * setMTUAndWait. Chunk size, step counts and progress thresholds all read it, so anything
     * computed before that call, such as the constructor's estimate, uses the previous value.
     */
    public static int mtuSize = 253;

    public String lockId;
    public File firmwareFile;
    public String firmwareVersion;

    public AugustBluetoothAgent bluetoothAgent;

    public Progress.Calculator progressCalculator;
    public long totalSteps = 0;
    public int completedSteps = 0;
    public int lastReportedSteps = 0;

    public boolean updateSucceeded = false;
    public boolean useSdCard = false;

    public LockInfo.LockType lockType = null;
    public final boolean includesZWave;

    /**
     * Expected durations are public, mutable fields of the shared enum constants, so a change made
     * by one task is seen by all.
     */
    public enum Step implements Progress.Step {
        GettingBluetoothConnection(1000),
        CheckingFirmwareState(1000),
        TransmittingUpdate(TimeUnit.MINUTES.toMillis(3)),
        ValidatingTransfer(2000),
        ProgrammingFirmware(10000),
        RefreshingFirmwareVersion(5000),
        RefreshingZWaveFirmwareVersion(TimeUnit.SECONDS.toMillis(65));

        public long expectedDuration;

        private Step(long expectedDuration) {
            this.expectedDuration = expectedDuration;
        }

        @Override
        public long getExpectedDuration() {
            return expectedDuration;
        }
    }

    public EuropaFirmwareUpdateTask(String lockId, LockInfo.LockType lockType, File firmwareFile, String version, String destination, boolean includesZWave) {
        this.lockType = lockType;
        this.includesZWave = includesZWave;

        if ((lockId == null) || (lockId.isEmpty())) {
            throw new IllegalArgumentException("LockId parameter is null or empty inside EuropaFirmwareUpdateTask constructor");
        } else if (firmwareFile == null) {
            throw new IllegalArgumentException("FirmwareFile is null inside EuropaFirmwareUpdateTask constructor");
        } else if ((version == null) || (version.isEmpty())) {
            throw new IllegalArgumentException("Version is null or empty inside EuropaFirmwareUpdateTask constructor");
        }
        this.lockId = lockId;
        this.firmwareFile = firmwareFile;

        // Strip the model name out of the firmware version, if present
        String[] parts = version.split("_");
        // Only a version with exactly one underscore is split, so "X_1.2.3" becomes "1.2.3". A
        // version with two or more underscores is kept whole and will not equal the lock's
        // major.minor.patch string.
        if (parts.length == 2) {
            this.firmwareVersion = parts[1];
        } else {
            this.firmwareVersion = version;
        }
        // destination must not be null. Only "sd" selects verifyZWaveVersion; anything else uses
        // programDialogFirmware.
        this.useSdCard = destination.equals("sd");

        // Set our expected duration based on the byte size of the firmware
        Step.TransmittingUpdate.expectedDuration = ((firmwareFile.length() * 1000 * 60) / 1000) / mtuSize;

        // The TransmittingUpdate estimate set just above works out to 60 ms per mtuSize chunk of
        // the whole file. For example, 25,300 bytes at 253 gives 100 chunks, or 6,000 ms. It is
        // stored in the shared enum constant, so it applies to every task, and validateStartState
        // replaces it later.
        this.progressCalculator = new Progress.Calculator("EuropaFirmwareUpdateTask");
        this.progressCalculator.addStep(Step.GettingBluetoothConnection);
        this.progressCalculator.addStep(Step.CheckingFirmwareState);
        this.progressCalculator.addStep(Step.TransmittingUpdate);
        this.progressCalculator.addStep(Step.ValidatingTransfer);
        this.progressCalculator.addStep(Step.ProgrammingFirmware);
        this.progressCalculator.addStep(Step.RefreshingFirmwareVersion);
        // This step is added only when Z-Wave is included, matching verifyZWaveVersion, which
        // returns before reaching it otherwise.
        if (includesZWave) {
            this.progressCalculator.addStep(Step.RefreshingZWaveFirmwareVersion);
        }
    }

    /**
     * Returns the CRC32 of the aEndOffset bytes that follow the 11-byte header, which is the part
     * already sent, for comparison with the lock's part_crc. An aEndOffset of 0 gives the CRC of
     * no data. A file shorter than the header plus aEndOffset throws IOException.
     */
    public static long calculateEuropaCRC(File aFile, int aEndOffset) throws IOException {
        int kPrimaryHeaderLenBytes = 11;	            // 11 bytes for primary header
        long crc = 0;

        byte[] buffer;

        // now read in the data
        try (FileInputStream inputStream = new FileInputStream(aFile)) {
            // skip over primary header
            long headerBytesRead = inputStream.skip(kPrimaryHeaderLenBytes);
            if (headerBytesRead != kPrimaryHeaderLenBytes) {
                throw new IOException(String.format("Could not skip the meta data header.  There are only %d bytes in the file.", headerBytesRead));
            }

            // allocate our buffer
            buffer = new byte[aEndOffset];

            // read entire patch
            int patchBytesRead = inputStream.read(buffer);
            if (patchBytesRead != buffer.length && buffer.length != 0) {
                throw new IOException(String.format("Could not calculate CRC  There are only %d bytes in the file.", patchBytesRead));
            }
        }

        // generate CRC and return
        CRC32 crc32 = new CRC32();
        crc32.update(buffer);
        crc = crc32.getValue();
        logger.info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(crc), aFile.length());

        return crc;
    }

    /**
     * Returns the CRC32 of the firmware body only. The file is an 11-byte header, then the body,
     * then a 64-byte signature. A 1,075-byte file gives a CRC over bytes 11 to 1,010, which is
     * 1,000 bytes. Files under 75 bytes make the array size negative.
     */
    public static long calculateEuropaCrcFull(File aFile) throws IOException {
        int kPrimaryHeaderLenBytes = 11;	            // 11 bytes for primary header
        long crc;

        byte[] buffer;

        // now read in the data
        try (DataInputStream inputStream = new DataInputStream(new FileInputStream(aFile))) {
            // skip over primary header
            long headerBytesRead = inputStream.skip(kPrimaryHeaderLenBytes);
            if (headerBytesRead != kPrimaryHeaderLenBytes) {
                throw new IOException(String.format("Could not skip the meta data header.  There are only %d bytes in the file.", headerBytesRead));
            }

            // allocate our buffer - no header, no 64 byte signature
            buffer = new byte[(int) (aFile.length() - kPrimaryHeaderLenBytes - 64)];

            // read entire patch
            inputStream.readFully(buffer);
        }

        // generate CRC and return
        CRC32 crc32 = new CRC32();
        crc32.update(buffer);
        crc = crc32.getValue();
        logger.info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(crc), aFile.length());

        return crc;
    }

    /**
     * Holds a snapshot of one GET_PROGRESS reply. getVersion yields "major.minor.patch" with no
     * padding, such as "1.10.0", and is compared as a string with firmwareVersion.
     */
    public class OtaProgress {
        public JovianOtaProtocol.States state;
        public int major;
        public int minor;
        public int patch;
        public long sentBytes;
        public long partCrc;

        public String getVersion() {
            return major + "." + minor + "." + patch;
        }
    }

    /**
     * Streams the body from sentBytes onward, one mtuSize chunk per write, so a paused transfer
     * resumes where the lock left off. The body excludes the 11-byte header and the 64-byte
     * signature. Each chunk counts as one progress step.
     */
    public final void sendFirmwareData(OtaProgress aProgress) throws IOException, InterruptedException, BluetoothException {

        // get size of whole file without meta data or signature
        long fileLength = firmwareFile.length() - 11 - 64;

        // here we need to skip all the way past the meta-data and the bytes which have already been sent
        long skipBytes = 11 + aProgress.sentBytes;

        // now read in the data
        try (FileInputStream inputStream = new FileInputStream(firmwareFile)) {
            long headerBytesRead = inputStream.skip(skipBytes);
            if (headerBytesRead != skipBytes) {
                throw new IOException(String.format("Could not skip the meta data and sent bytes.  There are only %d bytes in the file.", headerBytesRead));
            }

            // allocate our buffer - default to mtuSize bytes at a time
            byte[] buffer = new byte[mtuSize];

            // Exact equality ends the loop. The last chunk is shrunk so that sentBytes lands on
            // fileLength; for example, 1,000 bytes at 253 are sent as 253, 253, 253 and 241.
            while (aProgress.sentBytes != fileLength) {
                // don't read more bytes than are left in the patch
                if ((fileLength - aProgress.sentBytes) < mtuSize) {
                    buffer = new byte[(int) (fileLength - aProgress.sentBytes)];
                }

                // read segment of bytes of patch
                long patchBytesRead = inputStream.read(buffer);
                if (patchBytesRead != buffer.length) {
                    throw new IOException(String.format("Could not read patch, ran out of bytes.  There are only %d bytes in the file.", patchBytesRead));
                }

                // send OTA data
                JSONObject response = bluetoothAgent.sendJupiterOtaDataAndWait(ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN));
                int responseCode = response.optInt("status", 0);
                logger.debug("Lock responded {} in data transfer", responseCode);
                // Any status other than MORE_DATA is only logged and does not stop the transfer.
                if (responseCode != EuropaOtaProtocol.Status.MORE_DATA.ordinal()) {
                    logger.error("Received unexpected Europa Status response {} after sending data", responseCode);
                }

                aProgress.sentBytes += buffer.length;

                completedSteps += 1;
                classUpdateProgress();
            }

        }

        // data transfer complete switching to signature transfer
        logger.debug("Switching to signature transfer");
        // run builds a fresh OtaProgress from the lock on every pass. This assignment and the
        // other local state changes therefore do not steer the loop; the lock's own GET_PROGRESS
        // reply does.
        aProgress.state = JovianOtaProtocol.States.SIGNATURE_TRANSFER;
    }

    /**
     * Checks that the OTA the lock reports can be continued with this file. The version is checked
     * in every state. PAUSED also checks the byte count and the partial CRC. The later states
     * require the whole body sent with a matching CRC. This must run before any progress report,
     * because it sets totalSteps, which classUpdateProgress divides by.
     */
    public final boolean validateStartState(OtaProgress aProgress) throws InterruptedException, IOException, BluetoothException {
        logger.info("OTA beginning start state validation");
        boolean valid = true;

        // get size of firmware - no signature, no meta data
        long fileLength = firmwareFile.length() - 11 - 64;

        switch (aProgress.state) {
            case IDLE:
            case ABORTED:
            case READY_FOR_DOWNLOAD:
            case DATA_TRANSFER:
                // check that versions match
                if (!aProgress.getVersion().equals(firmwareVersion)) {
                    valid = false;
                    logger.warn("OTA failed to validate start state: to version mismatch");
                    logger.warn("OTA version attempting to install: " + firmwareVersion);
                    logger.warn("OTA version in progress: " + aProgress.getVersion());
                }
                break;

            case PAUSED:
                // check that versions match
                if (!aProgress.getVersion().equals(firmwareVersion)) {
                    valid = false;
                    logger.warn("OTA failed to validate start state: version mismatch");
                    logger.warn("OTA version attempting to install: " + firmwareVersion);
                    logger.warn("OTA version in progress: " + aProgress.state.toString());
                }

                // check that we haven't sent more bytes than could be in the firmware
                if (aProgress.sentBytes > fileLength) {
                    valid = false;
                    logger.warn("OTA failed to validate start state: too many bytes already sent");
                    logger.warn("OTA sent_bytes: " + aProgress.sentBytes);
                    logger.warn("OTA patch_length: " + fileLength);
                }

                // check part CRC
                long partCrc = (aProgress.sentBytes > fileLength) ? aProgress.partCrc : calculateEuropaCRC(firmwareFile, (int) aProgress.sentBytes);
                if (aProgress.partCrc != partCrc) {
                    valid = false;
                    logger.warn("OTA failed to validate start state: crc mismatch");
                    logger.warn("OTA crc calculated from firmware file: " + partCrc);
                    logger.warn("OTA crc reported by lock: " + aProgress.partCrc);
                }
                break;

            case SIGNATURE_TRANSFER:
            case TRANSFER_COMPLETE:
            case VERIFIED:
            case PAUSED_VERIFIED:
                // check that versions match
                if (!aProgress.getVersion().equals(firmwareVersion)) {
                    valid = false;
                    logger.warn("OTA failed to validate start state: to version mismatch");
                    logger.warn("OTA version attempting to install: " + firmwareVersion);
                    logger.warn("OTA version in progress: " + aProgress.state.toString());
                }

                // check that we've already tranferred all data bytes
                if (aProgress.sentBytes != fileLength) {
                    valid = false;
                    logger.warn("OTA failed to validate start: too many bytes already sent");
                    logger.warn("OTA sent_bytes: " + aProgress.sentBytes);
                    logger.warn("OTA patch_length: " + fileLength);
                }

                // check part CRC
                partCrc = (aProgress.sentBytes > fileLength) ? aProgress.partCrc : calculateEuropaCRC(firmwareFile, (int) aProgress.sentBytes);
                if (aProgress.partCrc != partCrc) {
                    valid = false;
                    logger.warn("OTA failed to validate start state: crc mismatch");
                    logger.warn("OTA crc calculated from firmware file: " + partCrc);
                    logger.warn("OTA crc reported by lock: " + aProgress.partCrc);
                }
                break;

            default:
                valid = false;
                logger.info("OTA failed to validate start state: unknown state " + aProgress.state.toString());
                break;
        }

        // A failed check outside IDLE is cleared with ABORT, and a non-OK reply throws. The
        // snapshot is then reset to zero bytes, so the step counts below start from the beginning.
        if ((!valid) && (aProgress.state != JovianOtaProtocol.States.IDLE)) {
            JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            int responseCode = response.optInt("status", 0);
            if (!EuropaOtaProtocol.Status.OK.isEqualTo(responseCode)) {
                logger.info("OTA failed to abort current state");
                throw new IllegalStateException("OTA failed to abort current state");
            }

            aProgress.state = JovianOtaProtocol.States.ABORTED;
            aProgress.sentBytes = 0;
            aProgress.partCrc = 0;
        }

        // set the initial number of total and complete steps based on our state
        this.totalSteps = 1;  // always count download step

        // count the segments that have already been sent
        this.completedSteps = (int) (aProgress.sentBytes / mtuSize);
        // Each part is counted in whole chunks, rounded up, plus one step for DOWNLOAD and ceil(64
        // / mtuSize) for the signature. Example: a 1,000-byte body, mtuSize 253, 506 bytes already
        // sent. That gives 2 done, 494 left for 2 more, and 1 for the signature, so the total is
        // 1+2+2+1 = 6. At 60 ms per step that is 360 ms.
        if ((aProgress.sentBytes % mtuSize) > 0) {
            ++completedSteps; // add partial segment as a full step
        }
        this.totalSteps += completedSteps;
        // the DOWNLOAD step is already done once the lock is past READY_FOR_DOWNLOAD
        if ((aProgress.state != JovianOtaProtocol.States.IDLE) && (aProgress.state != JovianOtaProtocol.States.ABORTED)
                && (aProgress.state != JovianOtaProtocol.States.READY_FOR_DOWNLOAD)) {
            ++completedSteps;
        }

        // transfer the (potentially) remaining body of the firmware
        long remainder = fileLength - aProgress.sentBytes;
        this.totalSteps += remainder / mtuSize;
        if ((remainder % mtuSize) > 0) {
            ++this.totalSteps; // add partial segment as a full step
        }
        // the signature is 64 bytes
        this.totalSteps += 64 / mtuSize;
        if ((64 % mtuSize) > 0) {
            ++this.totalSteps; // add partial segment as a full step
        }

        // allow 60 ms per step
        Step.TransmittingUpdate.expectedDuration = 60 * this.totalSteps;

        // setting progress will update the current step that subscribers are seeing
        this.progressCalculator.setProgress(Step.TransmittingUpdate);

        logger.info("OTA successfully validate start state: " + aProgress.state.toString());

        return valid;
    }

    public final void sendDownloadCommand(OtaProgress aProgress) throws IOException, BluetoothException, InterruptedException {

        // the download command needs the 11 metadata bytes at the start of the file
        byte[] metaData = new byte[11];

        // read in the data
        try (FileInputStream inputStream = new FileInputStream(firmwareFile)) {
            long verifyLength = (long) inputStream.read(metaData);
            if (verifyLength < metaData.length) {
                throw new IllegalStateException("unable to read metadata from file");
            }
        }

        // The payload is 16 bytes: the DOWNLOAD byte, then the whole file length (header and
        // signature included) as a little-endian int, then the 11 header bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 11 + 1).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(JovianOtaProtocol.Commands.DOWNLOAD.getByteValue());
        buffer.putInt((int) firmwareFile.length());
        buffer.put(metaData);

        // send the command and get the response
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.DOWNLOAD, buffer);

        // actual API response status value is included in response JSON from Europa lock
        int status = response.optInt("status", 0);
        if (!EuropaOtaProtocol.Status.OK.isEqualTo(status)) {
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + JovianOtaProtocol.Commands.DOWNLOAD.name());
        }

        // switch lock state to "Data transfer"
        aProgress.state = JovianOtaProtocol.States.DATA_TRANSFER;
        // DOWNLOAD is the one step counted in totalSteps besides the chunks.
        ++completedSteps;
        classUpdateProgress();
    }

    /**
     * Reports after at least 100 bytes' worth of steps, on the first call, and at the end. With
     * mtuSize 253 every step reports; with 23, every fifth step (115 bytes) does.
     */
    public final void classUpdateProgress() {
        if ((((this.completedSteps - this.lastReportedSteps) * mtuSize) >= 100) ||
                (this.lastReportedSteps == 0) || (this.totalSteps == this.completedSteps)) {
            float output = (float) this.completedSteps / (float) this.totalSteps;
            logger.debug("Uploading firmware {} complete", output);
            progressCalculator.setProgress(Step.TransmittingUpdate, output);
            this.lastReportedSteps = this.completedSteps;
        }
    }

    @Override
    public boolean didUpdateSucceed() {
        return updateSucceeded;
    }

    /**
     * Only an OK status continues. Otherwise ABORT is sent, its reply is ignored, and the
     * exception ends run.
     */
    public final void resumeOta(OtaProgress aProgress) throws InterruptedException, BluetoothException {

        // send the command and get the response
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.RESUME_OTA);

        // get the response code
        int status = response.optInt("status", 0);
        if (!EuropaOtaProtocol.Status.OK.isEqualTo(status)) {
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + JovianOtaProtocol.Commands.RESUME_OTA.name());
        }

    }

    /**
     * The signature is the last 64 bytes of the file, sent in one write whatever mtuSize is.
     * Unlike the data chunks, a non-OK status here throws.
     */
    public final void transferSignature(OtaProgress aProgress) throws InterruptedException, IOException, BluetoothException {
        logger.debug("Signature transfer step");
        byte[] buffer = new byte[64];

        try (FileInputStream inputStream = new FileInputStream(firmwareFile)) {
            inputStream.skip(firmwareFile.length() - buffer.length);
            int sigBytesRead = inputStream.read(buffer);
            if (sigBytesRead != buffer.length) {
                throw new IOException(String.format("Could not read patch, ran out of bytes.  There are only %d bytes in the file.", sigBytesRead));
            }

            // send signature bytes
            JSONObject response = bluetoothAgent.sendJupiterOtaDataAndWait(ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN));
            int responseCode = response.optInt("status", 0);
            logger.debug("Signature transfer response code {}", responseCode);
            if (!EuropaOtaProtocol.Status.OK.isEqualTo(responseCode)) {
                throw new IllegalStateException("Lock responded during signature transfer with " + responseCode);
            } else {
                logger.debug("Lock received signature information - proceeding normally.");
            }

            ++completedSteps;
            classUpdateProgress();
        }

        // data transfer complete - state becomes transfer complete
        aProgress.state = JovianOtaProtocol.States.TRANSFER_COMPLETE;
        logger.debug("Signature transfer complete");

    }

    public final void verifyFirmware(OtaProgress aProgress) throws InterruptedException, BluetoothException {
        logger.debug("Starting verify step");
        long crc = 0;
        try {
            crc = calculateEuropaCrcFull(firmwareFile);
        } catch (IOException ex) {
            logger.error("Error computing CRC for file {}", ex);
        }

        // The payload is the VERIFY byte followed by the CRC as a little-endian int. The int cast
        // keeps all 32 CRC bits.
        ByteBuffer buffer = ByteBuffer.allocate(4 + 1).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(JovianOtaProtocol.Commands.VERIFY.getByteValue());
        buffer.putInt((int) crc);

        // send the command and get the response
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.VERIFY, buffer);

        // get the response code
        int responseCode = response.optInt("status", 0);
        logger.debug("Verify response is: {}", responseCode);
        // Only INVALID_COMMAND counts as failure here; any other status moves on to VERIFIED.
        if (EuropaOtaProtocol.Status.INVALID_COMMAND.isEqualTo(responseCode)) {
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + JovianOtaProtocol.Commands.VERIFY.name());
        }

        // verification complete - state becomes verified
        logger.debug("Verify complete");
        aProgress.state = JovianOtaProtocol.States.VERIFIED;
    }

    @Override
    public synchronized void addListener(Progress.Listener listener) {
        this.progressCalculator.addListener(listener);
    }

    @Override
    public synchronized long getExpectedDuration() {
        return this.progressCalculator.getExpectedDuration();
    }

    @Override
    public synchronized void removeListener(Progress.Listener listener) {
        this.progressCalculator.removeListener(listener);
    }

    /**
     * Lifecycle of firmware update task:
     *  - get connection
     *  - disable HomeKit mode
     *  - set BLE inactivity timeout (90 seconds)
     *  - check lock state
     *  - if state requires, send the abort command
     *  === Loop until state is VERIFIED ===
     *  - send the prepare download command
     *  - send the download command, which sends the firmware size
     *  - send firmware data
     *  - send the signature data at the end of the binary
     *  - send the verify command, which sends the CRC of the firmware
     *  === else ===
     *  - send the resume command
     *  === end ===
     *  - send the OTA finish command (apply new firmware)
     *  - reconnect and check the new firmware version
     *  - set BLE inactivity timeout back to 30 seconds
     */
    @Override
    public void run() {
        if (this.lockId == null) {
            throw new IllegalStateException("Can't run the EuropaFirmwareUpdateTask on a lockId that is null");
        } else if ((this.firmwareFile == null) || (!this.firmwareFile.exists()) || (!this.firmwareFile.canRead())) {
            throw new IllegalStateException("FirmwareFile parameter is invalid in call to EuropaFirmwareUpdateTask.run");
        }

        // we take about 10 seconds to program dialog once data transfer is complete
        Step.ProgrammingFirmware.expectedDuration = 10000;

        boolean alreadySet = false;
        // The check and the set happen under one class lock, so two tasks cannot both see the
        // guard clear. The throw below stays outside the try so its finally does not clear a guard
        // this task never set.
        synchronized (EuropaFirmwareUpdateTask.class) {
            alreadySet = isFirmwareUpdateGuardSet();
            if (!alreadySet) {
                setFirmwareUpdateGuard(this.firmwareFile);
            }
        }
        if (alreadySet) {
            throw new IllegalStateException("Can't run EuropaFirmwareUpdateTask, another one is already in progress");
        }
        try {
            // Step 1: Get a bluetooth connection to the lock
            this.progressCalculator.setProgress(Step.GettingBluetoothConnection);
            bluetoothAgent = AugustBluetoothManager.getInstance().getWeakConnection(this.lockId);

            // Requests 253 and keeps whatever size the manager reports, which then sets the chunk
            // size.
            setMTUAndWait(253);
            if (bluetoothAgent == null) {
                throw new BluetoothConnectionException("Can't install firmware for lockId %s because we're no longer connected to this lock", this.lockId);
            }

            /*
                Step 2: setup lock state to be ready to receive the firmware update

                    disable HomeKit mode
                    set BLE inactivity timeout (90 seconds)
                */
            bluetoothAgent.disableHomeKitAdvertisingAndWait();
            if (useSdCard) {
                bluetoothAgent.sendZWaveCommandAndWait(1);
            }
            bluetoothAgent.sendSetParameterAndWait("BLE_INACTIVITY_TIMEOUT", (int) TimeUnit.SECONDS.toMillis(90));
            this.progressCalculator.setProgress(Step.CheckingFirmwareState);

            // Step 3: Check the lock's OTA state
            validateStartState(getOtaProgress());

            // Each pass re-reads the lock's state and performs one step. Only a completed VERIFIED
            // branch ends the loop. Any exception leaves through the catch with updateSucceeded
            // still false.
            while (!updateSucceeded) {
                OtaProgress otaProgress = getOtaProgress();

                switch (otaProgress.state) {
                    // Step 4: Get through PREPARE_DOWNLOAD, and DOWNLOAD with file size and metadata
                    case IDLE:
                    case ABORTED:
                        prepareDownload(otaProgress);
                        break;
                    // The following steps happen in a loop
                    case READY_FOR_DOWNLOAD:
                        sendDownloadCommand(otaProgress);
                        break;

                    // Step 5: After the DOWNLOAD command is sent, transfer the firmware data
                    case DATA_TRANSFER:
                        sendFirmwareData(otaProgress);
                        break;

                    case SIGNATURE_TRANSFER:
                        transferSignature(otaProgress);
                        break;

                    // Step 6: Verify the firmware
                    case TRANSFER_COMPLETE:
                        verifyFirmware(otaProgress);
                        break;

                    case VERIFIED:
                        /*
                            Step 7: Finish the OTA and refresh the firmware version, either
                                by checking the ZWave version (SD destination) or by programming
                                the Dialog and reconnecting.
                        */
                        if (useSdCard) {
                            verifyZWaveVersion();
                        } else {
                            programDialogFirmware();
                        }

                        // Step 8: Set BLE inactivity timeout back to 30 seconds
                        bluetoothAgent.sendSetParameterAndWait("BLE_INACTIVITY_TIMEOUT", (int) TimeUnit.SECONDS.toMillis(30));
                        updateSucceeded = true;
                        break;

                    case PAUSED:
                        resumeOta(otaProgress);
                        break;
                    case PAUSED_VERIFIED:
                        resumeOta(otaProgress);
                        break;

                    default:
                        throw new IllegalStateException("Unknown OTA sta " + otaProgress.state.toString());
                }
            }

        } catch (Exception ex) {
            // Failures are logged, not rethrown; callers learn the result from didUpdateSucceed.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("Firmware update failed", ex);
        } finally {
            // This always runs, so listeners see completion and the guard is released even after a
            // failure.
            this.progressCalculator.setDone();
            clearFirmwareUpdateGuard();
        }
    }

    public void setMTUAndWait(int value) throws InterruptedException {
        mtuSize = AugustBluetoothManager.getInstance().setMTUAndWait(value);
    }

    /**
     * Sleeps in 500 ms ticks and reports the fraction done of the current step. Every delay passed
     * here is a multiple of 500; other values round up to the next tick.
     */
    public void waitWithProgress(long delayMs) throws InterruptedException {
        long timeWaited = 0;
        while (timeWaited < delayMs) {
            Thread.sleep(500);
            timeWaited += 500;
            progressCalculator.setProgress(this.progressCalculator.getCurStep(), (float)timeWaited / delayMs);
        }
    }

    /**
     * Only INVALID_COMMAND fails. In that case ABORT is sent, its reply is ignored, and the
     * exception ends run.
     */
    public final void prepareDownload(OtaProgress otaProgress) throws InterruptedException, BluetoothException {
        // Send the PREPARE_DOWNLOAD command
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.PREPARE_DOWNLOAD);
        int responseCode = response.optInt("status", 0);

        if (EuropaOtaProtocol.Status.INVALID_COMMAND.isEqualTo(responseCode)) {
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + JovianOtaProtocol.Commands.PREPARE_DOWNLOAD.name());
        }
        // indicate by lock that download is ready to begin
        otaProgress.state = JovianOtaProtocol.States.READY_FOR_DOWNLOAD;
    }

    /**
     * Builds a fresh snapshot from GET_PROGRESS; any field missing from the reply reads as 0.
     */
    public final OtaProgress getOtaProgress() throws InterruptedException, BluetoothException {
        // send command to retrieve current Europa Lock OTA state, version, progress, and CRC
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.GET_PROGRESS);

        // return current OTA data to the caller
        OtaProgress otaProgress = new OtaProgress();
        otaProgress.state = JovianOtaProtocol.responseCodeToStartState(response.optInt("status", 0));
        otaProgress.major = response.optInt("major", 0);
        otaProgress.minor = response.optInt("minor", 0);
        otaProgress.patch = response.optInt("patch", 0);
        otaProgress.sentBytes = response.optLong("sent_bytes", 0);
        otaProgress.partCrc = response.optLong("part_crc", 0);
        logger.debug("GET PROGRESS RESPONSE {} {}", response, otaProgress.state);
        return otaProgress;
    }

    /**
     * The Bluetooth version is read before the OTA finish so the log can show before and after.
     * Finishing the OTA disconnects the lock.
     */
    public final void programDialogFirmware() throws InterruptedException, BluetoothException {
        // Get the bluetooth firmware version before starting the OTA so we can compare it afterwards
        String bluetoothFirmwareVersionBefore = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();

        Object handle = null;
        try {
            logger.info("Setting flag to program the Dialog firmware.  This will trigger a disconnect");
            bluetoothAgent.sendJupiterOtaFinish();
            // The total wait is 5 s before prohibiting connections plus 10 s with progress, 15 s
            // in all.
            logger.info("Waiting {} ms for DLG programming to finish. During this time, you cannot use Bluetooth", 10000L);

            // Wait 5 seconds
            Thread.sleep(5_000);
            // Prevent other clients from reconnecting to our lock
            handle = AugustBluetoothManager.getInstance().prohibitConnections();
            // The old agent belongs to the dropped connection; it is cleared so that only the
            // reconnected agent is used.
            bluetoothAgent = null;
            // Connections are blocked only while programming. If no handle is granted, the update
            // continues anyway.
            if (handle == null) {
                logger.warn("Failed to get a prohibit connections handle during Dialog firmware update. There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }

            // Update progress continuously while swapping the Dialog firmware
            // Wait for 10 seconds while we're disconnected and the dialog is getting programmed
            waitWithProgress(10000L);
        } finally {
            // The prohibition is lifted even if the wait is interrupted, so the lock stays
            // reachable.
            if (handle != null) {
                AugustBluetoothManager.getInstance().endProhibition(handle);
            }
        }

        /*
         * Check that the Bluetooth (dialog) firmware version was updated
         */
        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        final Progress.AutoUpdater autoUpdater = new Progress.AutoUpdater(this.progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(autoUpdater);
        try {
            logger.info("Reconnecting in order to check the Bluetooth firmware version after the firmware update");
            final AugustBluetoothManager.BlockingGetConnectionCallback blockingCallback = new AugustBluetoothManager.BlockingGetConnectionCallback();
            bluetoothAgent = null;
            try {
                // Up to 5 connection attempts are made, 10 s apart, with at most 40 s of sleeping.
                // The fifth failure is rethrown.
                final int MAX_TRIES = 5;
                int triesLeft = MAX_TRIES;

                while (bluetoothAgent == null) {
                    logger.debug("Trying to reconnect after Dialog OTA");
                    try {
                        bluetoothAgent = (AugustBluetoothAgent) blockingCallback.awaitConnection(lockId,
                                new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
                    } catch (GetConnectionException ex) {
                        --triesLeft;
                        logger.warn("Failed to obtain Bluetooth connection after Dialog OTA. retriesRemaining = {}", triesLeft, ex);
                        if (triesLeft > 0) {
                            Thread.sleep(10_000);
                        } else {
                            // Re-throw
                            throw ex;
                        }
                    }
                }
                bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lockType);
                String bluetoothFirmwareVersionAfter = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();
                logger.info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}",
                        bluetoothFirmwareVersionBefore, bluetoothFirmwareVersionAfter);
            } finally {
                // Releases the callback's hold on the connection whether or not reconnecting
                // succeeded.
                AugustBluetoothManager.getInstance().releaseConnection(lockId, blockingCallback);
            }
        } finally {
            // Stops the background progress updater on every exit path.
            ThreadUtil.cancel(autoUpdater);
        }
    }

    /**
     * Used for the SD destination. It finishes the OTA and, when Z-Wave is included, polls until
     * the lock reports its Z-Wave version.
     */
    public final void verifyZWaveVersion() throws Exception {
        bluetoothAgent.sendJupiterOtaFinish();

        // Wait for 5 seconds
        waitWithProgress(5000L);
        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);

        final Progress.AutoUpdater autoUpdater = new Progress.AutoUpdater(this.progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(autoUpdater);

        //
        // Check the ZWave firmware version after the update is complete
        //
        try {
            // Without Z-Wave there is nothing to poll, but the finally still refreshes lock info
            // and stops the updater.
            if (!includesZWave) {
                return;
            }
            progressCalculator.setProgress(Step.RefreshingZWaveFirmwareVersion);
            // Wait 40 seconds for the firmware download
            waitWithProgress(TimeUnit.SECONDS.toMillis(40));

            // After the 40 s wait, up to 11 polls are made 5 s apart, about 95 s at most. A
            // successful reply with the OTA still in progress just waits, and a version mismatch
            // throws.
            final int MAX_TRIES = 11;
            long sleepTime = TimeUnit.SECONDS.toMillis(5);
            for (int numTries = 0; numTries < MAX_TRIES; numTries++) {
                JSONObject jObj = bluetoothAgent.sendZWaveCommandAndWait(9);
                ZWaveCommandResponse response = new ZWaveCommandResponse(jObj);
                if (response.isSuccessful()) {
                    if (!response.isOTAInProgress()) {
                        // on success, this command returns the version as string
                        String version = response.getFirmwareVersion();
                        if (!firmwareVersion.equals(version)) {
                            logger.error("Error - expected version {}, got version {} from lock -- something didn't go right...", firmwareVersion, version);
                            throw new Exception("Firmware version did not update");
                        } else {
                            logger.debug("ZWave fw version updated to {} - success!", version);
                            return;
                        }
                    } else {
                        logger.debug("SD flashing still in progress - waiting...");
                    }
                } else {
                    logger.error("JSON response from ZWave Command {} was {}", 9, jObj);
                    logger.error("ZWave Command returned non-zero!");
                }
                waitWithProgress(sleepTime);
            }
        } finally {
            bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lockType);
            ThreadUtil.cancel(autoUpdater);
        }
    }

}
