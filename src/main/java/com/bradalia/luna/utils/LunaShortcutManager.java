/*
 * Rebuilds the launcher's dynamic app shortcuts from the current user's houses, locks and
 * doorbells. init picks a layout by how many houses the user owns: none clears all shortcuts, one
 * gets per-lock and per-doorbell shortcuts when they fit under the launcher limit, and several get
 * one shortcut per house. getLockIntents and getDoorbellIntents build the launch intents, and
 * createHouseShortcuts builds the house entries. Every intent passes through markAsShortcut so the
 * opened screen can tell it came from a shortcut. Nothing is kept between calls, and each init
 * replaces the whole dynamic set.
 */
package com.bradalia.luna.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.bradalia.luna.R;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.House;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.system.videostream.DoorbellStreamController;
import com.bradalia.luna.ui.main.doorbell.DoorbellStreamActivity;
import com.bradalia.luna.ui.main.house.HouseActivity;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LunaShortcutManager {

    public static final Logger LOGGER = LoggerFactory.getLogger(LunaShortcutManager.class);

    // Extra key (and value) that marks intents launched from app shortcuts.
    public static final String LAUNCHER_SELF_FIVE = "com.bradalia.luna.shortcuts:helloworld!";

    /**
     * Call this whenever there is a change and we want to reset all the shortcuts.
     */
    public static void init(Context context) {
        // Dynamic shortcuts exist only from API 25, so older devices return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        context = context.getApplicationContext();
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);

        List<House> houses = House.getAll();
        // check if we DON'T have houses.  if we don't have houses, we can't really do anything here.
        if (houses == null || houses.isEmpty()) {
            sm.removeAllDynamicShortcuts();
            return;
        }

        User currentUser = User.currentUser();

        // Only pick houses we are owner of currently.
        List<House> ownedHouses = new ArrayList<>(houses.size());
        // Houses the user does not own never count toward the branch chosen below; for example,
        // two houses with one of them owned takes the single-house path.
        for (int i = 0, size = houses.size(); i < size; i++) {
            House h = houses.get(i);
            if (h.isCalculatedOwner(currentUser)) {
                ownedHouses.add(h);
            }
        }

        final int ownedHouseCount = ownedHouses.size();

        // This per-activity limit caps both the lock plus doorbell total and the number of house
        // shortcuts.
        final int maxShortcuts = sm.getMaxShortcutCountPerActivity();
        LOGGER.debug("Maximum shortcuts allowed is {}", maxShortcuts);
        LOGGER.debug("Number of houses: {}", ownedHouseCount);

        if (ownedHouseCount == 0) {
            sm.removeAllDynamicShortcuts();
        } else if (ownedHouseCount == 1) {
            // we can add shortcuts to this ONE house only since there is only one.
            House theOnlyHouse = ownedHouses.get(0);
            // get all the locks Intents
            Map<Lock, Intent> locks = getLockIntents(context, theOnlyHouse);
            Map<Doorbell, Intent[]> doorbells = getDoorbellIntents(context, theOnlyHouse);

            final List<ShortcutInfo> shortcuts;
            // The count includes locks and doorbells that are later skipped for having no name.
            // For example, with a limit of 5, three locks and three doorbells give 6 > 5, so only
            // one house shortcut is made, even if some of them are unnamed.
            if (locks.size() + doorbells.size() > maxShortcuts) {
                // create only house shortcuts since we have too many locks + doorbells to go ahead and have shortcuts.
                shortcuts = createHouseShortcuts(context, Collections.singletonList(theOnlyHouse), maxShortcuts);
            } else {
                shortcuts = new ArrayList<>(maxShortcuts);
                // Let's add the locks.
                for (Map.Entry<Lock, Intent> entry : locks.entrySet()) {
                    Lock l = entry.getKey();
                    // Unnamed locks are dropped rather than given a blank label, just as doorbells
                    // are below.
                    if (TextUtils.isEmpty(l.getName())) {
                        continue;
                    }
                    LOGGER.debug("Added shortcut for {}", l.toString());
                    // The prefixes lock, call and house start with different letters, so lock,
                    // doorbell and house IDs never collide with each other. Rank 2 orders locks
                    // after doorbells, which use rank 1.
                    shortcuts.add(new ShortcutInfo.Builder(context, "lock" + l.toString())
                                .setIntent(entry.getValue())
                                .setShortLabel(l.getName())
                                .setRank(2)
                                .setIcon(
                                Icon.createWithResource(context, R.drawable.ic_appshortcut_lock))
                                .build());
                }
                // Let's add the doorbells.
                for (Map.Entry<Doorbell, Intent[]> entry : doorbells.entrySet()) {
                    Doorbell d = entry.getKey();
                    // Unnamed doorbells are skipped because a shortcut needs a non-empty short label.
                    if (TextUtils.isEmpty(d.getName())) {
                        continue;
                    }
                    LOGGER.debug("Added shortcut for {}", d.toString());
                    // setIntents launches all three intents as one back stack, so the live stream
                    // opens on top of the house page and the keychain.
                    shortcuts.add(new ShortcutInfo.Builder(context, "call" + d.toString())
                            .setIntents(entry.getValue())
                            .setShortLabel(d.getName())
                            .setRank(1)
                            .setLongLabel("Watch Live Video - " + d.getName())
                            .setIcon(
                                    Icon.createWithResource(context, R.drawable.ic_appshortcut_doorbell))
                            .build());
                }
            }

            // This replaces rather than merges the existing dynamic shortcuts, so an owner whose
            // locks and doorbells are all unnamed ends up with an empty list, which clears them.
            sm.setDynamicShortcuts(shortcuts);
        } else {
            // With several owned houses only house shortcuts are made, up to the limit;
            // createHouseShortcuts has already published this same list.
            final List<ShortcutInfo> shortcuts = createHouseShortcuts(context, ownedHouses, maxShortcuts);
            sm.setDynamicShortcuts(shortcuts);
        }
    }

    /**
     * Turns owned houses into "Open <name>" shortcuts, keeping at most maxShortcuts of them,
     * publishes them as the dynamic set and returns the same list.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    public static ArrayList<ShortcutInfo> createHouseShortcuts(Context context, List<House> ownedHouses, int maxShortcuts) {
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        // For more than one house, the caller's list is sorted in place and then reversed, so the
        // caller sees the new order. A one-element list, such as the singleton passed from init,
        // is left untouched.
        if (ownedHouses.size() > 1) {
            Collections.sort(ownedHouses, House.STANDARD_HOUSE_COMPARATOR);
            Collections.reverse(ownedHouses);
        }
        ArrayList<ShortcutInfo> returnValue = new ArrayList<>(maxShortcuts);
        // Both bounds apply: four houses with a limit of 3 keep the first three after reversal,
        // which are the last three in comparator order.
        for (int i = 0, size = ownedHouses.size(); i < size && i < maxShortcuts; i++) {
            House h = ownedHouses.get(i);
            LOGGER.debug("Added shortcut for {}", h.getHouseID());
            // The house ID forms the shortcut ID, so rebuilding gives the same house the same
            // shortcut ID each time.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, "house" + h.getHouseID());
            Intent intent = markAsShortcut(HouseActivity.createIntent(context, h.getHouseID()));
            ShortcutInfo si = builder.setIntent(intent)
                    .setShortLabel("Open " + h.getName())
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_appshortcut_house))
                    .build();
            returnValue.add(si);
        }
        sm.setDynamicShortcuts(returnValue);
        return returnValue;
    }

    /**
     * Returns one intent per lock the current user owns, each opening the house screen for that
     * lock. Iteration order follows HashMap, not the house's lock list.
     */
    public static Map<Lock, Intent> getLockIntents(Context context, House house) {
        List<Lock> locks = house.houseLocks();
        List<Lock> ownedLocks = new ArrayList<>();

        // Filter locks we are owner of
        User currentUser = User.currentUser();
        for(int i = 0, size = locks.size(); i < size; i++) {
            Lock lock = locks.get(i);
            if (lock.hasOwner(currentUser)) {
                ownedLocks.add(lock);
            }
        }

        // With no owned locks this returns an immutable empty map, so callers must not add to the
        // result.
        if (ownedLocks.isEmpty()) {
            return Collections.emptyMap();
        }
        // Creates Shortcut Intents for each lock Map
        Map<Lock, Intent> locks1 = new HashMap<>(ownedLocks.size());
        for (int i = 0, size = ownedLocks.size(); i < size; i++) {
            Lock lock = ownedLocks.get(i);
            Intent intent = markAsShortcut(HouseActivity.createIntent(context, house.getHouseID(),
                    lock.getID()));
            locks1.put(lock, intent);
        }

        return locks1;
    }

    /**
     * Builds a three-intent back stack for every doorbell in the house, with no owner check, and
     * returns an empty map when the house has none.
     */
    public static Map<Doorbell, Intent[]> getDoorbellIntents(Context context, House house) {
        List<Doorbell> doorbells = house.houseDoorbells();
        if (doorbells.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Doorbell, Intent[]> doorbellsMap = new HashMap<>(doorbells.size());
        for (int i = 0, size = doorbells.size(); i < size; i++) {
            Doorbell doorbell = doorbells.get(i);

            // Order matters: the last intent is the screen shown, and the earlier ones are what
            // Back returns through.
            Intent[] intents = new Intent[3];
            // NEW_TASK with CLEAR_TASK starts a fresh task rooted at the keychain, dropping
            // whatever the app's task held before.
            intents[0] = markAsShortcut(new Intent(context, KeychainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | // backbutton keychain
                            Intent.FLAG_ACTIVITY_CLEAR_TASK));
            intents[1] = markAsShortcut(HouseActivity.createIntent(context, house.getHouseID(), doorbell)); // backbutton back to house page
            intents[2] = markAsShortcut(DoorbellStreamActivity.createIntent(context,
                    DoorbellStreamController.StreamType.LIVE_STREAM, doorbell, false));
            doorbellsMap.put(doorbell, intents);
        }

        return doorbellsMap;
    }

    /**
     * Sets the VIEW action on an {@link Intent} and tags it as launched from a shortcut.
     *
     * @param intent the Intent to tag
     *
     * @return the same Intent, tagged
     */
    public static Intent markAsShortcut(Intent intent) {
        // The caller's intent is changed in place, and any action it already had is overwritten
        // with VIEW.
        intent.setAction(Intent.ACTION_VIEW);
        // The key and value are the same constant, so a receiver can test for either the key's
        // presence or its value.
        intent.putExtra(LAUNCHER_SELF_FIVE, LAUNCHER_SELF_FIVE);
        return intent;
    }
}
