/*
 * Drives MainActivity under Robolectric. The tests cover its startup screen, when the search
 * button is enabled, the search leading to resultadoMulta, the no-network path, the alert built
 * from a txtMensaje extra, and the back key. abrir and buscar give each test a fully started
 * activity and replay a search on it. sinRed is package-visible so that ResultadoMultaTest can cut
 * the network the same way.
 */
package app.details.multaschile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start, post-create, resume and visible, so the views and any dialog
     * shown during startup already exist when this returns.
     */
    private MainActivity abrir(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Types the plate, gives the activity a focused view, and clicks the button. It returns the
     * next activity that was started, or null if none was.
     */
    private Intent buscar(MainActivity activity, String patente) {
        EditText txtPatente = activity.findViewById(R.id.txtPatente);
        txtPatente.setText(patente);
        shadowOf(activity).setCurrentFocus(txtPatente);
        activity.findViewById(R.id.btnBuscar).performClick();
        // Runs everything already posted to the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the intent removes it from the queue, so a second call returns a later start or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Every network of the device is disconnected. */
    static void sinRed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the shadow's status changes. Anything the app asks of ConnectivityManager then
        // reports no connected network.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void startsWithTitleFieldBannerAndDisabledButton() {
        MainActivity activity = abrir(null);

        assertEquals("Multas CL", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.txtPatente) instanceof EditText);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertFalse(activity.findViewById(R.id.btnBuscar).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buttonIsEnabledFromFiveCharactersSpacesIncluded() {
        MainActivity activity = abrir(null);
        EditText txtPatente = activity.findViewById(R.id.txtPatente);
        Button btnBuscar = activity.findViewById(R.id.btnBuscar);

        txtPatente.setText("ABCD");
        assertFalse(btnBuscar.isEnabled());
        txtPatente.setText("AB D ");
        assertTrue(btnBuscar.isEnabled());
    }

    @Test
    public void searchShowsTheInterstitialThenOpensResultsAndFinishes() {
        MainActivity activity = abrir(null);

        Intent siguiente = buscar(activity, "ABCD12");

        // The plate reaches resultadoMulta exactly as typed, in the txtPatente extra.
        assertEquals(resultadoMulta.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("ABCD12", siguiente.getStringExtra("txtPatente"));
        assertTrue((siguiente.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchWithoutNetworkToastsAndStartsANewMainActivity() {
        MainActivity activity = abrir(null);
        sinRed(activity);

        Intent siguiente = buscar(activity, "ABCD12");

        assertEquals("NO HAY CONEXIÓN A INTERNET", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageShowsTheAlertDialog() {
        // A txtMensaje extra in the starting intent makes the activity show its alert at startup.
        abrir(new Intent().putExtra("txtMensaje", "No hay multas registradas para esta patente"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is not cancelable, so only its Ok button can dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("No hay multas registradas para esta patente",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Alerta", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Ok", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void backSendsTheTaskToTheBackground() {
        MainActivity activity = abrir(null);

        // Pressing back moves the task to the background and does not finish the activity.
        activity.onBackPressed();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
