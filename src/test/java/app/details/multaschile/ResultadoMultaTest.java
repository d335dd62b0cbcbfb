/*
 * Tests resultadoMulta and NegoWebServices against one in-process HTTP server on a free local
 * port. The server is shared by every test in the class. Each test sets the status code and body
 * it wants, and the handler records the raw query it received. The main looper's clock is moved by
 * hand, so the lookup, the WebView load and the return to MainActivity happen at predictable
 * points.
 */
package app.details.multaschile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import app.details.multaschile.BLL.NegoWebServices;
import app.details.multaschile.DTO.Vehiculos;

/** resultadoMulta and the fines lookup, against a fines service on 127.0.0.1 that answers what a test sets. */
@RunWith(RobolectricTestRunner.class)
public class ResultadoMultaTest {

    private static HttpServer server;
    /**
     * These three fields are volatile because the handler reads and writes them on the server's
     * threads while the test thread reads them.
     */
    private static volatile int codigo;
    private static volatile String respuesta;
    /**
     * Holds the query still URL-encoded, so tests can check the encoding, such as "AB+CD1".
     */
    private static volatile String consulta;

    @BeforeClass
    public static void iniciarServicio() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Matches every path under this prefix. It answers with whatever respuesta was last set,
        // which carries over from earlier tests.
        server.createContext("/ws-multas/consulta/", ex -> {
            consulta = ex.getRequestURI().getRawQuery();
            byte[] body = respuesta.getBytes(StandardCharsets.UTF_8);
            // The length comes from the encoded bytes, so non-ASCII text is counted correctly.
            ex.sendResponseHeaders(codigo, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void detenerServicio() {
        // A delay of 0 stops the server without waiting for exchanges still open.
        server.stop(0);
    }

    @Before
    public void apuntarAlServicio() {
        // Both values are reset before every test, because one test points multas.url at a closed
        // port and another sets the code to 500.
        System.setProperty("multas.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ws-multas/");
        codigo = 200;
    }

    private resultadoMulta abrir(String patente) {
        return Robolectric.buildActivity(resultadoMulta.class, new Intent().putExtra("txtPatente", patente)).setup().get();
    }

    /** Advances the clock past the timer's tick with 3 seconds left. */
    private void esperarConsulta() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The message of the MainActivity that the screen started. */
    private String mensaje() {
        // Fails with a NullPointerException if the screen started nothing.
        Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        return siguiente.getStringExtra("txtMensaje");
    }

    @Test
    public void plateWithFinesLoadsThePageAndTheDialogGoesWhenItFinishes() {
        respuesta = "[{\"patente\":\"ABCD12\",\"status\":true}]";
        // The dialog shows the plate trimmed and upper-cased as ABCD12, but the query is sent as
        // abcd12, trimmed and not upper-cased.
        resultadoMulta activity = abrir(" abcd12 ");

        assertEquals("Resultados", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals("Espere", shadowOf(dialog).getTitle());
        assertEquals("Consultando Patente ABCD12...", shadowOf((ProgressDialog) dialog).getMessage());

        esperarConsulta();

        assertEquals("patente=abcd12", consulta);
        WebView myWebView = activity.findViewById(R.id.myWebView);
        // The page address does not follow multas.url. It stays on the default host even while the
        // lookup goes to the local server.
        String url = "https://multas.example/ws-multas/view/?patente=abcd12";
        assertEquals(url, shadowOf(myWebView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        // Robolectric's WebView loads nothing, so the test calls onPageFinished itself. The
        // progress dialog stays up until that call.
        shadowOf(myWebView).getWebViewClient().onPageFinished(myWebView, url);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void plateWithoutFinesGoesBackWithItsMessage() {
        respuesta = "[{\"patente\":\"ZZZZ99\",\"status\":false}]";
        abrir("ZZZZ99");
        esperarConsulta();

        assertEquals("No hay multas registradas para esta patente", mensaje());
    }

    @Test
    public void serviceNotAnsweringGoesBackWithTheUnexpectedError() throws Exception {
        int cerrado;
        // Binds a free port and closes it at once, so nothing listens there and the lookup's
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            cerrado = socket.getLocalPort();
        }
        System.setProperty("multas.url", "http://127.0.0.1:" + cerrado + "/ws-multas/");
        abrir("ABCD12");
        esperarConsulta();

        assertEquals("Ocurrio un error inesperado, por favor inténtelo más tarde", mensaje());
    }

    @Test
    public void pageErrorGoesBackOnceWithTheQueryError() {
        respuesta = "[{\"patente\":\"ABCD12\",\"status\":true}]";
        resultadoMulta activity = abrir("ABCD12");
        esperarConsulta();
        WebView myWebView = activity.findViewById(R.id.myWebView);
        WebViewClient client = shadowOf(myWebView).getWebViewClient();
        // Every method of this request answers the Uri of the last loaded page, so getUrl()
        // matches the page that failed.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(shadowOf(myWebView).getLastLoadedUrl()));
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                // ERROR_HOST_LOOKUP is the code Android reports when the host name cannot be
                // resolved.
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };

        client.onReceivedError(myWebView, request, error);

        assertEquals("Ocurrió un error en la consulta, por favor inténtelo nuevamente", mensaje());
        // A second started activity would show that the error sent the user back more than once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void networkLostWhileWaitingGoesBackWithNoConnection() {
        resultadoMulta activity = abrir("ABCD12");
        MainActivityTest.sinRed(activity);
        // Only 1 second passes, less than esperarConsulta waits, so the test reaches the
        // no-connection path before the lookup's tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("No hay conexión a Internet", mensaje());
    }

    @Test
    public void backStartsMainActivity() {
        abrir("ABCD12").onBackPressed();

        // Going back starts MainActivity without a txtMensaje extra, so no alert follows.
        assertNull(mensaje());
    }

    @Test
    public void buscarMultasAsksForTheTrimmedPlateAndReadsEachVehicle() throws Exception {
        respuesta = "[{\"patente\":\"AB CD1\",\"status\":true},{\"patente\":\"XY1234\",\"status\":false}]";
        Vehiculos param = new Vehiculos();
        param.setPatente(" AB CD1 ");

        List<Vehiculos> lMultas = new NegoWebServices().buscarMultas(param);

        // The plate " AB CD1 " is trimmed to "AB CD1", and the space is then encoded as "+".
        assertEquals("patente=AB+CD1", consulta);
        assertEquals(2, lMultas.size());
        // Each element becomes its own Vehiculos, in array order, with the plate exactly as the
        // service wrote it.
        assertEquals("AB CD1", lMultas.get(0).getPatente());
        assertTrue(lMultas.get(0).isStatus());
        assertEquals("XY1234", lMultas.get(1).getPatente());
        assertFalse(lMultas.get(1).isStatus());
    }

    @Test
    public void buscarMultasThrowsOnAnHttpError() {
        Vehiculos param = new Vehiculos();
        param.setPatente("ABCD12");
        // The 500 status makes the call throw before the body, "[]", is read.
        codigo = 500;
        respuesta = "[]";

        // Any exception type passes this check.
        assertThrows(Exception.class, () -> new NegoWebServices().buscarMultas(param));
    }
}
