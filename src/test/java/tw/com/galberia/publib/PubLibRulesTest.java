package tw.com.galberia.publib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The PubTool date rules the dialogs and the VIP deadlines rest on (months 0-based), and
 * AppVerToolBase's version branches.
 */
@RunWith(RobolectricTestRunner.class)
public class PubLibRulesTest {

    @Test
    public void dateRulesAtMonthAndYearEnds() throws Exception {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        assertEquals("2024-01-31 00:00:00.000", fmt.format(PubTool.createDateUsePool(2024, 0, 31)));
        assertArrayEquals(new int[]{2024, 11, 31, 23, 59},
                PubTool.getYearMonthDayHourMinUsePool(fmt.parse("2024-12-31 23:59:59.999")));
        // The end of a deadline: the last second of its day, a year from Feb 29 ending on Feb 28.
        assertEquals("2024-12-31 23:59:59.000", fmt.format(PubTool.getLastSecUsePool(
                PubTool.addDaysUsePool(fmt.parse("2024-12-30 18:30:15.500"), 1))));
        assertEquals("2025-02-28 23:59:59.000", fmt.format(PubTool.getLastSecUsePool(
                PubTool.addYearsUsePool(fmt.parse("2024-02-29 10:00:00.000"), 1))));
        // Another day keeps the time of day, also from a 31st into February.
        assertEquals("2024-02-29 13:45:00.000", fmt.format(PubTool.getChangeDateOnlyUsePool(
                fmt.parse("2024-01-31 13:45:00.000"), fmt.parse("2024-02-29 00:00:00.000"))));
        // DialogChooseDateRange_1's "yesterday": yesterday at 00:00.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, -1);
        Calendar yesterday = PubTool.getCalendarFromTodayNoTimeThenAdd(-1, 0, 0, 0);
        assertEquals(fmt.format(expected.getTime()).substring(0, 10) + " 00:00:00.000", fmt.format(yesterday.getTime()));
    }

    static class RecordingVerTool extends AppVerToolBase {
        static final List<String> calls = new ArrayList<>();

        RecordingVerTool(Application app) {
            super(app);
        }

        @Override
        protected void onAppUpdate(Integer previousVerCode, int newVerCode) {
            calls.add("update " + previousVerCode + " " + newVerCode);
        }

        @Override
        protected void onAppNewInstall(int newVerCode) {
            calls.add("install " + newVerCode);
        }
    }

    /** A plain Application, so that no version was stored before the test's own calls. */
    @Test
    @Config(application = Application.class)
    public void versionHooksOnNewInstallSameVersionAndUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingVerTool.calls.clear();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        int ver = info.versionCode;
        AppVerToolBase.setSingleton(new RecordingVerTool(app));
        AppVerToolBase.setSingleton(new RecordingVerTool(app));
        info.versionCode = ver + 1;
        info.setLongVersionCode(ver + 1);
        AppVerToolBase.setSingleton(new RecordingVerTool(app));
        AppVerToolBase.setSingleton(new RecordingVerTool(app));
        assertEquals(List.of("install " + ver, "update " + ver + " " + (ver + 1)), RecordingVerTool.calls);
    }
}
