/*
 * Results screen that receives a plate in the txtPatente extra, shows a blocking progress dialog
 * and, about two seconds later, calls NegoWebServices.buscarMultas with that plate. When a
 * returned entry has a true status, a WebView loads the results page for the plate and the dialog
 * is dismissed once the page finishes. A false status, a page load error, a lost connection or any
 * exception sends the user back to MainActivity with an alert text in txtMensaje. A five-second
 * CountDownTimer drives both the delayed query and a once-per-second connectivity check, and
 * onDestroy cancels it.
 */
package app.details.multaschile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.List;

import app.details.multaschile.BLL.NegoWebServices;
import app.details.multaschile.DTO.Vehiculos;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class resultadoMulta extends AppCompatActivity {


    /**
     * Created and shown in onCreate and dismissed from the WebViewClient's onPageFinished, so it
     * stays up through both the query and the page load.
     */
    private ProgressDialog dialog;
    private WebView myWebView;
    private InterstitialAd interstitialAd;
    private AdView mAdView;
    /**
     * Kept as a field so onDestroy can cancel it.
     */
    private CountDownTimer timer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado_multa);
        Intent intent = getIntent();

        String Patente =intent.getStringExtra("txtPatente");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.navigation_icon);
        getSupportActionBar().setTitle("Resultados");
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The plate is trimmed and uppercased only for display; mostrarResultados receives the
        // value as it arrived in the extra.
        dialog.setMessage("Consultando Patente "+  Patente.trim().toUpperCase() + "...");
        dialog.setTitle("Espere");
        dialog.show();

        // Ticks every 1000 ms over 5000 ms; ticks other than the query tick only re-check
        // connectivity, and onFinish does nothing.
        timer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {


                // Losing connectivity on any tick returns to MainActivity with a message and
                // cancels the remaining ticks.
                if(!isOnlineNet(resultadoMulta.this)){

                    Intent intent= new Intent(resultadoMulta.this, MainActivity.class);
                    intent.putExtra("txtMensaje","No hay conexión a Internet");
                    startActivity(intent);
                    cancel();
                    return;

                }
                // The query is started on the tick with three seconds remaining
                if(millisUntilFinished/1000==3) {
                    mostrarResultados(Patente);
                }

            }

            public void onFinish() {

            }
        }.start();


    }

    /**
     * Wraps the plate in a Vehiculos parameter, calls buscarMultas and acts on every returned
     * entry: a true status loads the web page, and a false one returns to MainActivity with a
     * no-fines message. An empty list runs neither branch, so nothing here dismisses the progress
     * dialog.
     */
    public void mostrarResultados(String patente){

        try {

            NegoWebServices rnServices = new NegoWebServices();

            List<Vehiculos> lMultas;

            Vehiculos Param=new Vehiculos();
            Param.setPatente(patente);

            lMultas= rnServices.buscarMultas(Param);

            for (Vehiculos multas : lMultas) {


                if( multas.isStatus()) {

                    myWebView = findViewById(R.id.myWebView);
                    WebSettings webSettings = myWebView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAppCacheEnabled(true);


                    myWebView.setWebViewClient(new WebViewClient() {

                        // Older error callback: any load error returns to MainActivity with a
                        // retry message.
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                            Intent intent= new Intent(resultadoMulta.this, MainActivity.class);
                            intent.putExtra("txtMensaje","Ocurrió un error en la consulta, por favor inténtelo nuevamente");
                            startActivity(intent);
                        }

                        // The request-based overload, called on newer platform versions, forwards
                        // its error code, description and URL to the older one so both paths share
                        // one handling.
                        @Override
                        public void onReceivedError(WebView myWebView, WebResourceRequest request,
                                                    WebResourceError error) {

                            onReceivedError(myWebView, error.getErrorCode(), error.getDescription().toString(),
                                    request.getUrl().toString());


                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            // Only a finished page load dismisses the dialog.
                            dialog.dismiss();
                        }


                    });

                    // The plate is trimmed and encoded before being appended to the query string.
                    String url = "https://multas.example/ws-multas/view/?patente="+URLEncoder.encode(patente.trim(), "UTF-8");

                    myWebView.loadUrl(url);



                } else {
                    Intent intent= new Intent(this, MainActivity.class);
                    intent.putExtra("txtMensaje","No hay multas registradas para esta patente");
                    startActivity(intent);
                }
            }

        }catch (Exception e){
            e.printStackTrace();

            Intent intent= new Intent(this, MainActivity.class);
            intent.putExtra("txtMensaje","Ocurrio un error inesperado, por favor inténtelo más tarde");
            startActivity(intent);

        }

    }

    /**
     * Same check as MainActivity.isOnlineNet: true when any listed network is CONNECTED, false for
     * an empty list.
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

    @Override
    protected void onDestroy() {
        // The timer would otherwise go on querying and navigating from a closed screen.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * MainActivity finished itself when it opened this screen, so after the default back handling
     * a fresh search screen is started.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent  intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

}
