package com.jalnono.eccore.manager;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.interfaces.IChatLoggin;
import com.jalnono.eccore.model.User;

/**
 * The app's access to Firebase: its sign-in, which the feed and the chat need, and the root of
 * its database.
 */
public class FirebaseManager {

    private static FirebaseManager ourInstance = new FirebaseManager();

    private FirebaseManager() {
    }

    public static FirebaseManager getInstance() {
        return ourInstance;
    }

    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Signs in anonymously unless a Firebase session is already open.
     */
    public void SignAnonymouslyWithOutUser() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FirebaseAuth.getInstance().signInAnonymously();
        }
    }

    /**
     * Opens the Firebase session of a user who just logged in to the event and tells the caller
     * once it is open.
     */
    public void SignAnonymouslyWithUser(String eventId, User user, final FragmentActivity activity, final IChatLoggin listener) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    listener.onChatLoggedOK(activity);
                } else {
                    Utils.printMessage("Firebase sign-in failed");
                }
            }
        });
    }

    public DatabaseReference getFirebaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }
}
