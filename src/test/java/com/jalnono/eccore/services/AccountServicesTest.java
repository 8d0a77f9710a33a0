/*
 * Sends the requests built by TokenService, ClientService and UserService through the base class
 * and checks both the listener reply and local storage. A stored token is what lets the later
 * requests through: without it the client configuration request errors and the app stays unset.
 * Login stores the user only for the right password. The profile test edits the long bio, logs in
 * again and then restores the old bio.
 */
package com.jalnono.eccore.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMToken;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.model.Client;
import com.jalnono.eccore.model.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Token, client configuration, login, user info and profile edits against the stand-in. */
public class AccountServicesTest extends BackendTestBase {

    @Test
    public void tokenIsStoredAndSignsTheClientConfiguration() {
        Reply reply = new Reply();
        send(TokenService.getPostRequest(context, reply), reply);
        assertEquals(17, reply.code);
        // isToken confirms the token was persisted, which the configuration request below needs.
        assertTrue(ORMToken.getInstance(context).isToken());

        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        Reply config = new Reply();
        send(ClientService.getNewRequest(prefs, context, config), config);
        assertEquals(4, config.code);
        assertTrue(config.response instanceof Client);
        // The configuration response sets both flags in the preferences file named "".
        assertTrue(prefs.getBoolean("ismultievent", false));
        assertTrue(prefs.getBoolean("hasCategories", false));
        // A single response stores configuration for both event 1 and event 2.
        assertNotNull(ORMConfig.getInstance(context).getConfigFromEvent("1"));
        assertNotNull(ORMConfig.getInstance(context).getConfigFromEvent("2"));
    }

    @Test
    public void requestWithoutTokenIsRefused() {
        Reply config = new Reply();
        // Robolectric starts each test with a new application, so no token is stored and the
        // backend refuses this request.
        send(ClientService.getNewRequest(context.getSharedPreferences("", Context.MODE_PRIVATE), context, config), config);
        assertNotNull(config.error);
        assertFalse(ORMConfig.getInstance(context).isAppSetUp());
    }

    @Test
    public void loginStoresTheUserAndAWrongPasswordIsRefused() {
        token();
        Reply wrong = new Reply();
        send(UserService.getRequest(context, wrong, "ana@example.com", "nope", "1", "177"), wrong);
        // The error text is the app's own error_on_login string, and no user is stored.
        assertEquals(context.getString(com.jalnono.eccore.R.string.error_on_login), wrong.error);
        assertNull(ORMUser.getInstance(context).getUser());

        Reply right = new Reply();
        send(UserService.getRequest(context, right, "ana@example.com", "ana123", "1", "177"), right);
        assertEquals(18, right.code);
        User user = ORMUser.getInstance(context).getUser();
        assertEquals("1001", user.getId());
        assertFalse(user.getUser_token().isEmpty());
    }

    @Test
    public void aBioThatMentionsStatusStillLogsIn() {
        // The bio contains the word status, and the test checks that it breaks neither the update
        // nor the login that reads it back.
        User ana = login("ana@example.com", "ana123", "1");
        Reply update = new Reply();
        send(UserService.getPutUpdateUserRequest(context, update, null, null, null, null, null, null, "Ask me for a status update",
                null, null, null, null, null, null, null, ana.getId(), null), update);
        try {
            assertEquals(18, update.code);
            Reply again = new Reply();
            send(UserService.getRequest(context, again, "ana@example.com", "ana123", "1", "177"), again);
            assertNull(again.error);
            assertEquals("Ask me for a status update", ((User) again.response).getLong_bio());
        } finally {
            // The backend lives for the whole JVM, so the old bio is put back even when an
            // assertion fails.
            Reply back = new Reply();
            send(UserService.getPutUpdateUserRequest(context, back, null, null, null, null, null, null, ana.getLong_bio(),
                    null, null, null, null, null, null, null, ana.getId(), null), back);
        }
    }
}
