package com.bradalia.luna.system.lock;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.StringDef;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import biweekly.util.ListMultimap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.commons.libextensions.Opt;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.PinSyncDataChannel;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.RetryWithDelay;
import com.google.android.gms.common.internal.Objects;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

/**
 * A driver class for executing commands against locks.
 *
 * This class takes a {@link Lock}, a {@link Deque} of {@link SyncCommand}s and executes
 * them in sequence. Since the right functions are different based on the command we're executing, we keep the
 * entire logic run here.
 */
public class EntryCodeSequenceDriver {
    public static final Logger logger = LoggerFactory.getLogger(EntryCodeSequenceDriver.class);

    public final Lock lock;
    public final Deque<SyncCommand> commandQueue;
    public final boolean lockSyncRequired;
    /**
     * BLE pins this driver to BLE; null or BRIDGE lets chooseTransportMode use the bridge when it
     * is usable.
     */
    public TransportMode transportMode;
    public EntryCodeUser user;
    /**
     * Holds the last codes received from the server, replaced by every fetch and state update.
     */
    public ListMultimap<EntryCodeState, EntryCode> codesByState;
    public EntryCode entryCode;

    @Inject public RxDataStreamMediator dataStreamMediator;
    @Inject public DeviceCapabilityDao deviceCapabilityDao;

    /**
     * Unchecked so it can travel through Rx error channels; error selects the message shown by
     * showErrorDialog.
     */
    public static final class EntryCodeSyncException extends IllegalStateException {
        @EntryCodeSyncError
        public final int error;

        @IntDef({EntryCodeSyncError.CODE_TAKEN, EntryCodeSyncError.NO_LOCK_CONNECTION, EntryCodeSyncError.COMMIT_ERROR})
        public @interface EntryCodeSyncError {
            int CODE_TAKEN = 0;
            int NO_LOCK_CONNECTION = 1;
            int COMMIT_ERROR = 2;
        }

        public EntryCodeSyncException(String message, @EntryCodeSyncError int error) {
            super(message);
            this.error = error;
        }
    }

    public static MaterialDialog showErrorDialog(FragmentActivity activity, EntryCodeSyncException entryCodeSyncException) {
        int errorCode;
        switch (entryCodeSyncException.error) {
            case EntryCodeSyncException.EntryCodeSyncError.CODE_TAKEN:
                errorCode = R.string.entry_code_error_code_taken;
                break;
            case EntryCodeSyncException.EntryCodeSyncError.NO_LOCK_CONNECTION:
                errorCode = R.string.entry_code_error_no_lock_connection;
                break;
            case EntryCodeSyncException.EntryCodeSyncError.COMMIT_ERROR:
                errorCode = R.string.entry_code_generic_error;
                break;
            default:
                errorCode = 0;
                break;
        }

        // The negative button finishes the activity; the positive one only dismisses the dialog.
        return new MaterialDialog.Builder(activity).title(R.string.entry_code_error_title)
                        .content(errorCode)
                        .positiveText(R.string.all_ok)
                        .negativeText(R.string.all_dialog_quit)
                        .onNegative((materialDialog, dialogAction) -> activity.supportFinishAfterTransition())
                        .show();
    }

    public enum TransportMode {
        BRIDGE, BLE
    }

    @StringDef({StateCommandAction.INTENT, StateCommandAction.COMMIT})
    public @interface StateCommandAction {
        String INTENT = "intent";
        String COMMIT = "commit";
    }

    public enum StateCommand {
        NO_OP,
        LOAD,
        ENABLE,
        DISABLE,
        UPDATE,
        DELETE,
        LOAD_EXISTING
    }

    public static class SyncCommand {
        public final StateCommand command;

        @StateCommandAction
        public final String action;

        public SyncCommand(StateCommand command, @StateCommandAction String action) {
            this.command = command;
            this.action = action;
        }

        /**
         * Every pair is intent first, then commit; runCoreOperation sends the intent before the
         * lock push and the commit after it.
         */
        public static final SyncCommand[] loadCommands = new SyncCommand[] {
                new SyncCommand(StateCommand.LOAD, StateCommandAction.INTENT), new SyncCommand(StateCommand.LOAD, StateCommandAction.COMMIT)
        };

        public static final SyncCommand[] updateCommands = new SyncCommand[] {
                new SyncCommand(StateCommand.UPDATE, StateCommandAction.INTENT), new SyncCommand(StateCommand.UPDATE, StateCommandAction.COMMIT)
        };

        public static final SyncCommand[] enableCommands = new SyncCommand[] {
                new SyncCommand(StateCommand.ENABLE, StateCommandAction.INTENT), new SyncCommand(StateCommand.ENABLE, StateCommandAction.COMMIT)
        };

        public static final SyncCommand[] deleteCommands = new SyncCommand[] {
                new SyncCommand(StateCommand.DELETE, StateCommandAction.INTENT), new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)
        };

        public static final SyncCommand[] disableCommands = new SyncCommand[] {
                new SyncCommand(StateCommand.DISABLE, StateCommandAction.INTENT), new SyncCommand(StateCommand.DISABLE, StateCommandAction.COMMIT)
        };

