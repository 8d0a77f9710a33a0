/*
 * Gives the services tests one running BackendStandIn, the Robolectric application and a blocking
 * send. send queues a real Volley request through VolleyConnector. awaitCondition then idles the
 * main looper until Reply records a response or an error, or until 15 seconds pass. token and
 * login chain these calls, so a test can take a token or log in before its own request.
 */
package com.jalnono.eccore.services;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.jalnono.backend.BackendStandIn;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Services tests send the app's real requests to the backend stand-in and wait on the main looper
 * for the listener.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    /**
     * Static, so a single backend serves every subclass and test in the JVM, and the data it holds
     * carries over between tests.
     */
    protected static BackendStandIn backend;
    protected Context context;

    @BeforeClass
    public static void startBackend() {
        // BeforeClass runs once per subclass, and the null check keeps the first instance.
        if (backend == null) {
            backend = BackendStandIn.start();
        }
        // The backend's base URL is published under eventapp.backend before any request is built.
        System.setProperty("eventapp.backend", backend.getBaseUrl());
    }

    @Before
    public void setUpContext() {
        context = RuntimeEnvironment.getApplication();
    }

    /** What a listener was told. */
    public static class Reply implements VolleyResponseListener, VolleyResponseListenerLike {
        public Object response;
        /**
         * -1 marks that onResponse has not run yet.
         */
        public int code = -1;
        public String itemId;
        public String error;
        public boolean done;

        @Override
        public void onResponse(Object response, int requestType) {
            this.response = response;
            code = requestType;
            done = true;
        }

        @Override
        public void onResponse(Object response, int requestType, String itemId) {
            this.itemId = itemId;
            // Delegates so both overloads set response, code and done.
            onResponse(response, requestType);
        }

        @Override
        public void onError(String message) {
            error = message;
            done = true;
        }
    }

    /** Runs the main looper until the reply arrives. */
    protected static Reply await(final Reply reply) {
        awaitCondition(() -> reply.done);
        return reply;
    }

    /** Runs the main looper until the condition holds. */
    protected static void awaitCondition(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the tasks queued on the main looper, so callbacks posted there reach the
            // Reply. The short sleep gives background work time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails with this message when the 15-second deadline passed without the condition
        // holding.
        assertTrue("no reply from the backend", condition.getAsBoolean());
    }

    protected Reply send(Request<?> request, Reply reply) {
        // Some builders can return null, as the cached ones do after a successful refresh, and a
        // null request fails here.
        assertNotNull(request);
        VolleyConnector.getInstance(context).addToRequestQueue(request);
        return await(reply);
    }

    protected void token() {
        Reply reply = new Reply();
        // The token reply is not checked here.
        send(TokenService.getPostRequest(context, reply), reply);
    }

    /** Takes a token and logs in for the event. */
    protected User login(String email, String password, String eventId) {
        token();
        Reply reply = new Reply();
        send(UserService.getRequest(context, reply, email, password, eventId, "177"), reply);
        // Returns whatever ORMUser stored, which is null if the login was refused.
        return ORMUser.getInstance(context).getUser();
    }
}
