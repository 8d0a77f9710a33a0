/*
 * Builds the form-encoded POST that gets an OAuth2 access token using the client_credentials
 * grant. Volley asks for the headers and parameters when it sends the request. getParams then
 * makes a new random string of 43 to 128 characters, saves it in Preferences under "aut", and
 * sends its SHA-256 digest in hex as "signature" together with the client fields. The parsed Token
 * is saved through ORMToken before the listener receives it with code 17.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMToken;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Token;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.eccore.utilities.Xeger;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class TokenService {

    public TokenService() {
    }

    public static StringRequest getPostRequest(final Context mContext, final VolleyResponseListener responseListener){

        DatabaseHandler db=new DatabaseHandler(mContext);
        String url="https://events.example/api/v1/oauth2/get_token/";
        DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    // String.valueOf turns a null response into the text "null"; Gson then gives a
                    // null Token, which is passed on.
                    Token token = new Gson().fromJson(String.valueOf(response), Token.class);

                    Utils.printMessage("TOKEN accesstoken received");

                    ORMToken.getInstance(mContext).insertToken(token);

                    responseListener.onResponse(token, 17);


                } catch (Exception e) {
                    Utils.printMessage(e.toString());
                    responseListener.onError(e.toString());

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(responseListener!=null)
                    responseListener.onError(error.toString());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<String,String>();
                try {

                    // Every call to getParams draws a new string and overwrites the one stored
                    // under "aut", so the saved value always belongs to the latest signature.
                    Xeger generator = new Xeger("[A-Za-z0-9_.~]{43,128}");
                    String result = generator.generate();


                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    // getBytes uses the platform default charset, but every character the pattern
                    // allows is ASCII, so the digested bytes are one per character.
                    md.update(result.getBytes());

                    // The 32-byte SHA-256 digest becomes the "signature" parameter as a hex
                    // string.
                    String output = Utils.bytesToHexString(md.digest());
                    Preferences.put("aut",result, mContext);
                    params.put("grant_type", "client_credentials");
                    // client_id and client_secret come from Utils.dc at send time.
                    params.put("client_id",Utils.dc("Gaxa1s0wJZSLTyNFyjGBiA=="));
                    params.put("client_secret",Utils.dc("NdUqBmnt3YmeoyH9lkHlwT=="));
                    params.put("signature",output);
                } catch (Exception e) {
                    // If any step throws, the error is logged and the map is returned as it
                    // stands; a failure before the first put leaves it empty.
                    Utils.printMessage(e.getMessage());
                }
                return params;
            }
        };
        return postRequest;
    }
}
