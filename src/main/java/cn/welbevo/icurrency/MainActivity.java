/*
 * Builds the whole interface of a calculator that shows an amount in Chinese uppercase form,
 * entirely in code with no layout resources. Navigation sets the page string and calls render,
 * which rebuilds the view tree from scratch: a top bar, then a scrolling body filled by main,
 * history, reference or settings. On the main page it also adds a banner area that is handed to
 * the commerce object. Each key press goes to the shared calculator, and then updateResult
 * refreshes the expression, the result and whether copy and share are enabled. Copying or sharing
 * a value also saves it to history.
 */
package cn.welbevo.icurrency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public final class MainActivity extends Activity {
    /**
     * Final and never rebuilt, so the typed expression survives every render; tapping a history
     * entry restores a value into it.
     */
    final Amount.Calculator calc = new Amount.Calculator();
    SharedPreferences prefs;
    History history;
    Commerce commerce;
    LinearLayout root, body;
    TextView expression, result;
    Button copy, share;
    boolean dark;
    /**
     * Holds "main", "history" or "reference"; any other value is drawn as the settings page,
     * because render falls through to settings().
     */
    String page = "main";
    /**
     * Colours set by palette() at the start of each render. Every widget built afterwards reads
     * them, so a theme change only shows after a re-render.
     */
    int accent, bg, card, text, muted;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // If History cannot be built, history stays null. save() and history() check for null and
        // show a message instead of failing.
        try { history = new History(this); } catch (Exception error) {
            history = null;
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The first render runs while commerce is still null, so the page appears without the
        // banner or commerce settings. The second render adds them once Commerce exists.
        render();
        commerce = new Commerce(this);
        render();
    }

    int dp(float value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 48 dp at
        // density 2.75 gives 132.0 + 0.5 = 132.5, which becomes 132.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    void palette() {
        String appearance = prefs.getString("appearance", "system");
        // && binds tighter than ||, so dark mode applies when the preference is "dark", or when it
        // is "system" and the configuration reports night mode. "light" is never dark.
        dark = appearance.equals("dark")
                || appearance.equals("system")
                && (getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int theme = prefs.getInt("theme", 0);
        int[] light = {0xFF1766CE, 0xFF19856E, 0xFFBF5712, 0xFF526173};
        int[] night = {0xFF75B5FF, 0xFF6BCFB0, 0xFFFFAD61, 0xFFB8CAE0};
        // theme indexes four-entry arrays. The settings dialog only stores 0 to 3, matching the
        // four theme names.
        accent = (dark ? night : light)[theme];
        bg = dark ? 0xFF101B2B : 0xFFEDF4FF;
        card = dark ? 0xFF202B3A : 0xFFFFFFFF;
        text = dark ? 0xFFFFFFFF : 0xFF192333;
        muted = dark ? 0xFFB5C1CE : 0xFF596879;
        Window window = getWindow();
        window.setStatusBarColor(bg);
        window.setNavigationBarColor(bg);
        // Passing 0 in dark mode clears the light-status-bar flag, so the system draws light icons
        // on the dark bar.
        window.getDecorView().setSystemUiVisibility(dark ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    GradientDrawable shape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radius));
        return drawable;
    }

    LinearLayout column() {
        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        return linear;
    }

    TextView label(String value, int size, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    Button button(String value) {
        Button item = new Button(this);
        item.setText(value);
        item.setTextColor(text);
        item.setTextSize(17);
        item.setAllCaps(false);
        item.setMinHeight(dp(48));
        item.setBackground(shape(card, 14));
        return item;
    }

    void pad(View view, int side, int vertical) {
        view.setPadding(dp(side), dp(vertical), dp(side), dp(vertical));
    }

    void addGap(LinearLayout parent, int height) {
        View gap = new View(this);
        parent.addView(gap, new LinearLayout.LayoutParams(1, dp(height)));
    }

    void render() {
        // prefs is only null before onCreate assigns it. A finishing activity is not rebuilt.
        if (isFinishing() || prefs == null) return;
        palette();
        root = column();
        root.setBackgroundColor(bg);
        // setContentView replaces the previous tree, so widgets from the last render are
        // discarded. main() reassigns expression, result, copy and share each time.
        setContentView(root);
        // Pads the root by the system-bar insets so content is not drawn under them. API 30 and
        // later also include the display cutout. The insets are returned unconsumed.
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets safe = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                view.setPadding(safe.left, safe.top, safe.right, safe.bottom);
            } else {
                view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            }
            return insets;
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        pad(bar, 16, 5);
        root.addView(bar);
        if (!page.equals("main")) {
            Button back = button("‹");
            back.setContentDescription("返回");
            back.setOnClickListener(view -> {
                page = "main";
                render();
            });
            bar.addView(back, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
        // Picks the title with the same order of checks as the body dispatch below, so an unknown
        // page shows the settings title alongside the settings body.
        TextView title = label(page.equals("main") ? "金额转换"
                : page.equals("history") ? "历史记录"
                : page.equals("reference") ? "大写数字对照" : "设置", 20, text);
        title.setTypeface(null, Typeface.BOLD);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (page.equals("main")) {
            Button records = button("历史");
            records.setOnClickListener(view -> {
                page = "history";
                render();
            });
            bar.addView(records);
            Button settings = button("设置");
            settings.setOnClickListener(view -> {
                page = "settings";
                render();
            });
            bar.addView(settings);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        // A height of 0 with weight 1 makes the scroll view take whatever space is left after the
        // bar and any banner area.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        body = column();
        pad(body, 20, 12);
        scroll.addView(body);
        if (page.equals("main")) main();
        else if (page.equals("history")) history();
        else if (page.equals("reference")) reference();
        else settings();
        // The banner is added only on the main page, and only after commerce has been constructed.
        if (page.equals("main") && commerce != null) {
            FrameLayout area = new FrameLayout(this);
            root.addView(area);
            commerce.addBanner(area);
        }
    }

    void main() {
        LinearLayout panel = column();
        pad(panel, 20, 18);
        panel.setBackground(shape(card, 24));
        body.addView(panel);
        panel.addView(label("数字金额", 13, muted));
        expression = label("", 28, text);
        expression.setGravity(Gravity.END);
        expression.setTextIsSelectable(true);
        panel.addView(expression, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addGap(panel, 16);
        panel.addView(label("中文大写", 13, muted));
        result = label("", 19, text);
        result.setTypeface(null, Typeface.BOLD);
        result.setMinHeight(dp(58));
        result.setTextIsSelectable(true);
        panel.addView(result);
        addGap(body, 12);

        LinearLayout actions = new LinearLayout(this);
        body.addView(actions);
        copy = button("复制大写");
        share = button("分享结果");
        copy.setTextColor(accent);
        share.setTextColor(accent);
        actions.addView(copy, new LinearLayout.LayoutParams(0, dp(50), 1));
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(0, dp(50), 1);
        shareParams.leftMargin = dp(10);
        actions.addView(share, shareParams);
        copy.setOnClickListener(view -> {
            // A null value means there is nothing to convert. updateResult disables this button in
            // that case, so this check is a second guard.
            BigDecimal value = calc.value();
            if (value == null) return;
            ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText("中文大写", Amount.uppercase(value)));
            // The toast still appears if saving fails; save() reports the failure in its own
            // dialog.
            save(value);
            Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
        });
        share.setOnClickListener(view -> {
            BigDecimal value = calc.value();
            if (value == null) return;
            save(value);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, Amount.string(value) + "\n" + Amount.uppercase(value));
            startActivity(Intent.createChooser(intent, "分享结果"));
        });
        addGap(body, 12);

        // Each label is passed unchanged to calc.press, so these strings double as the key codes,
        // including the distinct minus, times and division signs.
        String[][] rows = {{"AC", "±", "⌫", "÷"}, {"7", "8", "9", "×"}, {"4", "5", "6", "−"}, {"1", "2", "3", "+"}, {"0", "00", ".", "="}};
        for (String[] values : rows) {
            LinearLayout row = new LinearLayout(this);
            body.addView(row);
            for (int index = 0; index < values.length; index++) {
                String value = values[index];
                Button key = button(value);
                key.setTextSize(23);
                // A substring test on a space-separated list. Digits, "00", "." and "=" do not
                // occur in it, so they are not treated as operators.
                boolean operator = "AC ± ⌫ ÷ × − +".contains(value);
                // "=" gets text in the inverse colour to sit on its accent-filled background. The
                // other operators use the accent colour and digits use the normal text colour.
                key.setTextColor(value.equals("=") ? (dark ? 0xFF000000 : 0xFFFFFFFF) : operator ? accent : text);
                if (value.equals("=")) key.setBackground(shape(accent, 17));
                key.setContentDescription(keyName(value));
                LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(0, dp(57), 1);
                if (index > 0) parameters.leftMargin = dp(8);
                parameters.bottomMargin = dp(8);
                row.addView(key, parameters);
                // Each listener captures its own key label. After every press the display is
                // refreshed from the calculator's state.
                key.setOnClickListener(view -> {
                    calc.press(value);
                    updateResult();
                });
            }
        }
        // Fills the new widgets from the calculator's current state, which may already hold input
        // from before the re-render.
        updateResult();
    }

    /**
     * Supplies spoken names for accessibility. Digits and "00" fall through to the default and are
     * read as themselves.
     */
    String keyName(String value) {
        switch (value) {
            case "AC": return "清除";
            case "±": return "切换正负";
            case "⌫": return "退格";
            case "÷": return "除以";
            case "×": return "乘以";
            case "−": return "减去";
            case ".": return "小数点";
            case "+": return "加上";
            case "=": return "等于";
            default: return value;
        }
    }

    void updateResult() {
        // expression is null until main() has run at least once.
        if (expression == null) return;
        expression.setText(calc.expression());
        BigDecimal value = calc.value();
        // An error message takes priority. Otherwise, a null value shows the out-of-range text
        // when no operators are pending, or a prompt to press equals when some are. A non-null
        // value shows its uppercase form.
        result.setText(calc.error != null ? calc.error : value == null ? (calc.ops.isEmpty() ? "超出支持范围" : "按等号查看结果") : Amount.uppercase(value));
        // Error text is drawn in red; everything else uses the palette text colour.
        result.setTextColor(calc.error == null ? text : 0xFFD23E37);
        copy.setEnabled(value != null);
        share.setEnabled(value != null);
    }

    void save(BigDecimal amount) {
        try {
            // Throwing here sends a missing history through the same alert dialog that reports
            // save failures.
            if (history == null) throw new IllegalStateException("历史记录不可用，请重试。");
            history.save(amount);
        } catch (Exception error) {
            new AlertDialog.Builder(this).setMessage(error.getMessage()).setPositiveButton("好", null).show();
        }
    }

    void history() {
        if (history == null) {
            body.addView(label("历史记录读取失败，请重新打开应用。", 16, text));
            return;
        }
        if (history.entries.isEmpty()) {
            body.addView(label("还没有历史记录\n复制或分享转换结果后，记录会保存在这里。", 16, muted));
            return;
        }
        Button clear = button("清空历史记录");
        body.addView(clear);
        // Asks for confirmation first. After clear(), render rebuilds the page, which then shows
        // the empty-history message.
        clear.setOnClickListener(view -> new AlertDialog.Builder(this)
                .setMessage("清空所有历史记录？")
                .setNegativeButton("取消", null)
                .setPositiveButton("清空", (dialog, button) -> {
                    try { history.clear(); render(); } catch (Exception error) { error(error); }
                }).show());
        for (History.Entry entry : history.entries) {
            addGap(body, 8);
            LinearLayout item = new LinearLayout(this);
            item.setBackground(shape(card, 14));
            body.addView(item);
            // Each card shows three lines: the number, its uppercase form, and the date formatted
            // from entry.date as epoch milliseconds.
            TextView labelView = label(entry.number + "\n" + entry.upper + "\n" + DateFormat.getDateInstance().format(new Date(entry.date)), 16, text);
            pad(labelView, 14, 12);
            item.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            labelView.setOnClickListener(view -> {
                // Parses the stored number string back into a BigDecimal, loads it into the
                // calculator and returns to the main page.
                calc.restore(new BigDecimal(entry.number));
                page = "main";
                render();
            });
            Button delete = button("删除");
            item.addView(delete);
            delete.setOnClickListener(view -> {
                // Deletes by the entry's number string, then re-renders so the list reflects the
                // change. Failures go to error().
                try { history.delete(entry.number); render(); } catch (Exception failure) { error(failure); }
            });
        }
    }

    void error(Exception failure) {
        new AlertDialog.Builder(this).setMessage(failure.getMessage()).setPositiveButton("好", null).show();
    }

    /**
     * Each row is one full-width button whose text joins the title and the current value with
     * spaces.
     */
    void setting(String title, String value, Runnable action) {
        Button item = button(title + "     " + value);
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        pad(item, 16, 4);
        body.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        item.setOnClickListener(view -> action.run());
        addGap(body, 8);
    }

    void settings() {
        String[] themeNames = {"经典蓝", "翡翠绿", "暖橙", "石墨灰"};
        String[] appearanceNames = {"跟随系统", "浅色", "深色"};
        String[] appearanceValues = {"system", "light", "dark"};
        // Captured both as the label index and as the checked item in the dialog.
        int selectedTheme = prefs.getInt("theme", 0);
        setting("颜色主题", themeNames[selectedTheme], () -> new AlertDialog.Builder(this)
                .setTitle("颜色主题")
                .setSingleChoiceItems(themeNames, selectedTheme, (dialog, which) -> {
                    prefs.edit().putInt("theme", which).apply();
                    dialog.dismiss();
                    render();
                }).show());
        String currentAppearance = prefs.getString("appearance", "system");
        // indexOf returns -1 for an unrecognised stored value. Math.max shows the first name in
        // that case, while the dialog receives -1 and opens with nothing checked.
        int selectedAppearance = Arrays.asList(appearanceValues).indexOf(currentAppearance);
        setting("外观模式", appearanceNames[Math.max(0, selectedAppearance)], () -> new AlertDialog.Builder(this)
                .setTitle("外观模式")
                .setSingleChoiceItems(appearanceNames, selectedAppearance, (dialog, which) -> {
                    prefs.edit().putString("appearance", appearanceValues[which]).apply();
                    dialog.dismiss();
                    render();
                }).show());
        setting("大写数字对照", "›", () -> {
            page = "reference";
            render();
        });
        // Commerce entries are only offered once the commerce object exists.
        if (commerce != null) commerce.addSettings();
        setting("隐私政策", "›", this::openPrivacyPolicy);
        addGap(body, 20);
        TextView about = label("金额转换\n简单计算，清晰表达", 14, muted);
        about.setGravity(Gravity.CENTER);
        body.addView(about);
    }

    void openPrivacyPolicy() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/products/icurrency/privacy/android/")));
        } catch (ActivityNotFoundException error) {
            Toast.makeText(this, "无法打开隐私政策，请安装浏览器后重试。", Toast.LENGTH_LONG).show();
        }
    }

    void reference() {
        // A fixed table. The rows "数字", "整数单位" and "小数单位" act as section headers between the
        // entries.
        String[] rows = {"数字", "零　0", "壹　1", "贰　2", "叁　3", "肆　4", "伍　5", "陆　6", "柒　7", "捌　8", "玖　9",
                "整数单位", "拾　10", "佰　100", "仟　1,000", "万　10,000", "亿　100,000,000", "兆　1,000,000,000,000",
                "小数单位", "角　0.1 元", "分　0.01 元", "厘　0.001 元", "毫　0.0001 元", "元　金额单位", "整　没有更小的金额单位", "负　负数"};
        for (String row : rows) {
            TextView value = label(row, 16, text);
            pad(value, 14, 10);
            body.addView(value);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any sub-page, including reference opened from settings, goes straight to the
        // main page.
        if (!page.equals("main")) {
            page = "main";
            render();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (commerce != null) {
            // commerce.active is true only between onResume and onPause. connect(false) runs on
            // every resume.
            commerce.active = true;
            commerce.connect(false);
        }
    }

    @Override
    protected void onPause() {
        if (commerce != null) commerce.active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Lets commerce release whatever it holds before the activity goes away.
        if (commerce != null) commerce.destroy();
        super.onDestroy();
    }
}
