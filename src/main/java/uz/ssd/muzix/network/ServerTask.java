/*
 * Sends one HTTP request on a background thread and reports the outcome to a listener on the main
 * thread. doInBackground uses only the first ServerRequest. It attaches a cookie chosen by the
 * action code, sends the JSON as a POST body when one is given, and reads the reply. It leaves a
 * message and an error code in fields and returns 0, 1 or -1. onPostExecute then disconnects and
 * passes those fields, with the action, in an Intent to onResponse, onServerError or
 * onRequestFailed.
 */
package uz.ssd.muzix.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import uz.ssd.muzix.callback.ServiceListener;
import uz.ssd.muzix.util.AppState;
import uz.ssd.muzix.util.MuzixUtils;

public class ServerTask extends AsyncTask<ServerRequest, Void, Integer> {

    /**
     * Kept as a field so onPostExecute can disconnect it after the background work; it stays null
     * if the failure comes before openConnection.
     */
    private HttpURLConnection connection = null;

    private ServiceListener listener;
    /**
     * Chooses the cookie source and whether a body is sent, and is put into every Intent the
     * listener receives.
     */
    public final int action;

    /**
     * Written on the background thread and read in onPostExecute; errorCode stays 0 unless a path
     * sets it.
     */
    private String resultMessage;
    private int errorCode = 0;

    public ServerTask(int action, ServiceListener listener) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(final ServerRequest... requests) {

        try {

            // Built only for the debug log below, never sent.
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("url", requests[0].getUrl());
            jsonRequest.put("action", action);

            // Only requests[0] is read; calling execute with no request throws here and ends in
            // the outer catch.
            URL url = new URL(requests[0].getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            // Only a request that writes a body asks for output: on Android that turns it into a POST.
            connection.setDoOutput(requests[0].getJson() != null && action != 37);

            int httpResponseCode;
            String stringResult;

            // Action 37 takes its cookie from the body's "cookie" key and continues without one if
            // that read throws. Actions 0, 1 and 6 send no cookie. Action 3 uses the saved
            // preference, and any other action uses the logged-in user's cookie.
            if (action == 37) {
                try {
                    connection.setRequestProperty("Cookie", requests[0].getJson().getString("cookie"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action != 0 &&
                    action != 1 &&
                    action != 6) {

                if (action == 3) {
                    // For action 3 the listener must be a Context, or the cast throws into the
                    // outer catch.
                    String requestCookie = MuzixUtils.getPref((Context) listener, "cookie");
                    // Returns before connecting, so onServerError gets error_code -100 with this
                    // key as error_message.
                    if (requestCookie.isEmpty()) {
                        errorCode = -100;
                        resultMessage = "cookie_no_update_profile";
                        return 1;
                    } else {
                        connection.setRequestProperty("Cookie", requestCookie);
                    }
                } else {
                    if (AppState.user == null || AppState.user.getCookie() == null) {
                        errorCode = -100;
                        resultMessage = "cookie_dead";
                        return 1;
                    } else {
                        connection.setRequestProperty("Cookie", AppState.user.getCookie());
                    }
                }
            }

            // Matches the setDoOutput condition, so action 37 stays a GET even when it carries
            // JSON.
            if (requests[0].getJson() != null && action != 37) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoInput(true);
            }

            connection.connect();

            // The body must be written after connect and before getResponseCode, because reading
            // the response ends the request.
            if (requests[0].getJson() != null && action != 37) {
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(requests[0].getJson().toString());
                writer.flush();
                writer.close();
                os.close();
                jsonRequest.put("jsonObject", requests[0].getJson());
            }

            Log.d("MUZIX", "***************SEND TO SERVER***********");
            Log.d("MUZIX", jsonRequest.toString());
            Log.d("MUZIX", "****************************************");

            // Повторная попытка получить код ответа при IOException
            try {
                httpResponseCode = connection.getResponseCode();
            } catch (IOException ignored) {
                // A second IOException here is not caught locally and goes to the outer catch.
                httpResponseCode = connection.getResponseCode();
            }

            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
                stringResult = sb.toString();
                resultMessage = stringResult;
                Log.d("MUZIX", "************SERVER RESULT SUCCESS*******");
                Log.d("MUZIX", "ACTION " + action + " " + stringResult);
                Log.d("MUZIX", "****************************************");

                // A 200 body must be a JSON object with an integer error_code. For example,
                // {"error_code":0} returns 0 and the raw text becomes response_data, while
                // {"error_code":5} returns 1 with error_code 5 and the raw text as error_message.
                // A body that is not JSON, or lacks the key, throws and goes to the outer catch.
                JSONObject jsonResponse = new JSONObject(stringResult);
                errorCode = jsonResponse.getInt("error_code");
                if (errorCode == 0) {
                    return 0;
                } else {
                    return 1;
                }

            } else {
                // A status sent with no body has no error stream, and reads as an empty one.
                BufferedReader br = connection.getErrorStream() == null ? null : new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String output;
                while (br != null && (output = br.readLine()) != null) {
                    sb.append(output);
                }

                // The HTTP status becomes the error code, so a 404 gives error_code 404 with an
                // empty message; the error body is only logged.
                errorCode = httpResponseCode;
                resultMessage = "";

                Log.d("MUZIX", "************SERVER RESULT FAILED*******");
                Log.d("MUZIX", "httpResponseCode = " + httpResponseCode + " : " + sb.toString());
                Log.d("MUZIX", "****************************************");

                return 1;
            }

        } catch (Exception e) {
            // For action 30 any exception counts as success, and response_data is null.
            if (action == 30) {
                resultMessage = null;
                return 0;
            } else {
                errorCode = -200;
                resultMessage = "Произошла непредвиденная ошибка. Рекомендуется перезапустить приложение.";
                e.printStackTrace();
                return -1;
            }
        }
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        super.onPostExecute(returnCode);
        // Also runs after the early cookie returns, which happen after openConnection, so those
        // connections are released too.
        if (connection != null) {
            connection.disconnect();
        }
        if (listener != null) {
            Intent intent = new Intent();

            // Maps 0 to response_data, 1 to error_code plus error_message, and -1 to error_code
            // alone; doInBackground returns no other value.
            if (returnCode == 0) {

                intent.putExtra("action", action);
                intent.putExtra("response_data", resultMessage);
                listener.onResponse(intent);

            } else if (returnCode == 1) {

                intent.putExtra("action", action);
                intent.putExtra("error_code", errorCode);
                intent.putExtra("error_message", resultMessage);
                listener.onServerError(intent);

            } else if (returnCode == -1) {

                intent.putExtra("action", action);
                intent.putExtra("error_code", errorCode);
                listener.onRequestFailed(intent);

            }


        }
    }

}
