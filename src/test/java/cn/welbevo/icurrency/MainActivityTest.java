/*
 * Robolectric tests that drive MainActivity as a user would, finding buttons by their labels and
 * checking the texts, colours, clipboard, started intents, toasts, dialogs and preferences that
 * result. Helpers walk the decor view tree depth-first, and click idles the main looper after each
 * label so work posted to a handler, such as consent and ad callbacks, runs before the next step.
 * Several tests launch a second activity to show what a new one reads back from saved history and
 * settings.
 */
package cn.welbevo.icurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Walks the tree depth-first, adding a matching group before its children, so results follow
     * hierarchy order; found is filled and returned.
     */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) views(((ViewGroup) view).getChildAt(index), type, found);
        return found;
    }

    static String shown(Activity activity) {
        StringBuilder output = new StringBuilder();
        // Each view's text ends with a newline, giving one line per view for page assertions and
        // failure dumps.
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) output.append(view.getText()).append('\n');
        return output.toString();
    }

    /** The first view of the type whose text starts with prefix. */
    static TextView find(Activity activity, Class<? extends TextView> type, String prefix) {
        // On failure, every shown text is listed so the missing prefix can be compared.
        for (TextView view : views(activity.getWindow().getDecorView(), type, new ArrayList<>())) if (view.getText().toString().startsWith(prefix)) return view;
        throw new AssertionError("not shown: " + prefix + "\n" + shown(activity));
    }

    static void click(Activity activity, String... labels) {
        for (String label : labels) {
            boolean found = false;
            for (Button button : views(activity.getWindow().getDecorView(), Button.class, new ArrayList<>()))
                if (button.getText().toString().equals(label) || button.getText().toString().startsWith(label + " ")) { button.performClick(); found = true; break; }
            if (!found) throw new AssertionError("no button " + label + "\n" + shown(activity));
            // Idling runs work the click posted, so the next label sees the updated page.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MainActivity launch() {
        // setup takes the activity through create, start and resume; idling then lets the posted
        // consent update, form dismissal and ad load callbacks run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }

    /** Starts the app as Android does, from the manifest's launcher entry, and prints the main page. */
    @Test
    public void startsFromLauncher() throws Exception {
        // Resolving the manifest's launcher entry checks the activity is declared as the launcher;
        // a missing entry gives null and fails on the next line.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.welbevo.icurrency");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String page = shown(activity);
        System.out.print(page);
        assertTrue(page.startsWith("金额转换\n历史\n设置\n数字金额\n0\n中文大写\n零元整\n复制大写\n分享结果\nAC\n"));
    }

    @Test
    public void keysEvaluateWithPrecedenceAndShowErrorsInRed() {
        MainActivity activity = launch();
        click(activity, "2", "+", "3", "×", "4");
        assertEquals("2 + 3 × 4", activity.expression.getText().toString());
        // Until = is pressed, the result line shows a prompt and copying is off.
        assertEquals("按等号查看结果", activity.result.getText().toString());
        assertFalse(activity.copy.isEnabled());
        click(activity, "=");
        // 3 × 4 is taken first, so the expression line is replaced by 14.
        assertEquals("14", activity.expression.getText().toString());
        // 1, 00, ., 5 gives 100.5, ± makes it -100.5, and ⌫ leaves -100., whose trailing point
        // does not appear once ÷ commits it.
        click(activity, "AC", "1", "00", ".", "5", "±", "⌫", "÷", "0", "=");
        assertEquals("-100 ÷ 0", activity.expression.getText().toString());
        assertEquals("无法除以零", activity.result.getText().toString());
        assertEquals(0xFFD23E37, activity.result.getCurrentTextColor());
        click(activity, "AC", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "×", "1", "0", "=");
        assertEquals("超出支持范围", activity.result.getText().toString());
        assertEquals(0xFFD23E37, activity.result.getCurrentTextColor());
    }

    @Test
    public void showsUppercaseOfTheCurrentValue() {
        MainActivity activity = launch();
        click(activity, "1", "0", "0", "0", "5", ".", "0", "6");
        assertEquals("壹万零伍元零陆分", activity.result.getText().toString());
        // A valid value is drawn in the theme's text colour, not the error red.
        assertEquals(activity.text, activity.result.getCurrentTextColor());
    }

    @Test
    public void copyPutsUppercaseOnClipboardAndSavesHistory() {
        MainActivity activity = launch();
        click(activity, "1", "2", ".", "5", "复制大写");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("壹拾贰元伍角整", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("12.5", activity.history.entries.get(0).number);
    }

    @Test
    public void shareSendsNumberAndUppercaseAndSavesHistory() {
        MainActivity activity = launch();
        click(activity, "7", "×", "3", "=", "分享结果");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser wrapping ACTION_SEND, whose text is the number, a
        // newline and the uppercase.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("21\n贰拾壹元整", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("贰拾壹元整", activity.history.entries.get(0).upper);
    }

    @Test
    public void historyRestoresDeletesClearsAndSurvivesRestart() {
        MainActivity first = launch();
        click(first, "5", "复制大写", "AC", "8", "复制大写", "历史");
        // The newest save, 8, is listed first; its first five characters are the number, a newline
        // and its three-character uppercase.
        assertEquals("8\n捌元整", find(first, TextView.class, "8\n").getText().toString().substring(0, 5));
        // The first delete button belongs to the first entry, 8, so only 5 remains.
        click(first, "删除");
        assertEquals(1, first.history.entries.size());

        MainActivity second = launch();
        click(second, "历史");
        find(second, TextView.class, "5\n伍元整").performClick();
        assertEquals("main", second.page);
        assertEquals("伍元整", second.result.getText().toString());

        click(second, "历史", "清空历史记录");
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, second.history.entries.size());
        click(second, "清空历史记录");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button is pressed directly rather than through click, so the looper is idled
        // here before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.history.entries.isEmpty());
        find(second, TextView.class, "还没有历史记录");
    }

    @Test
    public void themeAndAppearanceAreKept() {
        MainActivity activity = launch();
        click(activity, "设置", "颜色主题");
        shadowOf(dialog()).clickOnItem(1);
        click(activity, "外观模式");
        shadowOf(dialog()).clickOnItem(2);
        // Theme item 1 is stored as its index, appearance item 2 as the string dark.
        assertEquals(1, activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme", 0));
        assertEquals("dark", activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("appearance", null));
        find(activity, Button.class, "颜色主题     翡翠绿");
        find(activity, Button.class, "外观模式     深色");

        // A fresh launch applies the stored theme and dark appearance to the copy button and
        // result text.
        MainActivity again = launch();
        assertEquals(0xFF6BCFB0, again.copy.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, again.result.getCurrentTextColor());
        click(again, "设置", "外观模式");
        shadowOf(dialog()).clickOnItem(1);
        click(again, "‹");
        // Appearance item 1 takes effect on return to the main page, changing the copy button's
        // colour.
        assertEquals(0xFF19856E, again.copy.getCurrentTextColor());
    }

    @Test
    public void referencePageOpensFromSettings() {
        MainActivity activity = launch();
        click(activity, "设置", "大写数字对照");
        assertEquals("reference", activity.page);
        find(activity, TextView.class, "兆　1,000,000,000,000");
        find(activity, TextView.class, "整　没有更小的金额单位");
    }

    @Test
    public void privacyPolicyOpensItsPageOrSaysNoBrowser() {
        MainActivity activity = launch();
        click(activity, "设置", "隐私政策");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        // With activity checking on, Robolectric will not start an intent that nothing handles, so
        // the second attempt fails and the app shows its no-browser toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, "隐私政策");
        assertEquals("无法打开隐私政策，请安装浏览器后重试。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsStartAfterConsentWithBannerAndPrivacyOptions() {
        MainActivity activity = launch();
        // launch idled the looper, so the posted consent update and form dismissal have run;
        // launchPending being false means the app-open ad was shown.
        assertTrue(activity.commerce.ready);
        assertFalse("the app-open ad was shown", activity.commerce.launchPending);
        AdView banner = views(activity.getWindow().getDecorView(), AdView.class, new ArrayList<>()).get(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(activity, "设置");
        assertTrue(views(activity.getWindow().getDecorView(), AdView.class, new ArrayList<>()).isEmpty());
        click(activity, "广告隐私选项");
        // Opening privacy options after consent raises no toast, and the button stays on the
        // settings page.
        assertNull(ShadowToast.getLatestToast());
        find(activity, Button.class, "广告隐私选项");
    }

    /**
     * Sends the press and release pair of a hardware back key.
     */
    static void systemBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backReturnsToMainThenLeaves() {
        MainActivity activity = launch();
        click(activity, "设置", "‹");
        assertEquals("main", activity.page);
        click(activity, "历史");
        // System back from history returns to main without finishing; from main it finishes the
        // activity.
        systemBack(activity);
        assertEquals("main", activity.page);
        assertFalse(activity.isFinishing());
        systemBack(activity);
        assertTrue(activity.isFinishing());
    }
}
