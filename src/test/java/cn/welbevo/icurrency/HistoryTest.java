/*
 * Checks History's saved list against the file it persists to: a new History built on the same
 * context reads back what an earlier one saved, which is how these tests see persistence. The last
 * test drives the app with an unreadable history file to check each place the failure surfaces.
 */
package cn.welbevo.icurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anEqualAmountMovesToTheFront() {
        History history = new History(context);
        history.save(new BigDecimal("5"));
        history.save(new BigDecimal("6"));
        // 5.00004 matches the saved 5, so that entry moves to the front instead of a third being
        // added.
        history.save(new BigDecimal("5.00004"));
        assertEquals(2, history.entries.size());
        assertEquals("5", history.entries.get(0).number);
        assertEquals("5", new History(context).entries.get(0).number);
    }

    @Test
    public void keepsTheNewestFiveHundred() {
        History history = new History(context);
        for (int value = 1; value <= 501; value++) history.save(new BigDecimal(value));
        assertEquals(500, history.entries.size());
        assertEquals("501", history.entries.get(0).number);
        // The 501st save drops value 1, the oldest, leaving 2 last.
        assertEquals("2", new History(context).entries.get(499).number);
    }

    @Test
    public void aBadFileIsReportedAndLeavesNoHistory() throws Exception {
        // Truncated JSON is written before any History reads the file.
        Files.write(new File(context.getFilesDir(), "history.json").toPath(), "[{\"number\":".getBytes(StandardCharsets.UTF_8));
        assertEquals("历史记录读取失败，请重试。", assertThrows(IllegalStateException.class, () -> new History(context)).getMessage());

        // The activity still starts, reports the read failure, and refuses both copying and the
        // history list.
        MainActivity activity = MainActivityTest.launch();
        assertEquals("历史记录读取失败，请重试。", ShadowToast.getTextOfLatestToast());
        MainActivityTest.click(activity, "5", "复制大写");
        assertEquals("历史记录不可用，请重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MainActivityTest.click(activity, "历史");
        MainActivityTest.find(activity, android.widget.TextView.class, "历史记录读取失败，请重新打开应用。");
    }
}
