package stubs;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for VAMP's mediation server (http://mediation.vamp.example/v1/mediation): answers with
 * the ad network entries that stubs/data/mediation.json lists for the request's placement_id, and
 * with no entries for a placement it does not list.
 */
public class MediationServerStub {
    private final JSONObject placements;

    public MediationServerStub(StubServer server) throws IOException {
        try {
            placements = new JSONObject(StubServer.readData("mediation.json"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.http().createContext("/v1/mediation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String placementId = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("placement_id");
                JSONArray entries = placements.optJSONArray(placementId);
                try {
                    JSONObject body = new JSONObject()
                            .put("type", "mediation")
                            .put("adnetworks", entries != null ? entries : new JSONArray());
                    StubServer.respond(exchange, 200, body.toString());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
    }
}
