package com.bradalia.ble2;

import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.GetConnectionException;
import com.bradalia.proto.JovianOtaProtocol;
import com.bradalia.proto.JupiterOtaProtocol;
import com.bradalia.util.Progress;
import com.bradalia.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs a firmware file laid out as a 5-byte header, then the patch, then a 128-byte signature.
 * Each pass of run() reads the lock's OTA state and performs the next step for it. For a 1133-byte
 * file, the patch is bytes 5 to 1004 (1000 bytes) and the signature is the last 128.
 */
public class BroadcomFirmwareUpdateTask extends AbstractFirmwareUpdateTask {
    public static final Logger logger = LoggerFactory.getLogger(BroadcomFirmwareUpdateTask.class);
    public static File sFirmwareBeingInstalled;

    public boolean updateSucceeded = false;
    public String lockId;
    public File firmwareFile;
    public String version;
    public AugustBluetoothAgent bluetoothAgent;
    public LockInfo.LockType lockType = LockInfo.LockType.Jupiter;
    public Progress.Calculator progressCalculator;
    public Runnable keepAwakeTask;
    public long totalSteps = 0;
    public int transferredChunks = 0;
    public int lastReportedChunks = 0;

    // How long the lock takes to program the new firmware and reboot
    private static final long PROGRAMMING_DURATION = 60 * 1000; //ms

    /**
     * The durations are per-constant fields of an enum, so every task instance shares them.
     * Assigning one here changes the estimate for all tasks.
     */
    public enum Step implements Progress.Step {
        GettingBluetoothConnection(1000),
        CheckingFirmwareState(1000),
        TransmittingUpdate(90 * 1000),
        ValidatingTransfer(2000),
        ProgrammingFirmware(PROGRAMMING_DURATION),
        RefreshingFirmwareVersion(5 * 1000);

        Step(long expectedDuration) {
            this.expectedDuration = expectedDuration;
        }

        public long expectedDuration;
        @Override
        public long getExpectedDuration() {
            return expectedDuration;
        }
    }

    public static AugustBluetoothAgent getAgent(BroadcomFirmwareUpdateTask task) {
        return task.bluetoothAgent;
    }
    public static Logger getLogger() {
        return logger;
    }

    public BroadcomFirmwareUpdateTask(String lockId, File firmwareFile, String version) {
        if ((lockId == null) || lockId.isEmpty()) {
            throw new IllegalArgumentException("LockId parameter is null or empty inside BroadcomFirmwareUpdateTask constructor");
        }
        if (firmwareFile == null) {
            throw new IllegalArgumentException("FirmwareFile is null inside BroadcomFirmwareUpdateTask constructor");
        }
        if ((version == null) || version.isEmpty()) {
            throw new IllegalArgumentException("Version is null or empty inside BroadcomFirmwareUpdateTask constructor");
        }
        this.lockId = lockId;
        this.firmwareFile = firmwareFile;
        this.version = version;

        // Estimates 60 ms per 20-byte packet. A 20,000-byte file gives 1000 packets, or 60,000 ms.
        // validateStartState later replaces this with a figure based on the chunks actually left
        // to send.
        Step.TransmittingUpdate.expectedDuration =  firmwareFile.length() * 60 / 20;  // We want to determine time to send while other steps are fixed, so we track it as ms/packet and have the calc adjust it to the new size


        progressCalculator = new Progress.Calculator(BroadcomFirmwareUpdateTask.class.getSimpleName());
        progressCalculator.addStep(Step.GettingBluetoothConnection);
        progressCalculator.addStep(Step.CheckingFirmwareState);
        progressCalculator.addStep(Step.TransmittingUpdate);
        progressCalculator.addStep(Step.ValidatingTransfer);
        progressCalculator.addStep(Step.ProgrammingFirmware);
        progressCalculator.addStep(Step.RefreshingFirmwareVersion);
    }

