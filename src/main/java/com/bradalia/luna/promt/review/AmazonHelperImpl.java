/*
 * Decides whether the Amazon review prompt is due for a device type. It first applies the shared
 * cooldown from BasePromptHelper and the per-type ask flag from Prefs. It then checks a per-type
 * threshold built from counters in Prefs and, for Connect and keypad, the newest creation time
 * stored in the local database.
 */
package com.bradalia.luna.promt.review;

import androidx.annotation.Nullable;

import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.AugDevice;
import com.bradalia.luna.model.intermediary.BridgeData;
import com.bradalia.luna.model.intermediary.BridgeData_Table;
import com.bradalia.luna.model.intermediary.KeypadData;
import com.bradalia.luna.model.intermediary.KeypadData_Table;
import com.bradalia.luna.promt.UserPromptManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmazonHelperImpl extends AmazonHelper {

    public static final Logger LOG = LoggerFactory.getLogger(UserPromptManager.class);

    @Override
    public boolean shouldShowAmazonDialogRequest(AugDeviceType deviceType, @Nullable AugDevice device) {

        // The cheapest checks run first, so no database query happens while the cooldown is active
        // or asking for this type is switched off.
        if (!isReadyForReview()) {
            return false;
        }

        if (!Prefs.shouldAskForDeviceFeedback(deviceType)) {
            return false;
        }

        LOG.debug("Ratings popup, shouldShowAmazonDialogRequest for device {}", deviceType);

        switch (deviceType) {
            case BRIDGE:
                // should be shown after at least 10 operations, once the newest Connect is at least 7 days old
                // Get the connected date so the dialog doesn't show until at least 7 days after it's been setup.
                List<BridgeData> bridgeList = SQLite.select()
                        .from(BridgeData.class)
                        .where(BridgeData_Table
                                .createdAt
                                .greaterThanOrEq(0L))
                        .and(BridgeData_Table.deviceModel.eq("august-connect"))
                        .orderBy(BridgeData_Table.createdAt, false)
                        .queryList();

                if (bridgeList.isEmpty()) {
                    return false;
                }

                LocalDate bridgeCreationDate = new LocalDate(bridgeList.get(0).getCreatedAt());

                int connectDeviceIOps = Prefs.getSuccessfulDeviceOperations(deviceType, device);
                int daysSinceConnectStart = Days.daysBetween(bridgeCreationDate, LocalDate.now()).getDays();

                // Both thresholds must hold: for example, 12 operations with a Connect set up 6
                // days ago gives false, and the same count at 7 days gives true.
                boolean showConnectPopup = (connectDeviceIOps >= 10) && (daysSinceConnectStart >= 7);
                LOG.debug("Show Connect popup : device operation {}, install date {}", connectDeviceIOps,
                        bridgeCreationDate
                );
                return showConnectPopup;

            case DOORBELL:
                // should be shown after at least 5 doorbell calls with at least 80% of them successful.
                if (device == null) {
                    return false;
                }
                int totalCalls = Prefs.getTotalDoorbellCalls(device.getAsDoorbell());
                int successfulCalls = Prefs.getSuccessfulDeviceOperations(deviceType, device);
                // The && short-circuits, so the ratio is only computed once there are at least 5
                // calls; for example, 4 successes out of 5 gives 0.8 and shows, while 3 of 5 gives
                // 0.6 and does not.
                boolean showDoorbellPopup = totalCalls >= 5 && (((float) successfulCalls / (float) totalCalls) >= 0.80f);
                LOG.debug("Doorbell : totalCall {}, SuccessfulCalls {}", totalCalls, successfulCalls);
                return showDoorbellPopup;
            case KEYPAD:
                // should be shown after at least 5 lock operations, once the newest keypad is at least 7 days old.

                List<KeypadData> keypadList = SQLite.select().from(KeypadData.class)
                        .where(KeypadData_Table.createdAt.greaterThanOrEq(0L))
                        .orderBy(KeypadData_Table.createdAt, false)
                        .queryList();

                if (keypadList.isEmpty()) {
                    return false;
                }

                LocalDate keypadCreatedAtDate = new LocalDate(keypadList.get(0).getCreatedAt());

                // Keypad readiness counts lock operations through the overload without a device,
                // not keypad operations, and reuses the Connect day variable for the newest
                // keypad's age.
                int ops = Prefs.getSuccessfulDeviceOperations(AugDeviceType.LOCK);
                daysSinceConnectStart = Days.daysBetween(keypadCreatedAtDate, LocalDate.now()).getDays();
                LOG.debug("Show Keypad popup : install date {}, deviceOperation {}", keypadCreatedAtDate, ops);
                boolean showKeypadPopUp = daysSinceConnectStart >= 7 && ops >= 5;

                return showKeypadPopUp;

            case LOCK:
                // should be shown after at least 10 operations and at least 7 days since install

                int deviceOperations = Prefs.getSuccessfulDeviceOperations(AugDeviceType.LOCK, device);
                // Lock age comes from the stored install date rather than a database row, so this
                // branch has no empty-list exit.
                LocalDate installDate = new LocalDate(Prefs.getLockInstallDate());

                LOG.debug("Show Lock popup : install date {}, deviceOperation {}", installDate, deviceOperations);
                int daysSinceInstall = Days.daysBetween(installDate, LocalDate.now()).getDays();
                return deviceOperations >= 10 && daysSinceInstall >= 7;
            default:
                return false;
        }
    }
}
