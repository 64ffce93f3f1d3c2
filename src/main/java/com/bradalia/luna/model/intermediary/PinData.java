/*
 * Stores one entry code per row for a lock in the DBFlow PinData table, flattening the user and
 * schedule into plain columns. The two-argument constructor builds a row from an EntryCode, and
 * EntryCode's PinData constructor reads it back through these getters, which give defaults for
 * empty accessType and state. getAll loads every row for one lock, and save() passes the write to
 * DBFlow's asynchronous model.
 */
package com.bradalia.luna.model.intermediary;

import android.text.TextUtils;

import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

import org.joda.time.DateTime;

public class PinData extends BaseModel {
    public String id;

    public String code;

    public Integer slot;

    public String lockID;

    public String state;

    public String phone;

    public String firstName;

    public String lastName;

    public String userID;

    public String accessType;

    public DateTime start;

    public DateTime end;

    public String accessRecurrence;


    public PinData() {
    }

    /**
     * Copies the EntryCode's user and schedule into flat columns; state and access type are stored
     * as upper-cased enum names, and the recurrence days are stored in RuleData's string form.
     */
    public PinData(Lock lock, EntryCode code) {
        EntryCodeUser user = code.getUser();
        id = code.getId();
        userID = user.getUserId();
        this.code = code.getCode();
        slot = code.getSlot();
        phone = user.getPhone();
        firstName = user.getFirstName();
        lastName = user.getLastName();
        state = code.getState().name().toUpperCase();
        lockID = lock.getID();
        EntryCodeSchedule schedule = code.getSchedule();
        accessType = schedule.getType().name().toUpperCase();
        start = schedule.getStartTime();
        end = schedule.getEndTime();
        accessRecurrence = RuleData.RRuleToString(schedule.getRecurrenceDays());
    }

    /**
     * Returns every stored row whose lockID column equals the given lock id.
     */
    public static List<PinData> getAll(String lockId) {
        return SQLite.select().from(PinData.class).where(PinData_Table.lockID.eq(lockId)).queryList();
    }

    public EntryCodeSchedule.ScheduleType getAccessType() {
        // A null or empty column is read as ALWAYS; otherwise the upper-cased text must name a
        // ScheduleType constant, or valueOf throws.
        if (TextUtils.isEmpty(accessType)) {
            return EntryCodeSchedule.ScheduleType.ALWAYS;
        }
        return EntryCodeSchedule.ScheduleType.valueOf(accessType.toUpperCase());
    }

    public String getCode() {
        return code;
    }

    public DateTime getEnd() {
        return end;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLockID() {
        return lockID;
    }

    public String getPhone() {
        return phone;
    }

    public String getRecurrence() {
        return accessRecurrence;
    }

    public int getSlot() {
        return slot;
    }

    public DateTime getStart() {
        return start;
    }

    public String getState() {
        // A null or empty state falls back to NONE's string form, so EntryCode's PinData
        // constructor still has a value to upper-case and look up.
        if (TextUtils.isEmpty(state)) {
            return EntryCodeState.NONE.toString();
        }
        return state;
    }

    public String getUserID() {
        return userID;
    }

    @Override
    public boolean save() {
        // Saves through DBFlow's asynchronous wrapper, so the row is written off the calling
        // thread rather than before this method returns.
        return async().save();
    }
}
