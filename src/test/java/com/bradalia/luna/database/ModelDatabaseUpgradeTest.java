/*
 * Checks DBFlow's upgrade of ModelDatabase from a version-43 file. The test writes that file by
 * hand with raw SQLite, using the old LockData and DoorbellData tables and rows. FlowManager.init
 * then opens the file and migrates it. The test reads the rows back through the DBFlow models.
 * Four locks go in and two are expected to come out, 'kept' among them. The surviving rows are
 * expected to have the new pubsub and house-name columns with defaults.
 */
package com.bradalia.luna.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bradalia.luna.model.intermediary.DoorbellData;
import com.bradalia.luna.model.intermediary.DoorbellData_Table;
import com.bradalia.luna.model.intermediary.LockData;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device cache from version 43 gets the data-stream and doorbell house-name columns and loses locks without a type or serial. */
@RunWith(RobolectricTestRunner.class)
public class ModelDatabaseUpgradeTest {

    @Test
    public void version43CacheIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        // getDatabasePath("x") is used only for its parent folder, which is created so
        // openOrCreateDatabase can write the file there.
        context.getDatabasePath("x").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ModelDatabase.db"), null);
        db.execSQL("CREATE TABLE `LockData`(`LockID` TEXT, `SerialNumber` TEXT, `type` INTEGER, `bridgeID` TEXT,"
                + " `pubsubChannel` TEXT, PRIMARY KEY(`LockID`))");
        db.execSQL("INSERT INTO `LockData` VALUES ('kept', 'S1', 5, 'br', 'ch-1'), ('no-type', 'S2', 0, NULL, NULL),"
                + " ('no-serial', NULL, 5, NULL, NULL), ('null-type', 'S3', NULL, NULL, NULL)");
        db.execSQL("CREATE TABLE `DoorbellData`(`doorbellID` TEXT, `pubsubChannel` TEXT, PRIMARY KEY(`doorbellID`))");
        db.execSQL("INSERT INTO `DoorbellData` VALUES ('bell', 'ch-2')");
        // The version stamp is the SQLite user_version. Opening the file with an older version
        // makes the helper upgrade it instead of creating fresh tables.
        db.setVersion(43);
        db.close();

        // This first init opens the existing file and runs the migrations from version 43.
        FlowManager.init(context);
        List<LockData> locks = SQLite.select().from(LockData.class).queryList();
        assertEquals(2, locks.size());
        // The query has no ORDER BY, so the kept row is picked by its id rather than by its
        // position.
        LockData kept = locks.get(0).LockID.equals("kept") ? locks.get(0) : locks.get(1);
        // The added protocol column is expected to read pubnub for an old row, the added URL
        // column stays null, and the old channel value survives.
        assertEquals("pubnub", kept.pubsubProtocol);
        assertNull(kept.pubsubURL);
        assertEquals("ch-1", kept.pubsubChannel);
        DoorbellData bell = DoorbellData.fromDB("bell");
        assertEquals("pubnub", bell.getPubsubProtocol());
        assertEquals("ch-2", bell.getPubsubChannel());
        // houseName is selected on its own to show that the column now exists and is null for the
        // migrated doorbell.
        assertNull(SQLite.select(DoorbellData_Table.houseName).from(DoorbellData.class).querySingle().houseName);
    }
}
