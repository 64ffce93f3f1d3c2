package com.bradalia.luna.model;

import com.bradalia.luna.network.http.AugustAPIRestAdapter;

import androidx.annotation.Nullable;

import com.bradalia.luna.model.intermediary.HouseData;
import com.bradalia.luna.model.intermediary.HouseData_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A house of the user's account and the locks in it.
 */
public class House {

    /** A thermostat reading of the house's Nest structure. */
    public static class NestTemperature {
        public String name;
        public double temperature;
    }

    /** By name, ignoring case. */
    public static final Comparator<House> STANDARD_HOUSE_COMPARATOR =
            Comparator.comparing(house -> String.valueOf(house.getName()), String.CASE_INSENSITIVE_ORDER);

    public String id;
    public String name;
    public List<Lock> locks = new ArrayList<>();
    public String nestStructureID;
    /** The users of the house's devices, by id. */
    public Map<String, User> allUsers = new HashMap<>();

    public String getHouseID() {
        return id;
    }

    public List<Lock> houseLocks() {
        return locks;
    }

    /** The locks of the house that the signed-in user owns. */
    public List<Lock> ownedLocks() {
        List<Lock> owned = new ArrayList<>();
        User me = User.currentUser();
        for (Lock lock : locks) {
            if (me != null && me.owns(lock)) {
                owned.add(lock);
            }
        }
        return owned;
    }

    /** The stored doorbells of the house. */
    public List<Doorbell> houseDoorbells() {
        List<Doorbell> doorbells = new ArrayList<>();
        for (Doorbell doorbell : Doorbell.getAll()) {
            if (id.equals(doorbell.getHouseID())) {
                doorbells.add(doorbell);
            }
        }
        return doorbells;
    }

    /** Whether the user owns a lock of the house. */
    public boolean isCalculatedOwner(@Nullable User user) {
        return user != null && user.isDefinedOwnerOf(this);
    }

    public boolean hasNestEnabled() {
        return nestStructureID != null;
    }

    /** The Nest away status of the house: "home", "away" or "auto-away". */
    public Single<String> fetchHomeAwayStatus() {
        return AugustAPIRestAdapter.getAugustAPI().homeAwayStatus(id).map(o -> o.get("status").getAsString());
    }

    /** Sets the Nest status: "away" is sent as 1, anything else (home) as 0. */
    public Single<Boolean> setHomeAwayStatus(String status) {
        return AugustAPIRestAdapter.getAugustAPI().updateNestAwayStatus(id, "away".equals(status) ? "1" : "0").map(o -> true);
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The stored house with its stored locks, or null. */
    @Nullable
    public static House getFromDB(String id) {
        HouseData data = SQLite.select().from(HouseData.class).where(HouseData_Table.houseID.eq(id)).querySingle();
        if (data == null) {
            return null;
        }
        House house = new House();
        house.id = id;
        house.locks = Lock.getAll(data.getLockIDs() == null ? new ArrayList<>() : data.getLockIDs());
        return house;
    }

    /** The houses of the stored locks, each with its locks, in the order the locks are stored. */
    public static List<House> getAll() {
        Map<String, House> houses = new LinkedHashMap<>();
        for (Lock lock : Lock.getAll()) {
            House house = houses.get(lock.getHouseID());
            if (house == null) {
                house = new House();
                house.id = lock.getHouseID();
                house.name = lock.getHouseName();
                houses.put(house.id, house);
            }
            house.locks.add(lock);
        }
        return new ArrayList<>(houses.values());
    }

    public void writeToDB() {
        HouseData data = new HouseData();
        data.houseID = id;
        data.lockIDs = new ArrayList<>();
        for (Lock lock : locks) {
            data.lockIDs.add(lock.getID());
        }
        data.save();
    }

    public void removeLock(Lock lock) {
        locks.removeIf(l -> l.getID().equals(lock.getID()));
    }

    public List<Lock> getLocks() {
        return locks;
    }
}
