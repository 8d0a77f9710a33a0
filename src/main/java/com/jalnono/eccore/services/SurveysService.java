/*
 * Finds out whether an event has session, speaker and post-event surveys, records those flags
 * through ORMConfig, and builds the web view addresses for single surveys.
 * getCachedEventHasSurveys runs getEventHasSurveys only when ORMCache's "C_SURVEYS" check says a
 * refresh is due. getEventHasSurveys then queues three requests on the VolleyConnector queue, one
 * for each survey kind. The session and speaker checks share one builder chosen by a boolean, and
 * each success reports its flag separately, so a listener can be called more than once per
 * refresh. The address builders read the stored user and append its token and id as query
 * parameters.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Survey;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SurveysService extends BaseService {
    public SurveysService() {
    }


    public static void getCachedEventHasSurveys(Context context, VolleyResponseListener responseListener, String mEventId) {

        long originalTime = System.currentTimeMillis() ;
        // The refresh time is written right after the three requests are queued, before any answer
        // arrives, so it is saved whether or not they succeed.
        if(ORMCache.getInstance(context).doRefreshTable("C_SURVEYS", mEventId))
        {
            getEventHasSurveys(context, responseListener, mEventId);
            ORMCache.getInstance(context).inserTimestampActual("C_SURVEYS", mEventId);
        }
   }

    public static void getEventHasSurveys(Context context, VolleyResponseListener responseListener, String mEventId) {
        // An empty event id queues nothing and calls no listener.
        if(!mEventId.equals("")){


            // true asks for session surveys and false for speaker surveys; these two and the
            // post-event check run on the queue independently, with no order between their
            // answers.
            VolleyConnector.getInstance(context).getRequestQueue().add(getEventSessionSurveysRequest(context, responseListener, mEventId, true));
            VolleyConnector.getInstance(context).getRequestQueue().add(getEventSessionSurveysRequest(context, responseListener, mEventId, false));

            VolleyConnector.getInstance(context).getRequestQueue().add(gethasPostEventSurveysRequest(context, responseListener, mEventId));
        }
    }

    /**
     * Builds the session survey web view address, adds user_token and user_id query parameters
     * from the stored user, and passes the address to the listener with code 24. It returns null,
     * so nothing is sent and the result must not be added to a request queue.
     */
    public static CustomStringRequestContext getEventSessionSurveysRequest(final Context context, final VolleyResponseListener responseListener, final String mEventId, final String mSessionId, final String mSurveyId){

        User user=ORMUser.getInstance(context).getUser();
        DatabaseHandler db=new DatabaseHandler(context);
        String url= (String.format("https://events.example/api/v1/events/%s/sessions/%s/webview_session_survey/%s",mEventId,mSessionId,mSurveyId));
        HashMap<String,String> params=new HashMap<String,String>();


        String urlFinal=(String.format("https://events.example/api/v1/events/%s/sessions/%s/webview_session_survey/%s",mEventId,mSessionId,mSurveyId))+"?user_token="+user.getUser_token();
        urlFinal+="&user_id="+user.getId();
        responseListener.onResponse(urlFinal, 24);

        return null;



    }

    /**
     * An overload of the same name with a different job: it checks whether the event has session
     * or speaker surveys, chosen by fromSession, and returns a request that the caller must queue.
     */
    public static CustomStringRequestContext getEventSessionSurveysRequest(final Context context, final VolleyResponseListener responseListener, final String mEventId, final boolean fromSession){

         DatabaseHandler db=new DatabaseHandler(context);
        String url= "";
        // When fromSession is true the have_sessions_surveys path is used, and when it is false
        // the have_speakers_surveys path is used; the %s is then filled with the event id.
        if(fromSession)
            url="https://events.example/api/v1/events/%s/have_sessions_surveys";
        else
            url="https://events.example/api/v1/events/%s/have_speakers_surveys";

        url= (String.format(url,mEventId));

        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Gson gson = new Gson();
                    Type type = new TypeToken<Survey>(){}.getType();
                    Survey serverResponse = gson.fromJson(response.toString(), type);
                    // fromSession tells updateSurveys which of the two flags to set, so session
                    // answers and speaker answers are stored apart.
                    ORMConfig.getInstance(context).updateSurveys(mEventId, serverResponse.getShowSurvey(), fromSession);

                    if(responseListener!=null){
                        // Both the session check and the speaker check report with code 6, so the
                        // listener cannot tell the two answers apart by code alone.
                        responseListener.onResponse(serverResponse.getShowSurvey(), 6);
                }
                } catch (Exception e) {

                    if(responseListener!=null)responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(responseListener!=null)responseListener.onError(error.toString());
            }
        });


        return request;
    }

    /**
     * The speaker version of the session web view builder: the address goes to the listener with
     * code 20 and null is returned, so nothing is queued.
     */
    public static CustomStringRequestContext getEventSpeakerSurveysRequest(Context context, VolleyResponseListener responseListener, String mEventId, String mSpeakerId, String mSurveyId){

        User user=ORMUser.getInstance(context).getUser();

        String urlFinal=(String.format("https://events.example/api/v1/events/%s/speakers/%s/webview_speaker_survey/%s",mEventId,mSpeakerId,mSurveyId))+"?user_token="+user.getUser_token();
        urlFinal+="&user_id="+user.getId();
        responseListener.onResponse(urlFinal, 20);
        return null;
    }

    /**
     * Unlike the two builders above, this one returns the post-event survey address directly
     * instead of calling a listener; the getLanguage result is appended after a final "&".
     */
    public static  String getPostEventSurveysWeb(Context context,String mEventId,String mSurveyId){
        User user=ORMUser.getInstance(context).getUser();

        String urlFinal=(String.format("https://events.example/api/v1/events/%s/webview_post_event_survey/%s",mEventId,mSurveyId))+"?user_token="+user.getUser_token();
        urlFinal+="&user_id="+user.getId();
        urlFinal+="&"+getLanguage(context,mEventId);

        return  urlFinal;
    }

    public static  CustomStringRequestContext gethasPostEventSurveysRequest(final Context context, final VolleyResponseListener responseListener, final String mEventId){

        User user=ORMUser.getInstance(context).getUser();

        String url= (String.format("https://events.example/api/v1/events/%s/have_post_event_survey",mEventId));
        HashMap<String,String> params=new HashMap<String,String>();
        // With no stored user, the request goes out without the user_id and user_token parameters.
        if(user!=null) {
            params.put("user_id", user.getId());
            params.put("user_token", user.getUser_token());
        }
        CustomStringRequestContext request = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Gson gson = new Gson();
                    Type type = new TypeToken<Survey>(){}.getType();
                    Survey serverResponse = gson.fromJson(response.toString(), type);
                    // On success only the stored post-event flag changes and the listener is not
                    // called; it hears from this request only on failure.
                    ORMConfig.getInstance(context).updatePostEventSurveys(mEventId, serverResponse.getShowSurvey());


                } catch (Exception e) {

                    if(responseListener!=null)responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(responseListener!=null)responseListener.onError(error.toString());
            }
        });

        request.setParams(params);
        return request;
    }
}
