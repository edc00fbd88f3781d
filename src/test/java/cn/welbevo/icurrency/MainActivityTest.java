package cn.welbevo.icurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) texts(((ViewGroup) view).getChildAt(index), found);
        return found;
    }

    static String shown(Activity activity) {
        StringBuilder output = new StringBuilder();
        for (TextView view : texts(activity.getWindow().getDecorView(), new ArrayList<>())) output.append(view.getText()).append('\n');
        return output.toString();
    }

    /** Starts the app as Android does, from the manifest's launcher entry, and prints the main page. */
    @Test
    public void startsFromLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.welbevo.icurrency");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        String page = shown(activity);
        System.out.print(page);
        assertTrue(page.startsWith("金额转换\n历史\n设置\n数字金额\n0\n中文大写\n零元整\n"));
    }
}
