/*
 * Tests the tables that DBHelper.checkDatabase sets up in the Robolectric application context:
 * blood readings through BloodDb and daily health logs through HealthLogManager. The builders fix
 * the day and time, so rows differ only by user and by meal or intake. The database is checked
 * through store queries and one raw count on main.db.
 */
package com.welsanex.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welsanex.app.fun.gls.BloodBean;
import com.welsanex.app.fun.gls.BloodDb;
import com.welsanex.app.fun.healthlog.HealthLogManager;
import com.welsanex.app.model.HealthLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schema the stores rest on: blood rows matched by user, date and meal; one health log a day. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void bloodUpdateOverwritesTheReadingOfTheSameUserDateAndMeal() {
        // The tables must exist before either store is used, so every test calls this first.
        DBHelper.checkDatabase(app);
        BloodDb.insertBlood(blood("7", 2, "5.6"), app);
        BloodDb.insertBlood(blood("7", 4, "7.1"), app);
        // The update matches user, date and meal. The meal 2 reading becomes 6.2, meal 4 keeps
        // 7.1, and the count stays 2, which shows no row was added.
        BloodDb.updateBlood(app, blood("7", 2, "6.2"));
        assertEquals(2, BloodDb.getAllBloodCountByUid("7"));
        assertEquals("6.2", BloodDb.getBloodsByDateMeal("7", "2026-12-01", 2).get(0).getBloodValue());
        assertEquals("7.1", BloodDb.getBloodsByDateMeal("7", "2026-12-01", 4).get(0).getBloodValue());
    }

    @Test
    public void healthLogReplaceKeepsOneRowPerUserAndDay() {
        DBHelper.checkDatabase(app);
        HealthLogManager.replaceHealthLogBill(log("7", 300));
        // Replacing on the same user and day keeps only the latest intake, 450. User 8's row is
        // left out of user 7's count.
        HealthLogManager.replaceHealthLogBill(log("7", 450));
        HealthLogManager.replaceHealthLogBill(log("8", 100));
        assertEquals(450, HealthLogManager.getHealthLogByDate("7", "2026-12-01").ADI);
        assertEquals(1, Integer.parseInt(DBHelper.getInstance("main.db")
                .executeScalar("select count(*) from healthlog where UserId=?", new String[] {"7"})));
    }

    private static BloodBean blood(String uid, int meal, String value) {
        BloodBean bean = new BloodBean();
        bean.setUid(uid);
        bean.setDate("2026-12-01");
        bean.setYearMonth("2026-12");
        bean.setDay(1);
        bean.setTime("07:00");
        bean.setMeal(meal);
        bean.setBloodValue(value);
        return bean;
    }

    private static HealthLog log(String uid, int intake) {
        HealthLog log = new HealthLog();
        log.userId = uid;
        log.date = "2026-12-01";
        log.ADI = intake;
        return log;
    }
}
