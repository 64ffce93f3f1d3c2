/*
 * Bus event recording which house tab was left, storing a navigation resource id and mapping it to
 * a fragment-name destination string.
 */
package com.bradalia.luna.utils.busEvents;

import androidx.annotation.StringDef;

import com.bradalia.luna.R;

public class HouseTabExitEvent {
    @StringDef({ExitTabDestination.ACCESS_CONTROL, ExitTabDestination.ACTIVITY_FEED, ExitTabDestination.DOORBELL_TAB, ExitTabDestination.GUEST_LIST, ExitTabDestination.SETTINGS_TAB})
    public @interface ExitTabDestination {


        String ACCESS_CONTROL = "AccessControlFragment";
        // Returned by getDestination for any id outside the five known tabs, including the -1 the
        // constructor stores.
        String UNKNOWN = "UNKNOWN";


        String ACTIVITY_FEED = "ActivityFeedFragment";
        String DOORBELL_TAB = "DoorbellTabFragment";
        String GUEST_LIST = "GuestListFragment";
        String SETTINGS_TAB = "SettingsTabFragment";
    }

    public final int tabId;

    /**
     * Only the five known tab ids are kept; any other id is stored as -1, so getDestination later
     * reports UNKNOWN for it.
     */
    public HouseTabExitEvent(int tabId) {
        if (tabId == R.id.access_control_tab_nav_id
                || tabId == R.id.activity_tab_nav_id
                || tabId == R.id.doorbell_tab_id
                || tabId == R.id.guest_list_tab_nav_id
                || tabId == R.id.settings_tab_nav_id) {
            this.tabId = tabId;
        } else {
            this.tabId = -1;
        }
    }

    @ExitTabDestination
    public String getDestination() {
        // Switches on resource ids; for example, R.id.guest_list_tab_nav_id yields
        // "GuestListFragment", while -1 or any unmatched id falls through to the default.
        switch (tabId) {
            case R.id.access_control_tab_nav_id:
                return ExitTabDestination.ACCESS_CONTROL;
            case R.id.activity_tab_nav_id:
                return ExitTabDestination.ACTIVITY_FEED;
            case R.id.doorbell_tab_id:
                return ExitTabDestination.DOORBELL_TAB;
            case R.id.guest_list_tab_nav_id:
                return ExitTabDestination.GUEST_LIST;
            case R.id.settings_tab_nav_id:
                return ExitTabDestination.SETTINGS_TAB;
            default:
                return ExitTabDestination.UNKNOWN;
        }
    }
}
