package com.bradalia.luna.model.intermediary;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Collection;

/**
 * Cached row of one access rule, keyed by ruleID.
 */
public class RuleData extends BaseModel {
    public String ruleID;

    /**
     * Weekly recurrence rule of the given days (two-letter codes such as "MO"), e.g.
     * "FREQ=WEEKLY;BYDAY=MO,WE"; null when there are none.
     */
    public static String RRuleToString(Collection<String> days) {
        if (days == null || days.isEmpty()) {
            return null;
        }
        return "FREQ=WEEKLY;BYDAY=" + TextUtils.join(",", days);
    }
}
