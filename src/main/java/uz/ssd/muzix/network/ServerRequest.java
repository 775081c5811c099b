/*
 * Immutable pair of a target URL and an optional JSON body, passed to ServerTask as one request.
 */
package uz.ssd.muzix.network;

import org.json.JSONObject;

/**
 * Класс-обертка для сервера запросов
 */
public class ServerRequest {

    private JSONObject json;
    private String url;

    public ServerRequest(String url, JSONObject json) {
        this.url = url;
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getUrl() {
        return url;
    }
}
