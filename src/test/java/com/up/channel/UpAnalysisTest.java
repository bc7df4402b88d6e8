package com.up.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.up.ads.analytics.config.store.ConfigStore;
import com.up.ads.analytics.events.EventLogger;
import com.up.ads.analytics.record.EventFactory;
import com.up.ads.analytics.util.DeviceIds;
import com.up.ads.strings3.ParamKeys;
import com.up.ads.uff3f.analysis.AnalysisController;
import com.up.ads.uff3f.storage.PrefsStore;
import com.up.stub.server.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpAnalysisTest {
    /**
     * The SDK's own records share this table, so queries look only at this test's keys.
     */
    private static final String SELECT_MINE = "SELECT sendState, failtime, extra_int FROM " + ParamKeys.TABLE_NAME
            + " WHERE key IN ('t_open', 't_level', 't_buy')";
    private static final Set<String> MINE = new HashSet<>(List.of("t_open", "t_level", "t_buy"));

    private Context context;

    @Before
    public void setUp() throws Exception {
        resetAnalytics();
        // The failure status is static, so it is reset before the server starts and again in
        // tearDown.
        StandInServer.failStatus = 0;
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.failStatus = 0;
        resetAnalytics();
    }

    /** The analytics singletons outlive a test in Robolectric's shared sandbox: each test starts afresh. */
    private static void resetAnalytics() throws Exception {
        for (Class<?> c : new Class<?>[]{AnalysisController.class, PrefsStore.class, ConfigStore.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final reference fields are set to null; a final field cannot be
                // set, and a primitive cannot take null.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void initAgainstServerYieldsUserId() {
        UpAnalysis.init(context, null, null, null);
        UpAnalysis.init(context, "product-1", "channel-1", null);
        waitFor(() -> !TextUtils.isEmpty(UpAnalysis.getUserId(context)));
        // The server gives "user-" followed by the device id as the user id.
        assertEquals("user-" + DeviceIds.getDeviceId(context), UpAnalysis.getUserId(context));
        assertEquals("product-1", UpAnalysis.getProductId(context));
    }

    @Test
    public void loggedEventsAreUploadedAndLeaveTheTable() throws Exception {
        startAndSettle();
        logMine();
        // An event only counts as done once it is uploaded and also deleted from the table.
        waitFor(() -> uploadedKeys().containsAll(MINE) && mineLeft() == 0);
        for (Map<String, String> row : StandInServer.uploads()) {
            if ("t_level".equals(row.get(ParamKeys.COLUMN_KEY))) {
                JSONObject value = new JSONObject(row.get(ParamKeys.COLUMN_VALUE));
                // The t_level value is stored with type 4, and its value is the encoded "3".
                assertEquals(4, value.getInt(ParamKeys.FIELD_TYPE));
                assertEquals(EventFactory.encode("3"), value.getString(ParamKeys.FIELD_VALUE));
            }
        }
    }

    @Test
    public void failedUploadKeepsRowsMarkedForRetry() {
        startAndSettle();
        // The failure is turned on only after settling, so the SDK's startup records are sent
        // normally.
        StandInServer.failStatus = 500;
        logMine();
        // sendState back to '1', failtime set, extra_int counted once
        waitFor(() -> query("SELECT COUNT(*) FROM (" + SELECT_MINE
                + ") WHERE sendState='1' AND failtime>0 AND extra_int=1") == 3);
        // None of these keys may reach the server while uploads fail.
        assertTrue(Collections.disjoint(uploadedKeys(), MINE));
    }

    @Test
    public void startupRecordIsDueOncePerSixHours() {
        startAndSettle();
        AnalysisController controller = AnalysisController.getInstance();
        // Seven hours ago is past the six-hour limit; the first check sets the record as due, so
        // the second one is false.
        controller.getData().timestamp = System.currentTimeMillis() - 7 * 3600 * 1000L;
        assertTrue(controller.isStartupLogNeeded());
        assertFalse(controller.isStartupLogNeeded());
    }

    /** Starts analytics as the SDK does and waits until its own first records are sent. */
    private void startAndSettle() {
        int before = StandInServer.uploads().size();
        UpAnalysis.init(context, null, null, null);
        UpAnalysis.init(context, "product-1", "channel-1", null);
        // The wait needs the SDK's two startup uploads sent and an empty table, so later counts
        // show only this test's rows.
        waitFor(() -> StandInServer.uploads().size() >= before + 2 && query("SELECT COUNT(*) FROM " + ParamKeys.TABLE_NAME) == 0);
        // DbEventQueue skips a flush asked for within 20 ms of its last query: let that window pass.
        long quietUntil = System.currentTimeMillis() + 100;
        waitFor(() -> System.currentTimeMillis() > quietUntil);
    }

    private static void logMine() {
        EventLogger.logEvent("t_open");
        EventLogger.logEventWithValue("t_level", "3");
        EventLogger.logEventWithMap("t_buy", Collections.singletonMap("sku", "gems"));
    }

    /** Keys uploaded under this test's user id. */
    private Set<String> uploadedKeys() {
        Set<String> keys = new HashSet<>();
        for (Map<String, String> row : StandInServer.uploads()) {
            // Uploads from earlier tests stay in the server's list, so only rows with this user id
            // are counted.
            if (UpAnalysis.getUserId(context).equals(row.get(ParamKeys.KEY_USER_ID))) {
                keys.add(row.get(ParamKeys.COLUMN_KEY));
            }
        }
        return keys;
    }

    private int mineLeft() {
        return query("SELECT COUNT(*) FROM (" + SELECT_MINE + ")");
    }

    /** The single number a query gives, or -1 while the database does not exist yet. */
    private int query(String sql) {
        // The database file is named from the prefix and the app tag, for example prefix + tag +
        // ".db".
        File file = context.getDatabasePath(ParamKeys.DB_PREFIX + DeviceIds.getAppTag(context) + ".db");
        if (!file.exists()) {
            return -1;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            // An empty result also gives -1.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // the simulated clock must move for the queues' delayed posts (flush after 10 ms) to run
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep lets background threads move between simulated steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the wait stops and fails.
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out");
    }
}
