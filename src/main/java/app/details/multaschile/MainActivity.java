/*
 * Search screen where the user types a vehicle plate and opens the results screen for it. The
 * search button stays disabled until the field holds five characters. A click checks connectivity
 * and shows the preloaded interstitial ad if it is ready; the search then runs from the ad's close
 * callback, or at once when no ad is loaded. cargarResultado hands the plate to resultadoMulta and
 * finishes this screen, and other screens come back here with an optional alert text in the
 * txtMensaje extra, which showMensaje displays. With no connection the screen restarts itself with
 * a toast instead of searching.
 */
package app.details.multaschile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and not reloaded here; a click shows it only when isLoaded reports
     * true, otherwise the search goes ahead without it.
     */
    private InterstitialAd interstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.navigation_icon);
        getSupportActionBar().setTitle("Multas CL");

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        final Button btnBuscar=findViewById(R.id.btnBuscar);

        final EditText txtPatente=findViewById(R.id.txtPatente);
        // Removing the movement method and refusing every selection action mode keeps the field
        // from offering its text selection menu, so copy and paste through that menu are
        // unavailable.
        txtPatente.setMovementMethod(null);
        txtPatente.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // Returning false here stops the action mode before it appears.
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        AdRequest ad = new AdRequest.Builder().build();
        interstitialAd.loadAd(ad);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {

                // The search resumes only after the ad is dismissed, and it reads the field again
                // at that moment rather than using the text from click time.
                if(isOnlineNet(MainActivity.this)){

                    cargarResultado(txtPatente.getText().toString());
                }else{
                    // Offline, the screen restarts itself and finishes the old instance, so the
                    // user lands on a fresh search screen with the toast.
                    Intent siguiente= new Intent(MainActivity.this, MainActivity.class);
                    startActivity(siguiente);
                    finish();
                    Toast.makeText(getApplicationContext(), "NO HAY CONEXIÓN A INTERNET",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onAdOpened() {

            }

        });

        txtPatente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String patente=txtPatente.getText().toString().trim();
                // Counts the raw text, spaces included: "AB12" leaves the button disabled, while
                // "AB123" or "AB12 " enables it.
                if (txtPatente.length()<5){
                    btnBuscar.setEnabled(false);
                }else {
                    btnBuscar.setEnabled(true);
                }

            }
        });




        Intent intent = getIntent();

        // Null when the screen was started without the extra, as at app launch or after the
        // offline restart; showMensaje then shows nothing.
        String Mensaje =intent.getStringExtra("txtMensaje");

        showMensaje(Mensaje);

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String patente=txtPatente.getText().toString();

                if(isOnlineNet(MainActivity.this)){

                    if(interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }else{

                        cargarResultado(patente);
                    }

                }else{


                    Toast.makeText(getApplicationContext(), "NO HAY CONEXIÓN A INTERNET",
                            Toast.LENGTH_SHORT).show();

                    Intent siguiente= new Intent(MainActivity.this, MainActivity.class);
                    startActivity(siguiente);
                    finish();
                }

            }
        });

    }


    /**
     * Shows a non-cancelable alert only for a non-empty message. An empty string skips it, and a
     * null one throws inside the try and is swallowed by the empty catch, so no dialog appears
     * then either.
     */
    public void showMensaje(String mensaje) {

        try{
            if(mensaje.length()>0){



                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setCancelable(false);
                dialog.setMessage(mensaje);
                dialog.setTitle("Alerta");
                dialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


                AlertDialog alert = dialog.create();
                alert.show();


            }

        }catch (Exception e){

        }


    }

    /**
     * Hides the keyboard using the focused view's window token. Then, only if still online, it
     * starts the results screen with the plate in the txtPatente extra; when offline it returns
     * without navigating.
     */
    public void cargarResultado(String patente){


        EditText txtPatente=findViewById(R.id.txtPatente);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        if(isOnlineNet(this)){

            Intent  secondActivity = new Intent(this,resultadoMulta.class);

            // The flag and the zero overridePendingTransition both suppress the transition
            // animation between the two screens.
            secondActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            secondActivity.putExtra("txtPatente", patente);

            overridePendingTransition(0, 0);
            startActivity(secondActivity);
            // Finishing removes the search screen from the back stack; resultadoMulta's back
            // handler starts a new one instead.
            finish();

        }

    }

    /**
     * Returns true if any network the system lists is in the CONNECTED state; the loop keeps going
     * after the first match, and an empty list yields false.
     */
    public Boolean isOnlineNet(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean response = false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        for (int k = 0; k < info.length; k++) {
            if (info[k].getState() == NetworkInfo.State.CONNECTED) {
                response = true;
            }
        }
        return response ;
    }

    /**
     * After the default back handling, the whole task is also sent to the background.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        this.moveTaskToBack(true);
    }

}
