/*
 * Holds one credential of a lock as a flat row of strings, numbers and flags. It is built from a
 * Credential plus a lock id, and its getters turn empty stored text into defaults. The constructor
 * flattens the nested user and schedule objects and stores enums as upper-case names.
 * CredentialData_Table copies the package-private fields to and from database columns, and save()
 * hands the write to the object returned by async().
 */
package com.bradalia.luna.model.intermediary;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.bradalia.luna.model.credential.Credential;
import com.bradalia.luna.model.credential.CredentialType;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;

import org.joda.time.DateTime;

import unnamed.PersistedModel;

public class CredentialData extends PersistedModel {
    String id;

    String lockID;

    String userID;

    String type;

    String pin;

    String state;

    String phone;

    String firstName;

    String lastName;
    // default always
    String accessType;

    DateTime start;

    DateTime end;

    String accessRecurrence;
    // hasRFID2FACode default false
    boolean hasRFID2FACode;

    Integer slot;

    boolean unverified;

    String callingUserID;

    public CredentialData(){
        super();
    }

    /**
     * Needs a non-null lockID and credential id. The credential, its user, its schedule and the
     * schedule type must also be non-null, because each is dereferenced without a check and a null
     * raises NullPointerException.
     */
    public CredentialData(String lockID, Credential credential) throws IllegalArgumentException {
        super();
        if (null== lockID || null == credential.getId()) {
            throw new IllegalArgumentException("the lockId and credential.id must give when save to database");
        }

        EntryCodeUser entryCodeUser = credential.getUser();
        this.id = credential.getId();
        this.userID = entryCodeUser.getUserId();

        // Stores the enum name upper-cased so getCredentialType can map it back with valueOf; a
        // missing type is stored as the RF name.
        if (null != credential.getType()) {
            this.type = credential.getType().name().toUpperCase();
        }
        else {
            this.type = CredentialType.RF.name();
        }

        if (null != credential.getPin()) {
            this.pin = credential.getPin();
        }

        // The boxed flags here and for unverified are copied only when present, so a null leaves
        // the primitive at false.
        if (null != credential.getHasRFID2FACode()) {
            this.hasRFID2FACode = credential.getHasRFID2FACode();
        }

        this.callingUserID = credential.getCallingUserID();

        this.slot = credential.getSlot();

        this.lockID = lockID;

        // A null state leaves the field null, and getState later reports that as
        // EntryCodeState.NONE.
        if (credential.getState() != null) {
            this.state = credential.getState().name().toUpperCase();
        }

        this.phone = entryCodeUser.getPhone();
        this.firstName = entryCodeUser.getFirstName();
        this.lastName = entryCodeUser.getLastName();

        EntryCodeSchedule entryCodeSchedule = credential.getSchedule();
        this.accessType = entryCodeSchedule.getType().name().toUpperCase();
        this.start = entryCodeSchedule.getStartTime();
        this.end = entryCodeSchedule.getEndTime();
        // The recurrence days are kept as the single string produced by RuleData.RRuleToString.
        this.accessRecurrence = RuleData.RRuleToString(entryCodeSchedule.getRecurrenceDays());

        if (null != credential.getUnverified()) {
            this.unverified = credential.getUnverified();
        }
    }

    public String getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isHasRFID2FACode() {
        return hasRFID2FACode;
    }

    /**
     * @return CredentialType.RF by default
     */
    public CredentialType getCredentialType() {
        // Null or empty text maps to RF without parsing.
        if (TextUtils.isEmpty(type)) {
            return CredentialType.RF;
        }

        CredentialType credentialType;
        try {
            credentialType = CredentialType.valueOf(type);
        } catch (Exception e) {
            credentialType = CredentialType.RF;
        }

        return credentialType;
    }

    public String getPin() {
        return pin;
    }

    public Integer getSlot() {
        return slot;
    }

    public String getPhone() {
        return phone;
    }

    public String getLockID() {
        return lockID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * default value EntryCodeState.NONE
     */
    public String getState(){
        return TextUtils.isEmpty(state) ? EntryCodeState.NONE.toString() : state;
    }

    /**
     * default value ScheduleType.ALWAYS
     */
    public EntryCodeSchedule.ScheduleType getAccessType() {
        // Unlike getCredentialType, a non-empty value that names no ScheduleType is not caught, so
        // valueOf throws IllegalArgumentException. The value is upper-cased first, so "always"
        // resolves to ALWAYS.
        return TextUtils.isEmpty(accessType)? EntryCodeSchedule.ScheduleType.ALWAYS : EntryCodeSchedule.ScheduleType.valueOf(accessType.toUpperCase());
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }

    public String getAccessRecurrence() {
        return accessRecurrence;
    }

    public String getCallingUserID() {
        return callingUserID;
    }

    public boolean isUnverified() {
        return unverified;
    }

    @Override
    public boolean save() {
        // Returns whatever the save of the async() object returns, instead of writing through the
        // superclass save directly.
        return async().save();
    }

    @VisibleForTesting
    public void setLockID(String lockID) {
        this.lockID = lockID;
    }
}