    //There are a couple cases the firmware may be in, we should try and recover from as many as we can
    private static final int PATCH_HEADER_SIZE =5;
    private static final int SIGNATURE_SIZE = 128;
    /**
     * Largest payload sent in one OTA data packet. The patch and signature are both cut into
     * pieces of this size.
     */
    private static final int MAX_CHUNK_SIZE = 20;
    /**
     * Snapshot of the lock's OTA progress. getVersion() must match the version string exactly, for
     * example "1.2.3".
     */
    public class OtaState{
        public JovianOtaProtocol.States state;
        public int major;
        public int minor;
        public int patch;
        public long sentBytes;
        public long partCrc;

        public String getVersion(){
            return "" + major + "." + minor + "." + patch;
        }
    }
    /**
     * Fields missing from the lock's report default to 0, so a missing sent_bytes reads as nothing
     * sent.
     */
    public final OtaState fetchOtaState() throws InterruptedException, Exception, BluetoothException {
        JSONObject statusReport = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.GET_PROGRESS);
        OtaState otaState  = new OtaState();
        otaState.state = JovianOtaProtocol.responseCodeToStartState(statusReport.optInt("status", 0));
        otaState.major = statusReport.optInt("major", 0);
        otaState.minor = statusReport.optInt("minor", 0);
        otaState.patch = statusReport.optInt("patch", 0);
        otaState.sentBytes = statusReport.optLong("sent_bytes", 0);
        otaState.partCrc = statusReport.optLong("part_crc", 0);
        return otaState;
    }

  // Checks the lock's OTA state against the firmware file, aborts the lock's OTA if they don't match,
  // and recalculates the number of transfer steps
  public final boolean validateStartState(OtaState otaState) throws InterruptedException, IOException, BluetoothException {
      getLogger().info("OTA beginning start state validation");
      boolean success = true;
      long patchLength = firmwareFile.length()
              - PATCH_HEADER_SIZE
              - SIGNATURE_SIZE;
      //Confirm the version is ok
                switch (otaState.state){
          case IDLE:
          case ABORTED:
          case READY_FOR_DOWNLOAD:
          case DATA_TRANSFER:
              if (!otaState.getVersion().equals(version) ){
                  success = false;
                  getLogger().warn("OTA failed to validate start state: to version mismatch");
                  getLogger().warn("OTA version attempting to install: " + version);
                  getLogger().warn("OTA version in progress: " + otaState.getVersion());
              }
              break;
          // In these states the whole patch must already be on the lock, so sentBytes has to equal
          // the patch length exactly.
          case SIGNATURE_TRANSFER:
          case TRANSFER_COMPLETE:
          case VERIFIED:
          case PAUSED_VERIFIED:
              if (!otaState.getVersion().equals(version) ){
                  success = false;
                  getLogger().warn("OTA failed to validate start state: to version mismatch");
                  getLogger().warn("OTA version attempting to install: " + version);
                  getLogger().warn("OTA version in progress: " + otaState.getVersion());
              }
              if (otaState.sentBytes != patchLength) {
                  success = false;
                  getLogger().warn("OTA failed to validate start: too many bytes already sent");
                  getLogger().warn("OTA sent_bytes: " + otaState.sentBytes);
                  getLogger().warn("OTA patch_length: " + patchLength);
              }
              //Verify crc is ok, ought to hash the entire file, but for now lets only hash up to what they say we've sent
              if (otaState.sentBytes < 0 || otaState.sentBytes > patchLength) {
                  success = false;
                  getLogger().warn("OTA failed to validate start state: sent_bytes out of range: " + otaState.sentBytes);
              } else {
                  long crc = calculateJupiterCRC(firmwareFile, (int)otaState.sentBytes);
                  if (otaState.partCrc != crc) {
                      success = false;
                      getLogger().warn("OTA failed to validate start state: crc mismatch");
                      getLogger().warn("OTA crc calculated from firmware file: " + crc);
                      getLogger().warn("OTA crc reported by lock: " + otaState.partCrc);
                  }
              }
              break;
          // A paused transfer may stop anywhere inside the patch, so here sentBytes only has to be
          // no larger than the patch length.
          case PAUSED:
              if (!otaState.getVersion().equals(version) ){
                  success = false;
                  getLogger().warn("OTA failed to validate start state: version mismatch");
                  getLogger().warn("OTA version attempting to install: " + version);
                  getLogger().warn("OTA version in progress: " + otaState.getVersion());
              }
              if (otaState.sentBytes > patchLength) {
                  success = false;
                  getLogger().warn("OTA failed to validate start state: too many bytes already sent");
                  getLogger().warn("OTA sent_bytes: " + otaState.sentBytes);
                  getLogger().warn("OTA patch_length: " + patchLength);
              }
              //Verify crc is ok, ought to hash the entire file, but for now lets only hash up to what they say we've sent
              if (otaState.sentBytes < 0 || otaState.sentBytes > patchLength) {
                  success = false;
                  getLogger().warn("OTA failed to validate start state: sent_bytes out of range: " + otaState.sentBytes);
              } else {
                  long crc2 = calculateJupiterCRC(firmwareFile, (int)otaState.sentBytes);
                  if (otaState.partCrc != crc2) {
                      success = false;
                      getLogger().warn("OTA failed to validate start state: crc mismatch");
                      getLogger().warn("OTA crc calculated from firmware file: " + crc2);
                      getLogger().warn("OTA crc reported by lock: " + otaState.partCrc);
                  }
              }
              break;
          // Any state not listed is treated as a mismatch, which aborts the lock's OTA.
          default:
              success = false;
              getLogger().info("OTA failed to validate start state: unknown state " + otaState.state.toString());
      }

        if (!success){
            int status = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT)
                    .optInt("status", 0);
            if (!JupiterOtaProtocol.Status.OK.isEqualTo(status)){
                getLogger().info("OTA failed to abort current state");
                throw new IllegalStateException("OTA failed to abort current state");
            }
            // Mirrors the abort locally so the progress count below starts from zero.
            otaState.state = JovianOtaProtocol.States.ABORTED;
            otaState.sentBytes = 0;
            otaState.partCrc = 0;
        }

        //After you hit an error/are at a good start point, if you need to resume the transfer calc how many steps that will take
        this.totalSteps = 1;// start at 1 so that totalSteps is never zero
        // A partial chunk counts as a whole one. Example: sentBytes 45 with a 1000-byte patch
        // gives 3 sent chunks, plus 48 still to send (47 full, 1 partial), plus 7 signature chunks
        // (6 of 20 bytes, 1 of 8), plus 1. That is 59 steps in total.
        this.transferredChunks  = (int)(otaState.sentBytes / MAX_CHUNK_SIZE);
        if (otaState.sentBytes % MAX_CHUNK_SIZE > 0) {
            transferredChunks += 1; //This is sorta a cheat, the 'number of chunks' is smaller than a start index, but a hint to issue an update to the UI before we start updating
        }
        this.totalSteps += transferredChunks;          //Chunks already sent
        long bytesToSend =  patchLength - otaState.sentBytes;
        this.totalSteps +=  bytesToSend / MAX_CHUNK_SIZE;   //Chunks still to send
        if (bytesToSend % MAX_CHUNK_SIZE > 0){
            this.totalSteps += 1;
        }
        this.totalSteps += SIGNATURE_SIZE / MAX_CHUNK_SIZE;   //Signature chunks
        if (SIGNATURE_SIZE % MAX_CHUNK_SIZE > 0){
            this.totalSteps += 1;
        }

        //Roughly 60 ms per step
        Step.TransmittingUpdate.expectedDuration = totalSteps * 60;
        progressCalculator.setProgress(Step.TransmittingUpdate);

        getLogger().info("OTA successfully validate start state: " + otaState.state.toString());

        return success;
    }
    /**
     * Posts progress only every PACKET_FAILURE_THRESHOLD chunks (5 × 20 = 100 bytes). It also
     * always posts the first report and the report where the chunk count reaches totalSteps.
     */
    public final void updateProgress(){
        //This effectively only posts progress updates in 100 byte increments
        //Assume chunks are being sent at 20 bytes each
        if ((transferredChunks - lastReportedChunks) * MAX_CHUNK_SIZE >= (PACKET_FAILURE_THRESHOLD * MAX_CHUNK_SIZE) ||
                (lastReportedChunks == 0) // always send first packet
                || (totalSteps == transferredChunks) //Or the last, in case that number didn't divide nicely above
        ) {
            float stepProgress = (float) (transferredChunks) / totalSteps;
            progressCalculator.setProgress(Step.TransmittingUpdate, stepProgress);
            lastReportedChunks = transferredChunks;
        }
    }

    final private static int PACKET_FAILURE_THRESHOLD = 5; //Number of chunks between progress updates
    /**
     * PAUSED resumes into DATA_TRANSFER and PAUSED_VERIFIED into VERIFIED. When the full patch has
     * already been sent, it moves on to the signature. Otherwise the state is left unchanged.
     */
    public final void resumeOta(OtaState otaState) throws InterruptedException, BluetoothException {
        int status = bluetoothAgent.sendJupiterOtaCommandAndWait(
                JovianOtaProtocol.Commands.RESUME_OTA)
                .optInt("status", 0);
        if (JupiterOtaProtocol.Status.INVALID_COMMAND.isEqualTo(status)) {
            //abort the update
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }

        if (otaState.state == JovianOtaProtocol.States.PAUSED) {
            otaState.state = JovianOtaProtocol.States.DATA_TRANSFER;
        }else if(otaState.state == JovianOtaProtocol.States.PAUSED_VERIFIED)  {
            otaState.state = JovianOtaProtocol.States.VERIFIED;
        }else if(otaState.sentBytes == (firmwareFile.length() - PATCH_HEADER_SIZE - SIGNATURE_SIZE)) {
            otaState.state = JovianOtaProtocol.States.SIGNATURE_TRANSFER;
        }
    }
    // Just the last 128 bytes
    //Signature is transmitted in small chunks to accommodate data packet size
    public final void transferSignature(OtaState otaState) throws InterruptedException, IOException, BluetoothException {
        // Offset of the signature: everything except the last 128 bytes.
        long patchLength = firmwareFile.length()
                - SIGNATURE_SIZE;
        try (FileInputStream streamSource = new FileInputStream(firmwareFile)) {
        long skippedBytes = streamSource.skip(patchLength); //Skip everything before the signature,  is safe as skip won't exceed file size
        if (skippedBytes != patchLength) {
            throw new IOException(String.format(
                    "Could not skip the meta data and sent bytes.  There are only %d bytes in the file.",
                    skippedBytes));

        }
        byte[] chunk = new byte[MAX_CHUNK_SIZE];

        // 128 bytes go out as 6 chunks of 20 and a final chunk of 8. The loop subtracts the actual
        // chunk length, so bytesRemaining ends at exactly 0.
        for (int bytesRemaining = SIGNATURE_SIZE; bytesRemaining > 0; bytesRemaining-=chunk.length) {
            if (bytesRemaining < MAX_CHUNK_SIZE) {
                chunk = new byte[bytesRemaining];
            }
            long bytesRead = streamSource.read(chunk);
            if (bytesRead != chunk.length) {
                throw new IOException(String.format(
                        "Could not read patch, ran out of bytes.  There are only %d bytes in the file.",
                        bytesRead));
            }
            bluetoothAgent.sendJupiterOtaDataAndWait(ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN))
                    .optInt("status", 0);

            // Each signature chunk is one of the steps counted in validateStartState.
            transferredChunks += 1;
            updateProgress();
        }

        }
        otaState.state = JovianOtaProtocol.States.TRANSFER_COMPLETE;
    }

    public final void verifyTransfer(OtaState otaState) throws InterruptedException, BluetoothException {
        int status = bluetoothAgent.sendJupiterOtaCommandAndWait(
                JovianOtaProtocol.Commands.VERIFY)
                .optInt("status", 0);
        if (JupiterOtaProtocol.Status.INVALID_COMMAND.isEqualTo(status)) {
            //abort the update
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }
        //Update state
        otaState.state = JovianOtaProtocol.States.VERIFIED;
    }
    public final void transferData(OtaState otaState) throws IOException, InterruptedException, BluetoothException {
        long patchLength = firmwareFile.length()
                - PATCH_HEADER_SIZE
                - SIGNATURE_SIZE;
        // Resumes right after the bytes the lock already holds. The 5-byte header is never sent as
        // data.
        long bytesToSkip = otaState.sentBytes + PATCH_HEADER_SIZE;
        try (FileInputStream streamSource = new FileInputStream(firmwareFile)) {
        long skippedBytes = streamSource.skip(bytesToSkip); //Skip the meta data and what was already sent,  is safe as skip won't exceed file size
        if (skippedBytes != bytesToSkip) {
            throw new IOException(String.format(
                    "Could not skip the meta data and sent bytes.  There are only %d bytes in the file.",
                    skippedBytes));

        }
        byte[] chunk = new byte[MAX_CHUNK_SIZE];


        // Requires sentBytes to be no larger than the patch length. The final chunk is shrunk so
        // the loop stops exactly on the patch length.
        while (otaState.sentBytes!=patchLength) {

            //Transmit patch portion, chunk by chunk
            long bytesToSend = (patchLength - otaState.sentBytes);
            if (bytesToSend < MAX_CHUNK_SIZE){
                chunk = new byte[(int)bytesToSend]; //Ok to cast, it's less than 20
            }
            long bytesRead = streamSource.read(chunk);
            if (bytesRead != chunk.length) {
                throw new IOException(String.format(
                        "Could not read patch, ran out of bytes.  There are only %d bytes in the file.",
                        bytesRead));
            }
            bluetoothAgent.sendJupiterOtaDataAndWait(ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN))
                    .optInt("status", 0);

            // This count is only local. run() re-reads the lock's own count afterwards and
            // revalidates it against the file.
            otaState.sentBytes += chunk.length;

            transferredChunks += 1;
            updateProgress();
        }
        }

        otaState.state = JovianOtaProtocol.States.SIGNATURE_TRANSFER;
    }
  public final void prepareDownload(OtaState otaState) throws InterruptedException, BluetoothException{
      int status = bluetoothAgent.sendJupiterOtaCommandAndWait(
              JovianOtaProtocol.Commands.PREPARE_DOWNLOAD)
          .optInt("status", 0);
        if (JupiterOtaProtocol.Status.INVALID_COMMAND.isEqualTo(status)) {
            //abort the update
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }
        //Update state
        otaState.state = JovianOtaProtocol.States.READY_FOR_DOWNLOAD;
    }

    /**
     * Reads the header again from the start of the file, independent of any transfer offset.
     */
    public final void startDownload(OtaState otaState) throws FileNotFoundException, IOException, BluetoothException, InterruptedException {
        //The first five bytes of the .bin file contain a header that needs to repeated back to the lock
        byte[] header = new byte[PATCH_HEADER_SIZE];
        try (FileInputStream streamSource = new FileInputStream(firmwareFile)) {
        if (streamSource.read(header) < PATCH_HEADER_SIZE) {
            throw new IllegalStateException("unable to read meta data from file");
        }
        }

        // 10 bytes: 1 command byte, the total file length as a 4-byte little-endian int, and the 5
        // header bytes.
        ByteBuffer commandData = ByteBuffer.allocate(0x0a).order(ByteOrder.LITTLE_ENDIAN); //Little endian
        commandData.put(JovianOtaProtocol.Commands.DOWNLOAD.getByteValue());
        commandData.putInt((int)firmwareFile.length());
        commandData.put(header);
        int status = bluetoothAgent.sendJupiterOtaCommandAndWait(
                JovianOtaProtocol.Commands.DOWNLOAD, commandData)
                .optInt("status", 0);
        if (!JupiterOtaProtocol.Status.OK.isEqualTo(status)) {
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }
        otaState.state = JovianOtaProtocol.States.DATA_TRANSFER;

        // The download command counts as one progress step.
        transferredChunks += 1;
        updateProgress();
    }

    @Override
    public boolean didUpdateSucceed() {
        return updateSucceeded;
    }

    @Override
    public synchronized void addListener(Progress.Listener listener) {
        progressCalculator.addListener(listener);
    }

    @Override
    public synchronized void removeListener(Progress.Listener listener) {
        progressCalculator.removeListener(listener);
    }

    @Override
    public synchronized long getExpectedDuration() {
        return progressCalculator.getExpectedDuration();
    }

    @Override
    public void run() {
        // Rechecked because the fields are public and may have changed since construction.
        if (lockId == null) {
            throw new IllegalStateException("Can't run the BroadcomFirmwareUpdateTask on a lockId that is null");
        }
        if ((firmwareFile == null) || !firmwareFile.exists() || !firmwareFile.canRead()) {
            throw new IllegalStateException("FirmwareFile parameter is invalid in call to BroadcomFirmwareUpdateTask.run");
        }

        // Restores the shared enum value before this run.
        Step.ProgrammingFirmware.expectedDuration = PROGRAMMING_DURATION;

        // Only one update may run per process. The check and the set share one class-wide lock, so
        // two tasks cannot both pass. The guard is set before the try, so a task rejected here
        // never clears another task's guard.
        synchronized (BroadcomFirmwareUpdateTask.class) {
            if (isFirmwareUpdateGuardSet()) {
                throw new IllegalStateException("Can't run BroadcomFirmwareUpdateTask, another one is already in progress");
            }
            setFirmwareUpdateGuard(firmwareFile);
        }

        try {
            progressCalculator.setProgress(Step.GettingBluetoothConnection);
            bluetoothAgent = AugustBluetoothManager.getInstance().getWeakConnection(lockId);
            if (bluetoothAgent == null) {
                throw new BluetoothConnectionException("Can't install firmware for lockId %s because we're no longer connected to this lock", lockId);
            }
            bluetoothAgent.sendSetParameterAndWait("BCM_REBOOT_PERIOD", Integer.MAX_VALUE);
            bluetoothAgent.disableHomeKitAdvertisingAndWait();

            // Reads the agent field on each run, so it uses whichever connection is current. Every
            // error is caught, so a failed no-op never escapes the scheduled task.
            keepAwakeTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        getAgent(BroadcomFirmwareUpdateTask.this).sendNoOp();
                        getLogger().info("sent no op");
                    }catch (Throwable e){
                        getLogger().warn("unable to keep lock awake due to {}", e.toString());
                    }
                }
            };

            // Keep the lock awake with a no-op every 5 seconds
            ThreadUtil.runLaterAtFixedRate(keepAwakeTask,  TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(5));

            progressCalculator.setProgress(Step.CheckingFirmwareState);
            OtaState otaState = fetchOtaState();
            validateStartState(otaState);
            // Each case moves otaState forward. After a transfer or verify, the lock's real state
            // is re-read, so a dropped packet shows up as a mismatch rather than going unseen. The
            // loop ends only after programming succeeds or an exception is thrown.
            while (!updateSucceeded) {
                switch (otaState.state) {
                    case IDLE:
                    case ABORTED:
                        prepareDownload(otaState);
                        break;
                    case READY_FOR_DOWNLOAD:
                        startDownload(otaState);
                        break;
                    case DATA_TRANSFER:
                        //transmit data
                        transferData(otaState);
                        otaState = fetchOtaState();//Ensure that, even if we have a transmit error, we're still tracking to the byte
                        validateStartState(otaState); //Aborts the lock's OTA if its state doesn't match the file
                        break;
                    case SIGNATURE_TRANSFER:
                        //transmit signature
                        transferSignature(otaState);
                        otaState = fetchOtaState();//Ensure that, even if we have a transmit error, we're still tracking to the byte
                        validateStartState(otaState); //Aborts the lock's OTA if its state doesn't match the file
                        break;
                    case PAUSED:
                        resumeOta(otaState);
                        //Next state indicates what to do next
                        break;
                    case TRANSFER_COMPLETE:
                        verifyTransfer(otaState);
                        otaState = fetchOtaState();//Ensure that, even if we have a transmit error, we're still tracking to the byte
                        validateStartState(otaState); //Aborts the lock's OTA if its state doesn't match the file
                        break;
                    case VERIFIED:
                        programFirmware();
                        updateSucceeded = true;
                        break;
                    case PAUSED_VERIFIED:
                        resumeOta(otaState);
                        //Next state indicates what to do next
                        break;
                default:
                        //error condition
                        throw new IllegalStateException("Unknown OTA sta " + otaState.state.toString());
                }

            }
        } catch (Exception ex) {
            // Failures are logged, not rethrown. didUpdateSucceed() stays false unless the
            // VERIFIED step completed.
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.error("Firmware update failed", ex);
        } finally {
            // Runs on success and failure alike, so the keep-awake schedule stops and the
            // one-update guard is released.
            ThreadUtil.cancel(keepAwakeTask);
            progressCalculator.setDone();
            clearFirmwareUpdateGuard();
        }
    }
    /**
     * Sleeps in 500 ms steps and reports the fraction elapsed on the current step. 60,000 ms gives
     * 120 updates. A duration of 0 or less returns at once without any update.
     */
    public void waitWithProgress(long duration) throws InterruptedException {
        long millisecondsSlept = 0;
        long sleepTime = 500;
        while (millisecondsSlept < duration) {
            Thread.sleep(sleepTime);
            millisecondsSlept += sleepTime;
            progressCalculator.setProgress(progressCalculator.getCurStep(), (float) millisecondsSlept / (float) duration);
        }
    }
  /**
   * Tells the lock to program the new firmware, waits out the programming period with Bluetooth
   * blocked, then reconnects to read the new version. Throws if the lock cannot be reached after
   * four failed attempts.
   */
  public final void programFirmware() throws InterruptedException, BluetoothException {
        // Read before the connection is dropped, for the before-and-after log line.
        String oldBtVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();
        Object prohibitConnectionsHandle = null;
        try {
            // Stopped first because the lock disconnects once told to finish.
            ThreadUtil.cancel(keepAwakeTask);
            getLogger().info("Setting flag to program the Broadcom firmware.  This will trigger a disconnect");
            bluetoothAgent.sendJupiterOtaFinish();

            //Broadcom programming can take up to a minute, and during that time the lock won't respond,
            //so Bluetooth can't be used.  Prohibit all other Bluetooth interactions, since they will
            //inevitably fail.
            getLogger().info("Waiting {} ms for BCM programming to finish. During this time, you cannot use Bluetooth", PROGRAMMING_DURATION);
            // Plus PROGRAMMING_DURATION below, this adds up to about 65 s before reconnecting.
            Thread.sleep(5000); //Give the lock time to start programming

            prohibitConnectionsHandle = AugustBluetoothManager.getInstance().prohibitConnections();
            // Cleared so nothing uses the dropped connection while the lock is programming.
            bluetoothAgent = null; //This connection is abandoned; don't use it while the lock is programming

            if (prohibitConnectionsHandle == null) {
                getLogger().warn("Failed to get a prohibit connections handle during Broadcom firmware update. There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }

            //Just sleep for a minute
            waitWithProgress(PROGRAMMING_DURATION);

        } finally {
            // The prohibition is lifted even if the wait is interrupted, but only when a handle
            // was obtained.
            if (prohibitConnectionsHandle != null) {
                AugustBluetoothManager.getInstance().endProhibition(prohibitConnectionsHandle);
            }
        }

        //Reconnect to the lock to check the new fw version
        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        // Moves the progress bar forward in the background while reconnecting takes an unknown
        // time.
        Progress.AutoUpdater autoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(autoUpdater);
        try {
            getLogger().info("Reconnecting in order to check the Bluetooth firmware version after the firmware update");
            // Four failures with 5 s pauses between them: three pauses, about 15 s, plus the
            // connect attempts themselves.
            final int MAX_CONNECT_ATTEMPTS = 4;//this is ~20 seconds
            AugustBluetoothManager.BlockingGetConnectionCallback callback = new AugustBluetoothManager.BlockingGetConnectionCallback();
            try {
                // Clears the field so the loop below always tries at least once.
                bluetoothAgent = null;
                int connectionAttempts = MAX_CONNECT_ATTEMPTS;
                while(bluetoothAgent == null) {
                    getLogger().debug("Trying to reconnect after Broadcom OTA");
                    try {
                        bluetoothAgent = (AugustBluetoothAgent) callback.awaitConnection(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
                    }catch(GetConnectionException e){
                        connectionAttempts = connectionAttempts - 1;
                        getLogger().warn("Failed to obtain Bluetooth connection after Broadcom OTA. retriesRemaining = {}", connectionAttempts);
                        // After the fourth failure, the last GetConnectionException is rethrown.
                        if (connectionAttempts <= 0){
                            throw e;  //Ok, I give up
                        }
                        Thread.sleep(5000); //Give the lock a chance to wake up
                    }
                }
                bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lockType);
                String newBtVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();
                getLogger().info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}", oldBtVersion, newBtVersion);
            } finally {
                // Always releases the connection this callback requested, whether or not the
                // version refresh worked.
                AugustBluetoothManager.getInstance().releaseConnection(lockId, callback);
            }
        } finally {
            ThreadUtil.cancel(autoUpdater);
        }
    }
    // CRC32 of the first progress bytes of the patch, after the header
    public static long calculateJupiterCRC(File patch, int progress) throws IOException {
        // Valid range is 0 to file length minus 5. The upper bound counts the signature, not just
        // the patch.
        if (progress < 0 || progress > patch.length() - PATCH_HEADER_SIZE) {
            throw new IOException(String.format(
                    "Could not calculate CRC over %d bytes.  There are only %d bytes in the file.",
                    progress, patch.length()));
        }
        try (FileInputStream file = new FileInputStream(patch)) {

        CRC32 crcHash = new CRC32();
        long skipped = file.skip(PATCH_HEADER_SIZE); //The header isn't part of the hash
        if (skipped != PATCH_HEADER_SIZE){
            throw new IOException(String.format(
                    "Could not skip the meta data header.  There are only %d bytes in the file.",
                    skipped));

        }

        // Reads the whole prefix in a single read; a short read is treated as an error.
        byte[] data = new byte[progress]; //The crc should be done as the bytes are sent, but we validate on file here
        int count = file.read(data);

        // A zero-length read is allowed only when nothing was asked for. End of file (-1) or a
        // short read throws.
        if (((count == 0) || (count != data.length)) && (data.length != 0)){  //Nothing to read when data.length == 0
            throw new IOException(String.format(
                    "Could not calculate CRC  There are only %d bytes in the file.",
                    count));
        }
        crcHash.update(data,0,count);

        long crc = crcHash.getValue();
        getLogger().info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(crc), patch.length());
        return crc;
        }
    }
}