        @Override
        public String toString() {
            return "{" + command + ":" + action + "}";
        }
    }

    public static class SyncOperation {
        public final Deque<SyncCommand> commands;
        public final EntryCode code;
        public final Lock lock;
        public final boolean syncRequired;
        @Nullable public final TransportMode mode;

        public SyncOperation(SyncCommand[] commands, EntryCode code, Lock lock, EntryCodeUser user, boolean syncRequired, @Nullable TransportMode mode) {
            // The shared command arrays are copied into a new deque, so popping commands never
            // alters loadCommands or the other static arrays.
            this.commands = new ArrayDeque<>(commands.length);
            Collections.addAll(this.commands, commands);
            this.code = code;
            this.lock = lock;
            this.syncRequired = syncRequired;
            this.mode = mode;
        }

        /**
         * The target is whatever asCompletedState gives for the current state, and whether the
         * lock is pushed is decided by isSyncRequired for that pair.
         */
        @Size(max = 1)
        public static List<SyncOperation> createTransitionOperations(@NonNull EntryCode oldCode, Lock lock, EntryCodeUser user, TransportMode mode) {
            //Setup to do a single step sync on 'oldCode'.
            EntryCodeState oldCodeState = oldCode.getState();
            //Derive a newCode from 'oldCode' which sets the newCode in the completed state.
            EntryCode newCode = new EntryCode(oldCode, EntryCodeState.asCompletedState(oldCodeState));
            //Get newCodeState for EntryCodeSequenceDriver.
            EntryCodeState newCodeState = newCode.getState();
            return Collections.singletonList(new SyncOperation(commandsForTransition(oldCodeState, newCodeState), newCode, lock, user,
                    isSyncRequired(oldCodeState, newCodeState), mode));
        }

        /**
         * Determines if a lock sync is required for a specific operation.
         *
         * @param loadedState the current state, or null for a new code
         * @param desiredState the desiredState
         * @return true if lock sync is required, false if should be skipped.
         */
        @VisibleForTesting
        public static boolean isSyncRequired(@Nullable EntryCodeState loadedState, @NonNull EntryCodeState desiredState) {
            logger.debug("checking if lock sync required for: {}->{}", loadedState, desiredState);
            if (loadedState == null) { //Always sync a new code
                return true;
            }
            switch (loadedState) {
                // CREATED with a LOADED target falls through to the shared return true below; any
                // other target returns false.
                case CREATED:
                    if (!desiredState.equals(EntryCodeState.LOADED)) { //Only sync from CREATED to LOADED
                        return false;
                    }
                case UPDATING:
                case LOADED:
                case DISABLING:
                case DELETING:
                    return true;
                case ENABLING:
                    if (desiredState == EntryCodeState.LOADED) {
                        return true;
                    }
                    return false;
                case DISABLED: //Should sync if moving DISABLED to LOADED|UPDATING|ENABLING
                    switch (desiredState) {
                        case UPDATING:
                        case ENABLING:
                        case LOADED:
                            return true;
                        default:
                            return false;
                    }
                // Any other loaded state never needs a lock push.
                default:
                    return false;
            }
        }

        /**
         * Only a changed PIN or user leads to delete-then-load. Same PIN, user and schedule
         * follows the state transition; a changed schedule alone uses the update pair. A null
         * original always yields one LOAD pair with sync required.
         */
        @Size(max = 2, min = 1)
        public static List<SyncOperation> createChangeOperations(@Nullable EntryCode originalCode, @NonNull EntryCode updatedCode, Lock lock, EntryCodeUser user,
                @Nullable TransportMode mode) {

            if (originalCode == null) {
                logger.debug("original code was null, creating a new LOAD operation for {}", updatedCode);
                return Collections.singletonList(new SyncOperation(SyncCommand.loadCommands, updatedCode, lock, user, true, mode));
            }

            EntryCodeState originalState = originalCode.getState();
            EntryCodeState updatedState = updatedCode.getState();

            //We're only deleting and re-adding if the PIN or user has changed. However, if the only thing that has changed
            // is the schedule, then we do an 'UPDATING' sync operation.
            //If the PIN or the user has changed, we delete then load.
            if (TextUtils.equals(originalCode.getCode(), updatedCode.getCode()) && Objects.equal(originalCode.getUser(), updatedCode.getUser())) { //check code|user
                SyncCommand[] commands;
                if (originalCode.getSchedule().equals(updatedCode.getSchedule())) {
                    //If the original is UPDATING, move it to LOADED first, then on to the updated state.
                    if (originalState == EntryCodeState.UPDATING && updatedState != EntryCodeState.LOADED) {
                        List<SyncOperation> operations = new ArrayList<>(3);
                        boolean updatingSync = isSyncRequired(EntryCodeState.UPDATING, EntryCodeState.LOADED);
                        boolean finalSync = isSyncRequired(EntryCodeState.LOADED, updatedState);
                        // Both steps pass a null mode, which lets chooseTransportMode pick the
                        // bridge; the first acts on originalCode, the second on updatedCode.
                        // Example: UPDATING to DISABLED gives an UPDATE commit, then the disable
                        // pair, both with sync required.
                        operations.add(new SyncOperation(commandsForTransition(EntryCodeState.UPDATING, EntryCodeState.LOADED), originalCode, lock, user, updatingSync, null));
                        operations.add(new SyncOperation(commandsForTransition(EntryCodeState.LOADED, updatedState), updatedCode, lock, user, finalSync, null));
                        logger.debug("created intermediate UPDATING->LOADED->{} transition", updatedState);
                        return operations;
                    }
                    commands = commandsForTransition(originalState, updatedState);
                } else {
                    // A different schedule always uses the update pair, whatever the two states
                    // are.
                    commands = SyncCommand.updateCommands;
                }
                logger.debug("original|update ({}|{}) was the same; creating one operation", updatedCode.getCode(), updatedCode.getSlot());
                logger.debug("commands are: {}", Arrays.toString(commands));
                boolean syncRequired = isSyncRequired(originalState, updatedState);
                logger.debug("sync {}required for {}", syncRequired ? "" : "not ", updatedCode);
                return Collections.singletonList(new SyncOperation(commands, updatedCode, lock, user, syncRequired, mode));
            } else {
                // The old code is deleted, then the new one is loaded as a brand-new code;
                // standalone locks also get the automatic slot.
                if (Injector.get().deviceCapabilityDao().get(lock).getLockCapability().isStandalone()) {
                    updatedCode.setSlot(-1);  // Set the slot of the new pin to "automatic" for standalone locks.
                }

                List<SyncOperation> operations = new ArrayList<>(2);

                //SyncOperation 1
                SyncCommand[] dyingCommands = commandsForTransition(originalState, EntryCodeState.DELETING);
                operations.add(new SyncOperation(dyingCommands, originalCode, lock, user, true, mode)); //sync is always required

                //SyncOperation 2
                SyncCommand[] loadCommands = commandsForTransition(null, EntryCodeState.LOADED);
                operations.add(new SyncOperation(loadCommands, updatedCode, lock, user, true, mode));
                logger.debug("original|update ({}|{}) were different; creating two operations", originalCode.getCode(), updatedCode.getCode());

                return operations;
            }
        }

        @Size(max = 1)
        public static List<SyncOperation> loadExistingOperation(@NonNull EntryCode entryCode, Lock lock, TransportMode transportMode) {
            SyncCommand[] commands = new SyncCommand[] {new SyncCommand(StateCommand.LOAD_EXISTING, StateCommandAction.COMMIT)};
            logger.debug("creating LOAD_EXISTING operation for {}|{}", entryCode.getCode(), entryCode.getSlot());
            return Collections.singletonList(new SyncOperation(commands, entryCode, lock, entryCode.getUser(), true, transportMode));
        }

        /**
         * Helper method that returns an array of {@link SyncCommand}s for the transition from
         * originalState to updatedState.
         *
         * @return a SyncCommand[]
         * @throws IllegalArgumentException if the transition is unknown
         */
        @Size(max = 2, min = 1)
        public static SyncCommand[] commandsForTransition(@Nullable EntryCodeState originalState, @NonNull EntryCodeState updatedState) {

            // One-element arrays hold only a commit, and runCoreOperation then skips the intent
            // server call; two-element arrays are intent then commit. Pairs not listed, such as a
            // new code targeting UPDATING, ENABLING or DELETING, fall through to the exception.
            logger.debug("creating command pairs for: {}->{}", originalState, updatedState);
            //Brand new code.
            if (originalState == null) {
                switch (updatedState) {
                    case LOADED:
                    case CREATED:
                        return SyncCommand.loadCommands;
                    case DISABLED:
                    case DISABLING:
                        return SyncCommand.disableCommands;
                }
                //This is a critical failure.
            } else {
                switch (originalState) {
                    case CREATED:
                        switch (updatedState) {
                            case CREATED:
                            case LOADED:
                                // CREATED to LOADED sends only the load commit.
                                return new SyncCommand[] {new SyncCommand(StateCommand.LOAD, StateCommandAction.COMMIT)};
                            case UPDATING:
                            case ENABLING:
                                return SyncCommand.loadCommands;
                            case DISABLING:
                            case DISABLED:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)};
                            case DELETING:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)};
                        }
                        break;
                    case LOADED:
                        switch (updatedState) {
                            case UPDATING:
                                return SyncCommand.updateCommands;
                            case DELETING:
                                return SyncCommand.deleteCommands;
                            case DISABLING:
                            case DISABLED:
                                return SyncCommand.disableCommands;
                        }
                        break;
                    case DISABLING:
                        switch (updatedState) {
                            case CREATED:
                            case LOADED:
                            case UPDATING:
                                return SyncCommand.loadCommands;
                            case ENABLING:
                                return SyncCommand.enableCommands;
                            case DELETING:
                                return SyncCommand.deleteCommands;
                            case DISABLED:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DISABLE, StateCommandAction.COMMIT)};
                            case DISABLING:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)};
                        }
                        break;
                    case UPDATING:
                        // From UPDATING only the update commit is sent, whatever the target.
                        return new SyncCommand[] {new SyncCommand(StateCommand.UPDATE, StateCommandAction.COMMIT)};
                    case DISABLED:
                        switch (updatedState) {
                            case CREATED:
                            case LOADED:
                            case UPDATING:
                            case ENABLING:
                                return SyncCommand.enableCommands;
                            case DELETING:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)};
                        }
                        break;
                    case ENABLING:
                        switch (updatedState) {
                            case CREATED:
                            case LOADED:
                                return SyncCommand.enableCommands; //disabled -> enabling -> loaded
                            case DELETING:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)};
                            case DISABLED:
                            case DISABLING:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)};
                        }
                        break;
                    case DELETING:
                        switch (updatedState) {
                            case CREATED:
                            case LOADED:
                            case UPDATING:
                                return SyncCommand.loadCommands;
                            case DISABLING:
                            case DISABLED:
                                return SyncCommand.disableCommands;
                            case DELETING:
                                return new SyncCommand[] {new SyncCommand(StateCommand.DELETE, StateCommandAction.COMMIT)};
                        }
                }
            }
            logger.error("Error - got state: {}|{}, and that does not have a known transition", originalState, updatedState);
            throw new IllegalArgumentException("error - unknown state transition requested");
        }
    }

    public static class Builder {
        public List<SyncOperation> operations = new ArrayList<>(3);

        /**
         * Replaces the operations with a LOAD_EXISTING operation for each LOADED code and executes them.
         *
         * @param codesByState a {@link ListMultimap} of codes keyed by {@link EntryCodeState}s
         */
        public Completable loadUnityCodesAndExecute(ListMultimap<EntryCodeState, EntryCode> codesByState, Lock lock) {
            // Earlier operations are discarded; only LOADED codes are pushed, each as a
            // LOAD_EXISTING over BLE that makes no server state calls. Completable.defer builds
            // execute only after the list has been replaced.
            return Completable.fromAction(() -> {
                List<EntryCode> loadedCodes = codesByState.get(EntryCodeState.LOADED);
                List<SyncOperation> operations = new ArrayList<>(loadedCodes.size());
                for (EntryCode eachCode : loadedCodes) {
                    operations.addAll(SyncOperation.loadExistingOperation(eachCode, lock, TransportMode.BLE));
                }
                this.operations = operations;
            }).doOnSubscribe(disposable -> logger.debug("Syncing {} codes from server->Unity", codesByState.get(EntryCodeState.LOADED)
                            .size()))
                    .andThen(Completable.defer(this::execute));
        }

        /**
         * The current code is looked up on the lock for this user; when there is none,
         * createChangeOperations produces a fresh LOAD pair.
         */
        public Builder push(@NonNull EntryCode updatedCode, @NonNull Lock lock, @NonNull EntryCodeUser user, @Nullable TransportMode transportMode) {

            logger.debug("creating operation for {} on {}", user, lock);
            List<SyncOperation> syncCommandPairs = SyncOperation.createChangeOperations(lock.getEntryCode(new User(user)), updatedCode, lock, user,
                    transportMode);
            operations.addAll(syncCommandPairs);
            return this;
        }

        public Completable syncCodesAndExecute(ListMultimap<EntryCodeState, EntryCode> codesByState, Lock lock, EntryCodeUser user, TransportMode mode) {
            // fromIterable sources are synchronous, so the merge keeps this order: DELETING,
            // DISABLING, ENABLING, UPDATING, CREATED. Codes in other states are not synced, and
            // the 5 passed to toList is only a capacity hint, not a cap.
            return Observable.mergeArray(Observable.fromIterable(codesByState.get(EntryCodeState.DELETING)),
                    Observable.fromIterable(codesByState.get(EntryCodeState.DISABLING)), Observable.fromIterable(codesByState.get(EntryCodeState.ENABLING)),
                    Observable.fromIterable(codesByState.get(EntryCodeState.UPDATING)),
                    Observable.fromIterable(codesByState.get(EntryCodeState.CREATED))).flatMapIterable(entryCode -> {
                        return SyncOperation.createTransitionOperations(entryCode, lock, user, mode);
                    })
                    .toList(5)
                    .doOnSuccess(syncOperations -> {
                        logger.debug("Syncing {} entry codes from server->lock", syncOperations.size());
                        // This replaces, rather than adds to, any operations already pushed.
                        operations = syncOperations;
                    })
                    .flatMapCompletable(syncOperations -> execute());
        }

        public Completable execute() {
            return execute(false);
        }

        public boolean hasElements() {
            return !operations.isEmpty();
        }

        /**
         * Executes the state machine associated with each of the {@link SyncCommand}s in {@link #operations}.
         *
         * This method dispatches the 'core' method from {@link EntryCodeSequenceDriver} for each operation based on its first command,
         * and runs the operations in sequence.
         *
         * @return Completable once completable has been executed
         */
        public Completable execute(boolean refresh) {
            // The operation list is read when the Completable is subscribed, not when execute is
            // called. An empty list gives an empty Maybe, so nothing touches the lock or server.
            return Maybe.fromCallable(() -> {
                if (operations.isEmpty()) {
                    return null;
                }
                EntryCodeSequenceDriver codeSequenceDriver = null;

                List<Completable> operationList = new ArrayList<>(operations.size() + (refresh ? 1 : 0));
                Completable op = null;
                boolean first = true;
                for (SyncOperation operation : operations) {
                    codeSequenceDriver = new EntryCodeSequenceDriver(operation.lock, operation.code.getUser(), operation.commands, operation.syncRequired,
                            operation.mode);
                    // Lock logs are drained once, before the first operation, using the first
                    // operation's driver.
                    if (first) {
                        operationList.add(codeSequenceDriver.drainLockLogs());
                        first = false;
                    }
                    // Dispatch looks only at the first queued command; the chosen driver method
                    // then works through the rest of the queue itself.
                    switch (operation.commands.peek().command) {
                        case NO_OP:
                            // NO_OP operations add nothing; this continue applies to the loop, not
                            // the switch.
                            continue;
                        case LOAD:
                            op = codeSequenceDriver.createCode(operation.code);
                            break;
                        case ENABLE:
                            op = codeSequenceDriver.enableCode(operation.code);
                            break;
                        case DISABLE:
                            op = codeSequenceDriver.disableCode(operation.code);
                            break;
                        case UPDATE:
                            op = codeSequenceDriver.updateCode(operation.code);
                            break;
                        case DELETE:
                            op = codeSequenceDriver.deleteCode(operation.code);
                            break;
                        case LOAD_EXISTING:
                            op = codeSequenceDriver.loadExistingCode(operation.code);
                            break;
                    }
                    operationList.add(op);
                }
                // This runs on the last driver after all operations; its codesByState is filled
                // while its own operation runs, because concat subscribes in order and
                // syncExistingCodes reads the cache lazily.
                if (refresh) {
                    //Finally, sync the codes that are still pending on the server.
                    operationList.add(codeSequenceDriver.syncExistingCodes());
                }
                // Completable.concat starts each entry only after the previous one completes, and
                // the first error stops the rest.
                return operationList;
            }).flatMapCompletable(Completable::concat);
        }
    }

    public EntryCodeSequenceDriver(Lock lock, EntryCodeUser user, Deque<SyncCommand> commandQueue, boolean lockSyncRequired, TransportMode mode) {
        this.lock = lock;
        this.user = user;
        this.commandQueue = commandQueue;
        this.lockSyncRequired = lockSyncRequired;
        this.transportMode = mode;
        // Injection fills dataStreamMediator and deviceCapabilityDao, which drainLockLogs and
        // syncPinsRemotely need.
        Injector.get().inject(this);
    }

    /**
     * Driver method that runs the correct command based off the UI action and runs it.
     *
     * @param newCode the entry code
     * @return Completable on completion of pin disable
     */
    public Completable disableCode(EntryCode newCode) {
        logger.debug("starting DISABLE code script");
        // The target is DISABLED; entryCode is set only after the fetch has filled the cache.
        return fetchAllCodes().doOnSubscribe(d -> logger.debug("starting DISABLE code script"))
                .flatMapCompletable(ignored -> Completable.fromAction(() -> entryCode = newCode))
                .andThen(runCoreOperation(EntryCodeState.DISABLED))
                .toCompletable();
    }

    /**
     * Driver method that runs the correct command based off the UI action and runs it.
     *
     * @param newCode the entry code
     * @return Completable on completion of pin enable
     */
    public Completable enableCode(EntryCode newCode) {
        logger.debug("starting ENABLE code script");
        // Enable and update both expect the code to end in LOADED.
        return fetchAllCodes().doOnSubscribe(d -> logger.debug("starting ENABLE code script"))
                .flatMapCompletable(ignored -> Completable.fromAction(() -> {
                    entryCode = newCode;
                }))
                .andThen(runCoreOperation(EntryCodeState.LOADED))
                .toCompletable();
    }

    /**
     * Driver method that runs the correct command based off the UI action and runs it.
     *
     * @param newCode the entry code
     * @return Completable on completion of pin entry sync
     */
    public Completable createCode(EntryCode newCode) {
        // Order matters: the fetch fills the cache, the PIN and slot are filled in, and the user
        // gets an id before the core operation sends anything for this code.
        return fetchAllCodes()
                .doOnSubscribe(d -> logger.debug("starting CREATE code script"))
                .flatMap(codesByState -> prepareCode(newCode))
                .flatMap(entryCode -> resolveUser())
                .flatMap(s -> runCoreOperation(EntryCodeState.LOADED))
                .toCompletable();
    }

    /**
     * Driver method that runs the correct command based off the UI action and runs it.
     *
     * @param newCode entry code
     * @return Completable on completion of pin entry sync
     */
    public Completable updateCode(EntryCode newCode) {
        logger.debug("starting UPDATE code script");
        return fetchAllCodes().doOnSubscribe(d -> logger.debug("starting UPDATE code script"))
                .flatMapCompletable(ignored -> Completable.fromAction(() -> entryCode = newCode))
                .andThen(runCoreOperation(EntryCodeState.LOADED))
                .toCompletable();
    }

    /**
     * Driver method that runs the correct command based off the UI action and runs it.
     *
     * @param newCode entry code
     * @return Completable on completion of pin entry sync
     */
    public Completable deleteCode(EntryCode newCode) {
        logger.debug("starting DELETE code script");
        // A null target: verification passes only once the PIN is absent from every state.
        return fetchAllCodes().doOnSubscribe(d -> logger.debug("starting DELETE code script"))
                .flatMapCompletable(ignored -> Completable.fromAction(() -> entryCode = newCode))
                .andThen(runCoreOperation(null))
                .toCompletable();
    }

    /**
     * Pushes an existing code to the lock over BLE.
     *
     * @param existingCode entry code
     * @return Completable on completion of the lock update
     */
    public Completable loadExistingCode(EntryCode existingCode) {
        logger.debug("loading existing code: {}", existingCode.getCode());
        // No server state calls: the code is only written to the lock over BLE as a LOAD.
        entryCode = existingCode;
        return pushToLock(TransportMode.BLE, StateCommand.LOAD);
    }

    /**
     * Runs the queued commands against the server and the lock, then verifies that the code is in the expected state.
     *
     * @param entryCodeState the state the code is expected to end in, or null if it should be deleted
     * @return Single with the result of the verification
     */
    public Single<Boolean> runCoreOperation(@Nullable EntryCodeState entryCodeState) {
        return Single.fromCallable(() -> {
            logger.debug("beginning core operation; expecting result {} at the end", entryCodeState);
            return commandQueue;
        })
                .flatMap((Function<Deque<SyncCommand>, Single<?>>) commands -> {
                    if (commands.size() == 1) {
                        logger.debug("only command is {}; skipping the first `updateServer` call", commands.peekFirst());
                        return Single.just(Collections.emptyMap());
                    }
                    //Updates the state locally in |codesByState| and on the back-end based on the first command in the stack.
                    // This is done even if we skip lock sync.
                    return updateServerState(commands.peekFirst(), false);
                })
                .map(ignored -> commandQueue.pop())
                .doOnSuccess(command -> logger.debug("continuing with command {}", command))
                .flatMap(command -> chooseTransportMode().map(transportMode -> Pair.create(transportMode, command)))
                .flatMap(modeAndCommand -> {
                    if (modeAndCommand.first.isPresent()) {
                        logger.debug("transport mode is: {}; pushing to lock", modeAndCommand.first);
                        return pushToLock(modeAndCommand.first.get(), modeAndCommand.second.command).andThen(Single.just(modeAndCommand));
                    }
                    logger.debug("No lock sync required");
                    return Single.just(modeAndCommand);
                })
                .flatMap(modeAndCommand -> {
                    // After a bridge push the backend state is not updated here; the codes are
                    // only refetched so verification works from the server's current view.
                    if (!Objects.equal(TransportMode.BRIDGE, modeAndCommand.first.isPresent() ? modeAndCommand.first.get() : null)) { //assume BLE
                        logger.debug("Transport mode is {}: sending command {} to server", modeAndCommand.first, modeAndCommand.second);
                        // With an intent/commit pair, the intent was already sent and popped
                        // above, so this pops the commit and sends it. With a single commit
                        // command nothing was sent earlier and the queue is now empty, so the
                        // command popped above is sent instead.
                        return updateServerState(commandQueue.isEmpty() ? modeAndCommand.second : commandQueue.pop(), false);
                    } else {
                        logger.debug("assuming transport mode was bridge; not updating the backend");
                        return fetchAllCodes();
                    }
                })
                .onErrorResumeNext(throwable -> {
                    // A timeout is not treated as failure: the codes are refetched and
                    // verification decides whether the change landed.
                    if (throwable instanceof TimeoutException) { //On timeout, refetch the codes from the server
                        return fetchAllCodes();
                    }
                    return Single.error(throwable);
                })
                .doOnSuccess(this::setCodes)
                .flatMap(codesByState -> verifyPinInState(codesByState, entryCodeState));
    }

    /**
     * Chooses the transport mode, which is used as a signal for operations on the lock that may involve sequential BLE or Bridge calls.
     *
     * @return Opt which is empty if {@link #lockSyncRequired} is false, otherwise one of the transport modes. If bridge is used, the
     * value is {@link TransportMode#BRIDGE}
     */
    public Single<Opt<TransportMode>> chooseTransportMode() {
        // An empty result means no lock push at all for this operation.
        if (!lockSyncRequired) {
            logger.debug("Lock Sync not required");
            return Single.just(Opt.empty());
        }

        // A null bridge makes the Maybe empty, which toSingle turns into FALSE; any error from the
        // online or remote-status check also yields FALSE, so BLE is the fallback.
        return Maybe.fromCallable(lock::getBridge)
                .doOnSubscribe(disposable -> logger.debug("choosing transport mode"))
                .flatMapSingleElement(bridge -> Single.zip(bridge.isBridgeOnlineRx(), AugustAPIClient.getRemoteLockStatus(lock), (bridgeOnline, remoteStatus) -> {
                    logger.debug("bridgeOnline: {} \t hasRemoteStatus: {}", bridgeOnline, remoteStatus.hasKnownState());
                    return bridgeOnline && remoteStatus.hasKnownState();
                })) //If we don't have a bridge, then it's definitely offline.
                .onErrorReturnItem(Boolean.FALSE)
                .toSingle(Boolean.FALSE)
                .map(shouldUseBridge -> {
                    Opt<TransportMode> transportMode;
                    // BRIDGE is chosen only when the bridge is online, the remote lock status has
                    // a known state, and this driver was not pinned to BLE; a null mode allows the
                    // bridge.
                    if (shouldUseBridge && this.transportMode != TransportMode.BLE) {
                        transportMode = Opt.of(TransportMode.BRIDGE);
                    } else { //Treat BLE as default.
                        transportMode = Opt.of(TransportMode.BLE);
                    }
                    return transportMode;
                });
    }

    /**
     * Runs the correct method to push state to the Bridge or Lock.
     *
     * @param transportMode the transport mode
     * @param command       the command to execute
     */
    public Completable pushToLock(TransportMode transportMode, StateCommand command) {
        // entryCode must already be set; each driver entry point assigns it before reaching here.
        logger.debug("pushing entry code {}|{} to lock", entryCode.getCode(), entryCode.getSlot());
        if (transportMode == TransportMode.BRIDGE) {
            logger.debug("Conclusion: use bridge");
            return syncPinsRemotely();
        } else { //BLE: check if we have a lock connection.

            if (lock.hasOpenBLConnection()) {
                logger.debug("Conclusion: use previously-opened BLE connection");
                return commitCode(entryCode, command);
            } else { //No BLE connected, fire up a connection from scratch.
                logger.debug("Conclusion: use new BLE connection");
                // Background sync is switched off while this connection and commit run; doFinally
                // turns it back on after success, error or disposal.
                return connectBle().doOnSubscribe(disposable -> BackgroundSyncTask.setEnabled(false))
                        .doOnSuccess(lockResult -> logger.debug("Established BLE connection!"))
                        .flatMapCompletable(ls -> commitCode(entryCode, command))
                        .doFinally(() -> BackgroundSyncTask.setEnabled(true));
            }
        }
    }

    /**
     * Fetches all the codes and sets them locally as the codesByState cache
     *
     * @return Single with the codes keyed by state
     */
    public Single<ListMultimap<EntryCodeState, EntryCode>> fetchAllCodes() {
        return AugustAPIClient.getAllEntryCodes(lock).doOnSuccess(this::setCodes);
    }

    /**
     * Fetches codes given a specific {@link EntryCodeState} and sets them locally as the codesByState cache
     *
     * @return Single with the codes keyed by state
     */
    public Single<ListMultimap<EntryCodeState, EntryCode>> fetchCodesForStates(@Nullable EntryCodeState resultState) {
        // Probes are built in order: the delete pair always, then the load pair for active
        // targets, or the load pair plus the disable pair for DISABLED and DISABLING. Other
        // targets, such as DELETING, get only the delete probes. Example: DISABLED yields 2 + 2 +
        // 2 = 6 probes, LOADED yields 4, null yields 2; the capacity of 4 is only the starting
        // size.
        List<Single<ListMultimap<EntryCodeState, EntryCode>>> stateUpdates = new ArrayList<>(4);

        //We should check if the pin was deleted.
        for (SyncCommand eachDeleteCommand : SyncCommand.deleteCommands) {
            stateUpdates.add(updateServerState(eachDeleteCommand, true));
        }

        if (resultState != null) {
            switch (resultState) {
                case NONE:
                case CREATED:
                    //We are only moving into an active state...
                case LOADED:
                case UPDATING:
                case ENABLING: //Let's check if we successfully enabled a code.
                    for (SyncCommand loadCommand : SyncCommand.loadCommands) {
                        stateUpdates.add(updateServerState(loadCommand, true));
                    }
                    break;
                case DISABLED:
                case DISABLING:
                    //We should check if the pin transitioned properly.
                    for (SyncCommand disableCommand : SyncCommand.loadCommands) {
                        stateUpdates.add(updateServerState(disableCommand, true));
                    }
                    for (SyncCommand disableCommand : SyncOperation.commandsForTransition(null, resultState)) {
                        stateUpdates.add(updateServerState(disableCommand, true));
                    }
            }
        }

        //Fall back to the cached codes on failure
        for (int i = 0; i < stateUpdates.size(); i++) {
            // onErrorReturnItem captures the codesByState value held now, not at failure time, and
            // RxJava rejects a null item, so the cache must already be filled before this runs.
            stateUpdates.set(i, stateUpdates.get(i)
                    .onErrorReturnItem(codesByState));
        }
        // concat runs the probes one after another and only the last result is kept; because every
        // probe falls back to the cache, none of them ends in error.
        return Single.concat(stateUpdates).lastOrError();
    }

    /**
     * Synchronizes a series of codes from the back-end and sends them to the lock one-by-one
     *
     * Used for when users/entry codes get out-of-sync
     */
    public Completable syncExistingCodes() {
        // This reads this driver's cached codes, so a fetch must have run first. Each pending code
        // becomes a push of its completed-state copy with a null mode; with no pending codes the
        // empty builder's execute completes at once.
        return Maybe.fromCallable(() -> {
            List<EntryCode> codes = new ArrayList<>();
            codes.addAll(codesByState.get(EntryCodeState.DELETING));
            codes.addAll(codesByState.get(EntryCodeState.DISABLING));
            codes.addAll(codesByState.get(EntryCodeState.ENABLING));
            codes.addAll(codesByState.get(EntryCodeState.UPDATING));
            codes.addAll(codesByState.get(EntryCodeState.CREATED));
            logger.debug("we have {} codes to sync", codes.size());
            return codes;
        })
                .doOnSubscribe(disposable -> logger.debug("beginning sync of existing codes"))
                .flattenAsObservable(codes -> codes)
                .reduce(new Builder(),
                        (operationsBuilder, entryCode) -> operationsBuilder.push(new EntryCode(entryCode, EntryCodeState.asCompletedState(entryCode.getState())),
                                lock, entryCode.getUser(), null))
                .flatMapCompletable(Builder::execute);

    }

    /**
     * Sets the user in this driver instance, creating an unverified user on the server if the user has no id yet.
     *
     * @return Single of the user
     */
    public Single<?> resolveUser() {
        return Single.fromCallable(() -> user = entryCode.getUser()).flatMap(dataUser -> {
            // A null user id means the user exists only locally; the server creates it, and both
            // this driver's user and the code take the returned user.
            if (dataUser.getUserId() == null) { //This is an unverified EntryCodeUser
                return AugustAPIClient.createUnverifiedEntryCodeUser(dataUser, lock).doOnSuccess(verifiedUserAndCode -> {
                    this.entryCode.setUser(verifiedUserAndCode.getUser());
                    this.user = verifiedUserAndCode.getUser();
                });
            } else {
                return Single.just(dataUser);
            }
        });
    }

    /**
     * Connects to the lock using BLE, and returns a Single that is resolved when the connection is established.
     *
     * @return a {@link Single} which emits itself once a BLE connection to this lock is established
     */
    @NonNull
    public Single<Lock> connectBle() {

        // Each emission must arrive within 10 s. A reported Bluetooth error waits 3 s and
        // resubscribes with no count limit of its own; any other error, including the 10 s
        // timeout, fails the attempt. Each attempt has 20 s to yield a lock with an open
        // connection and is retried twice, so about 60 s at most before a timeout becomes
        // NO_LOCK_CONNECTION.
        return lock.openBLConnection(null)
                .switchMap(ls -> {
                    Enum bluetoothError = ls.getBluetoothConnectionError();
                    if (bluetoothError != null) {
                        return Flowable.error(new BluetoothException(bluetoothError.toString()));
                    }
                    return Flowable.just(ls);
                })
                .timeout(10, TimeUnit.SECONDS)
                .retryWhen(flowableWithThrowable -> flowableWithThrowable.flatMap(throwable -> {
                    logger.warn("There was an error connecting to the lock", throwable);
                    if (throwable instanceof BluetoothException) {
                        return Flowable.timer(3, TimeUnit.SECONDS);
                    } else {
                        return Flowable.error(throwable);
                    }
                }))
                .to(new FlowableToSingle<>(Lock::hasOpenBLConnection))
                .timeout(20, TimeUnit.SECONDS)
                .retry(2)
                .onErrorResumeNext(error -> {
                    if (error instanceof TimeoutException) {
                        return Single.error(new EntryCodeSyncException("BLE Connection Required", EntryCodeSyncException.EntryCodeSyncError.NO_LOCK_CONNECTION));
                    }
                    return Single.error(error);
                });
    }

    /**
     * Sends a command to the server and caches the returned codes.
     *
     * @param STATE the command to send
     * @param didFail if true, the PUT call is skipped when the cached codes already hold the code in the command's state
     * @return Single with the fetched codes keyed by state.
     */
    public Single<ListMultimap<EntryCodeState, EntryCode>> updateServerState(SyncCommand STATE, boolean didFail) {
        // With didFail true this acts as a probe: the PUT is skipped when the cached codes already
        // list this code under the state the command maps to, and the local code's state is never
        // changed. With didFail false the PUT always runs, and only after it succeeds does the
        // local code move to the command's state.
        return (didFail ? Single.fromCallable(() -> codesByState)
                .doOnSubscribe(disposable -> logger.debug("updating {} to {}", entryCode.getCode(), STATE))
                .flattenAsObservable(codes -> codes)
                .flatMapIterable(s -> {
                    if (EntryCodeState.fromStateCommand(STATE.command, STATE.action) == s.getKey()) {
                        return s.getValue();
                    } else {
                        return Collections.emptyList();
                    }
                })
                .any(entryCode1 -> entryCode.equals(entryCode1)) : Single.just(Boolean.FALSE))
                .flatMap((@NonNull Boolean doesIntentExist) -> {
                    if (doesIntentExist) { //If the code is already in the desired state, just return the codes by state as-is to avoid any errors
                        logger.debug("{} is in the desired state of {}; skipping the PUT call", entryCode.getCode(), STATE.command);
                        return Single.just(codesByState);
                    }
                    return AugustAPIClient.updateEntryCodeState(lock, entryCode, STATE.command, STATE.action).onErrorResumeNext(throwable -> {
                        if (throwable instanceof HttpException) {
                            // A 409 from the server becomes CODE_TAKEN, so showErrorDialog can
                            // report the PIN as taken; every other error passes through unchanged.
                            if (((HttpException) throwable).code() == 409) {
                                return Single.error(new EntryCodeSyncException(throwable.getMessage(), EntryCodeSyncException.EntryCodeSyncError.CODE_TAKEN));
                            }
                        }
                        return Single.error(throwable); //Return the original error.
                    }).retryWhen(new RetryWithDelay.RetryNetworkWithDelay(5, 1, TimeUnit.SECONDS));
                })
                .doOnSuccess(codesByState -> {
                    if (!didFail) {
                        //Update only after we've successfully applied changes remotely.
                        entryCode.updateState(EntryCodeState.fromStateCommand(STATE.command, STATE.action));
                    }
                    // The cache is replaced on every success, probe or not, so later steps and
                    // fallbacks read the newest server response.
                    this.codesByState = codesByState;
                });
    }

    /**
     * Performs an iterative process of verifying data integrity by:
     *  - Searching for a PIN in some state
     *  - If the PIN is not in the expected state, refetching the codes and verifying again
     *
     * @param codesByState previously fetched codes keyed by state
     * @param entryCodeState the state we expect the code to exist in, or null if it should be deleted
     *
     * @return Single that emits true once the PIN is in the expected state
     */
    public Single<Boolean> verifyPinInState(ListMultimap<EntryCodeState, EntryCode> codesByState, @Nullable EntryCodeState entryCodeState) {
        // Matching is by PIN string only; slot, user and schedule are ignored. Example: expecting
        // LOADED with PIN 1234 passes as soon as any LOADED code has 1234.
        return Single.fromCallable(() -> {
            logger.debug("looking for PIN in state: {}", entryCodeState);
            String pin = entryCode.getCode();

            if (entryCodeState != null) {
                List<EntryCode> existingEntryCodes = codesByState.get(entryCodeState);

                for (EntryCode existingEntryCode : existingEntryCodes) {
                    String existingPin = existingEntryCode.getCode();
                    if (TextUtils.equals(pin, existingPin)) {
                        logger.debug("response contains PIN in {}; this is expected", entryCodeState);
                        return true;
                    }
                }
                logger.debug("response does not contain PIN in {}", entryCodeState);
                return false;
            } else { //The PIN should not be in any state.
                // A null target means deleted: the check passes only when the PIN appears under no
                // state at all.
                for (Map.Entry<EntryCodeState, List<EntryCode>> entries : codesByState) {
                    List<EntryCode> codesInState = entries.getValue();
                    for (EntryCode eachEntryCode : codesInState) {
                        String existingPin = eachEntryCode.getCode();
                        if (TextUtils.equals(pin, existingPin)) {
                            logger.debug("response contains PIN in {}; this is bad", entries.getKey());
                            return false;
                        }
                    }
                }
                return true;
            }
        }).doOnSuccess(pinInState -> {
            if (entryCodeState != null) {
                logger.debug("response contains PIN in the {} state: {}", entryCodeState, pinInState);
            } else {
                logger.debug("response contains PIN in the {} state: {}", "Deleted", pinInState);
            }
        }).flatMap(pinInState -> {
            if (pinInState) { //It's in the correct state. Even if it's supposed to be deleted.
                return Single.just(Boolean.TRUE);
            } else { //It's NOT in the correct state. Refetch data and run again.
                // Each failed check runs the fetchCodesForStates probes again and recurses with
                // their result, so this Single completes only once the PIN is in the expected
                // state.
                return fetchCodesForStates(entryCodeState).flatMap(newCodesByState -> verifyPinInState(newCodesByState, entryCodeState));
            }
        });
    }

    /**
     * Commits an entryCode to lock given a {@link StateCommand}.
     *
     * @param entryCode the entryCode to apply
     * @param command   the desired StateCommand to apply to entryCode
     * @return a Completable
     */
    public Completable commitCode(EntryCode entryCode, StateCommand command) {
        // The code is always removed from the lock first, so LOAD, UPDATE and ENABLE replace any
        // copy already there, while DISABLE, DELETE and any other command only remove it.
        List<Completable> completables = new ArrayList<>(2);
        //Always delete the entry on the lock first.
        completables.add(lock.removeEntryCode(entryCode).doOnComplete(() -> logger.debug("removed {} from lock", entryCode)));
        switch (command) { //Only add state if we've to send it to the lock
            case LOAD:
            case UPDATE:
            case ENABLE:
                // The set step has its own RetryWithDelay(2, 1 s) before the outer retry below.
                completables.add(lock.sendSetNewEntryCode(entryCode).retryWhen(new RetryWithDelay(2, 1, TimeUnit.SECONDS))
                        .doOnComplete(() -> logger.debug("added {} from lock", entryCode)));
                break;
        }
        // The whole remove-then-set sequence is retried once, starting again from the remove; any
        // remaining failure becomes COMMIT_ERROR and the original cause is dropped.
        return Completable.concat(completables).retry(1).onErrorResumeNext(error -> {
            return Completable.error(new EntryCodeSyncException("error committing code", EntryCodeSyncException.EntryCodeSyncError.COMMIT_ERROR));
        });
    }

    /**
     * Generates a code and slot on the server if the given code is missing either of them.
     *
     * @param newPin the entry code
     * @return Single with the prepared entry code
     */
    public Single<EntryCode> prepareCode(EntryCode newPin) {
        return Single.just(newPin)
                .flatMap(entryCode -> {
                    // Example: code 1234 with no slot asks the server for a pair but keeps 1234
                    // and takes only the slot; an empty code that has a slot keeps that slot.
                    if (TextUtils.isEmpty(newPin.getCode()) || !newPin.hasSlot()) { //Generate new code | slot from the server
                        return AugustAPIClient.generatePinForLock(lock, new User(user)).map(pair -> applyPairToCode(newPin, pair)); //Apply the code pair from the server to a new PIN.
                    } else { //The code entered into the UI contains all fields
                        return Single.just(newPin);
                    }
                })
                .doOnSuccess(code -> {
                    this.entryCode = code;
                });
    }

    public Completable syncPinsRemotely() {
        // Triggers a remote PIN sync, then listens on the returned channel for a message that,
        // lowercased, is pinsyncfail or pinsynccomplete; 3 minutes without one ends in a timeout.
        return AugustAPIClient.triggerRemotePinSync(lock)
                .retryWhen(new RetryWithDelay.RetryNetworkWithDelay(3, 2, TimeUnit.SECONDS))
                .map(jsonObject -> Opt.of(jsonObject.get("channelID").getAsString()))
                .flatMap(optChannel -> {
                    if (optChannel.isPresent()) {
                        return dataStreamMediator.getChannel(new PinSyncDataChannel(optChannel.get()))
                                .filter(jsonObject -> jsonObject.has("message"))
                                .map(jsonObject -> jsonObject.get("message").getAsString().toLowerCase())
                                .to(new FlowableToSingle<>(s -> s.equals("pinsyncfail") || s.equals("pinsynccomplete")))
                                .timeout(3, TimeUnit.MINUTES);
                    } else {
                        return Single.error(new NoSuchElementException("Unable to remote sync pins."));
                    }
                }).flatMapCompletable(pinMessage -> {
                    // Only pinsynccomplete counts as success; pinsyncfail becomes an error.
                    if (pinMessage.equals("pinsynccomplete")) {
                        return Completable.complete();
                    } else {
                        return Completable.error(new Exception("We had a problem remotely updating Entry Codes on your lock."));
                    }
                });
    }

    public void setCodes(ListMultimap<EntryCodeState, EntryCode> codesByState) {
        this.codesByState = codesByState;
        for (EntryCodeState eachState : codesByState.keySet()) {
            switch (eachState) {
                case LOADED:
                case DISABLED:
                    continue;
            }
            if (!codesByState.get(eachState).isEmpty()) {
                break;
            }
        }
    }

    /**
     * Standalone locks are skipped; otherwise logs are drained only when the chosen mode is BLE.
     * Example: 3 unread events give indexes 0 to 2, and each log is fetched and posted one at a
     * time.
     */
    public Completable drainLockLogs() {
        //Don't drain logs from standalone locks
        if (deviceCapabilityDao.get(lock).getLockCapability().isStandalone()) {
            return Completable.complete();
        }
        //Only drain logs over BLE
        return Single.defer(this::chooseTransportMode)
                .flatMap(transportMode -> {
                    logger.debug("Should we drain logs? Mode is {}", transportMode);
                    // No lock sync, or a bridge choice, means nothing to drain; 0 produces an
                    // empty range.
                    if (!transportMode.isPresent() || transportMode.get() == TransportMode.BRIDGE) {
                        return Single.just(0);
                    }
                    return Single.defer(this::connectBle).flatMap(Lock::sendGetNumUnreadLockEvents)
                            .doOnSubscribe(disposable -> logger.debug("beginning to drain logs from lock"));
                })
                .doOnSuccess(numLockEvents -> logger.debug("found {} logs to drain", numLockEvents))
                .flatMapPublisher(numLockEvents -> Flowable.range(0, numLockEvents))
                .flatMapSingle(eachCount -> {
                    logger.debug("draining event #{}", eachCount);
                    return lock.sendGetLockLog();
                }, false, 1)
                .flatMapCompletable(lockLog -> {
                    // Posting has delayErrors set, so a failed post does not stop the remaining
                    // logs from being posted; the error is reported once they finish.
                    return AugustAPIClient.postLockEventData(lock.getID(), lockLog);
                }, true, 1)
                .doOnComplete(() -> logger.debug("finished draining logs"));
    }

    public static EntryCode applyPairToCode(EntryCode code, Pair<String, Integer> pair) throws Exception {
        if (TextUtils.isEmpty(code.getCode())) {
            code.setCode(pair.first);
        }
        //Only change the slot if we don't already have one.
        if (!code.hasSlot()) {
            code.setSlot(pair.second);
        }
        return code;
    }
}
