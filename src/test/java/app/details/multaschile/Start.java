/*
 * Finds the launcher activity that the manifest declares, starts it under Robolectric, and prints
 * the activity's title and view tree to standard output. The tree is walked depth-first from the
 * content frame. Each view gets one line, indented two spaces per level, with its simple class
 * name, its id's entry name, its text and whether it is enabled.
 */
package app.details.multaschile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, under Robolectric, the app's host here: launches the manifest's launcher activity as a
 * phone's launcher does and prints what its screen shows. Not run by the plain test command:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager finds the activity through the manifest's MAIN/LAUNCHER intent
        // filter. With no such activity this returns null, and the next line throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws a ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> clase = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(clase, launcher).setup().get();

        // Assumes an AppCompatActivity with an action bar. A plain Activity fails the cast.
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        // android.R.id.content is the frame that holds the layout set by the activity.
        print(activity.findViewById(android.R.id.content), "");
    }

    /**
     * Writes the view's line before its children's (pre-order), so each parent comes first. A line
     * looks like `  EditText txtPatente text="" hint="..." enabled`.
     */
    private static void print(View view, String sangria) {
        String linea = sangria + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws if the id is not a resource, such as one made by
            // View.generateViewId.
            linea += " " + view.getResources().getResourceEntryName(view.getId());
        }
        // EditText is checked first because it is also a TextView, and it should print its hint as
        // well.
        if (view instanceof EditText) {
            linea += " text=\"" + ((EditText) view).getText() + "\" hint=\"" + ((EditText) view).getHint() + "\"";
        } else if (view instanceof TextView) {
            linea += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(linea + (view.isEnabled() ? " enabled" : " disabled"));
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                // Each level down adds two spaces of indentation.
                print(((ViewGroup) view).getChildAt(k), sangria + "  ");
            }
        }
    }
}
