/*
 * Checks that a new NotificationHelper leaves the NotificationManager holding two channel groups
 * and six channels, with the doorbell-call channel at high importance in the doorbell group and
 * the low-battery channel at low importance in the device group.
 */
package com.bradalia.luna.system.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.bradalia.luna.utils.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device and doorbell notification channels, each in its group. */
@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {

    @Test
    public void deviceAndDoorbellChannelsAreCreatedInTheirGroups() {
        // With checkActivities(true), Robolectric fails any startActivity whose target the
        // manifest doesn't declare, rather than recording it quietly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Context context = RuntimeEnvironment.getApplication();
        // Nothing else in this test creates channels, so every assertion below depends on the
        // helper having registered them by the time it returns its manager.
        NotificationManager manager = new NotificationHelper(context).getNotificationManager();

        // The counts are exact: adding or removing a group or channel means changing these two
        // numbers.
        assertEquals(2, manager.getNotificationChannelGroups().size());
        assertEquals(6, manager.getNotificationChannels().size());
        // The id comes from ChannelManager rather than a literal, so renaming a channel id doesn't
        // break the lookup.
        NotificationChannel call = manager.getNotificationChannel(
                ChannelManager.getChannelId(ChannelManager.ChannelType.DOORBELL_CALL_NOTIFICATION));
        assertEquals("Doorbell calls", call.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, call.getImportance());
        assertEquals("com.bradalia.notif.channel.group.doorbell.id", call.getGroup());
        NotificationChannel battery = manager.getNotificationChannel(
                ChannelManager.getChannelId(ChannelManager.ChannelType.DEVICE_LOW_BATTERY));
        assertEquals(NotificationManager.IMPORTANCE_LOW, battery.getImportance());
        assertEquals("com.bradalia.notif.channel.group.device.id", battery.getGroup());
    }
}
