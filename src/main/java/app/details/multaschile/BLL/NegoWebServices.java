/*
 * Looks up a plate at the fines web service with a blocking HTTP GET and turns the JSON array it
 * answers into a list of Vehiculos, one per element, each carrying that element's plate and
 * status. The work runs on the calling thread from connecting through to parsing. The connection
 * is always released, whether the call returns or throws.
 */
package app.details.multaschile.BLL;

import android.os.StrictMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.details.multaschile.DTO.Vehiculos;

/**
 * Asks the fines web service about a plate. Its address is the system property multas.url.
 */
public class NegoWebServices {

    /**
     * Requires a non-null plate, since it is trimmed before use. A refused connection, any status
     * other than 200, a body that is not a JSON array, or an element lacking "patente" or a
     * boolean "status" all end in an exception. An empty array gives an empty list.
     */
    public List<Vehiculos> buscarMultas(Vehiculos vehiculo) throws Exception {

        // The caller runs on the main thread, where a phone refuses network access otherwise.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        String base = System.getProperty("multas.url", "https://multas.example/ws-multas/");
        // The base must end with "/" for the path to join correctly. The plate is trimmed and then
        // form-encoded, so " AB CD1 " is sent as patente=AB+CD1.
        URL url = new URL(base + "consulta/?patente=" + URLEncoder.encode(vehiculo.getPatente().trim(), "UTF-8"));
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        try {
            // Even other 2xx codes count as failures here. The first getResponseCode() call is
            // also what opens the connection.
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conexion.getResponseCode());
            }
            ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
            InputStream in = conexion.getInputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read reports the end of the stream. The whole body
            // is held in memory before it is parsed.
            for (int n; (n = in.read(buffer)) > 0; ) {
                respuesta.write(buffer, 0, n);
            }

            List<Vehiculos> lVehiculos = new ArrayList<>();
            // The body is decoded as UTF-8 whatever charset the response declares.
            JSONArray json = new JSONArray(respuesta.toString("UTF-8"));
            for (int k = 0; k < json.length(); k++) {
                JSONObject item = json.getJSONObject(k);
                Vehiculos v = new Vehiculos();
                v.setPatente(item.getString("patente"));
                v.setStatus(item.getBoolean("status"));
                lVehiculos.add(v);
            }
            return lVehiculos;
        } finally {
            // Runs on both the return and the throw paths.
            conexion.disconnect();
        }
    }
}
