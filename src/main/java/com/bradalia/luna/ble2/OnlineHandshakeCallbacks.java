/*
 * Lazily created singleton that serves the encryption layer's online handshake callbacks and picks
 * a handshake type for each lock. The two connection methods forward to blocking API calls and
 * convert the replies into bytes and an int triple. getHandshakeStrategy looks at the current
 * user, the stored lock and whether a firmware update is running.
 */
package com.bradalia.luna.ble2;

import androidx.annotation.Nullable;

import com.bradalia.ble2.AbstractFirmwareUpdateTask;
import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.AugustEncryption.HandshakeType;
import com.bradalia.ble2.LockInfo.LockType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.util.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineHandshakeCallbacks implements AugustEncryption.HttpInterface, AugustEncryption.HandshakeSelector {
  public static final Logger logger = LoggerFactory.getLogger(OnlineHandshakeCallbacks.class);
  public static OnlineHandshakeCallbacks instance;

  /**
   * The class monitor makes concurrent first calls create a single instance.
   */
  public static OnlineHandshakeCallbacks getInstance() {
    synchronized (OnlineHandshakeCallbacks.class) {
      if (instance == null) {
        instance = new OnlineHandshakeCallbacks();
      }
      return instance;
    }
  }

  @Override
  public byte[] beginSecureConnection(
      String lockId,
      int nRand,
      int unused,
      @Nullable String serialNumber
  ) {
    // The server returns the packet as a hex string, which is turned into raw bytes here.
    return Data.hexToBytes(AugustAPIClient.beginSecureConnectionAndWait(lockId, nRand, unused, serialNumber).packet);
  }

  @Override
  public int[] finalizeSecureConnection(String lockId, byte[] toServer) {
    AugustAPIClient.FinalizeSecureConnectionResponse finalizeResponse = AugustAPIClient.finalizeSecureConnectionAndWait(lockId, toServer);
    // Packs the three values in the order lRand1, lRand2, slot, each cast to int.
    return new int[] { (int) finalizeResponse.lRand1, (int) finalizeResponse.lRand2, (int) finalizeResponse.slot };
  }

  /**
   * A null lockId throws; a missing user or stored lock gives OnlineOnly; a Helios lock during a
   * firmware update gives OnlineOnly, or throws if Force Offline is set; an owner with no created
   * or deleted keys gets PreferOffline; anything else gets OnlineOnly.
   */
  @Override public HandshakeType getHandshakeStrategy(String lockId) throws InterruptedException {
    if (lockId == null) {
      throw new IllegalArgumentException("lockId is null");
    }
    User user = User.currentUser();
    if (user == null) {
      logger.warn("currentUser is null inside getHandshakeStrategy");
      return HandshakeType.OnlineOnly;
    }
    Lock lock = Lock.getFromDB(lockId);
    if (lock == null) {
      logger.warn("Lock object is null for lockId {} inside getHandshakeStrategy", lockId);
      return HandshakeType.OnlineOnly;
    }
    if (lock.getType() == LockType.Helios && AbstractFirmwareUpdateTask.isUpdateInProgress()) {
      if (Prefs.getForceOffline()) {
        logger.error("firmware update will fail if offline keys are used.  Go to Developer settings and disable \"Force Offline Keys\"");
        throw new IllegalStateException("firmware update will fail if offline keys are used");
      } else {
        logger.info("a Helios firmware update is in progress");
        return HandshakeType.OnlineOnly;
      }
    }
    Lock.Role role = user.userRoleForLock(lock);
    // The null check runs first; an owner with any key in either list still falls through to
    // OnlineOnly.
    if (role != null && role.equals(Lock.Role.OWNER)
        && lock.getCreatedKeys().isEmpty() && lock.getDeletedKeys().isEmpty()) {
      return HandshakeType.PreferOffline;
    }
    // A null role is only logged and ends in OnlineOnly like any other non-owner role.
    if (role == null) {
      logger.warn("Lock.Role is null for lockId {} inside getHandshakeStrategy", lockId);
    }
    return HandshakeType.OnlineOnly;
  }
}
