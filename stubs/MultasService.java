// Stand-in for the fines web service, which can't be had here. It answers
// /ws-multas/consulta/?patente=X with [{"patente":"X","status":S}], S true when X, without regard to
// case or surrounding spaces, is a line of stubs/patentes.txt (the plates with fines).
// Run from the project's root: java stubs/MultasService.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class MultasService {

    public static void main(String[] args) throws Exception {
        List<String> conMultas = Files.readAllLines(Path.of("stubs", "patentes.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/ws-multas/consulta/", (HttpExchange ex) -> {
            String query = ex.getRequestURI().getRawQuery();
            String patente = query == null || !query.startsWith("patente=") ? ""
                    : URLDecoder.decode(query.substring(8), StandardCharsets.UTF_8).trim();
            boolean status = conMultas.stream().anyMatch(p -> p.trim().equalsIgnoreCase(patente));
            byte[] body = ("[{\"patente\":\"" + patente.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"status\":" + status + "}]").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.out.println("Fines service stand-in on http://127.0.0.1:" + args[0] + "/ws-multas/");
    }
}
