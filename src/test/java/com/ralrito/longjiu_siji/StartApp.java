/*
 * Runs the app under Robolectric for a manual look rather than an assertion. It builds either the
 * manifest's launcher activity or, when sj_id is set, the profile screen after seeding UserModel.
 * It then idles the main looper in timed steps so server replies can arrive, and prints the
 * visible view tree as text.
 */
package com.ralrito.longjiu_siji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrito.longjiu_siji.model.UserModel;
import com.ralrito.longjiu_siji.ui.personaldata.PersonalActivity;
import com.ralrito.longjiu_siji.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (no test: `mvn test` skips this class by its name).
 * Starts the manifest's launcher activity, or, given -Dsj_id=N, the profile of that signed-in driver;
 * lets the server's replies arrive, then prints the screen's texts and each list's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String sjId = System.getProperty("sj_id");
        Intent intent;
        if (sjId != null) {
            // Only sj_id is in the JSON, and updateUser copies the nulls too, so the profile
            // starts with just the id.
            UserModel.getInstance().updateUser(GsonUtil.jsonToUserBean("{\"sj_id\":\"" + sjId + "\"}"));
            intent = new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class);
        } else {
            // Asks the package manager for the activity that the manifest marks as launcher.
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        // asSubclass throws if the component named in the intent is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Forty 50 ms pauses give replies about 2 s. A reply later than that is missing from the
        // printout.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before ViewGroup: a Spinner is itself a ViewGroup, and its child views are not
        // walked.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                // Brackets mark the selected entry, so three types with the second chosen print
                // "list: A1 [B1] C1".
                entries.append(i == spinner.getSelectedItemPosition() ? " [" : " ")
                        .append(spinner.getItemAtPosition(i))
                        .append(i == spinner.getSelectedItemPosition() ? "]" : "");
            }
            System.out.println("list:" + entries);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                System.out.println(text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("(" + text.getHint() + ")");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
