// Stand-in for Firebase Authentication (a sign-in service that is not served here): accounts live
// in memory for the life of the process, with real password checks; no mail is ever sent.
package com.google.firebase.auth;

import androidx.annotation.Nullable;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Unlike Firebase, which refuses passwords under six characters and malformed addresses, this
     * stub accepts any.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(this, email, password);
        accounts.put(email, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Exception failure = check(email, password);
        if (failure != null) return Tasks.forException(failure);
        currentUser = accounts.get(email);
        return Tasks.forResult(new AuthResult());
    }

    Exception check(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) return new Exception("There is no account with this email address.");
        if (!user.password.equals(password)) return new Exception("The password is wrong.");
        return null;
    }

    public void signOut() {
        currentUser = null;
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("There is no account with this email address."));
        }
        return Tasks.forResult(null);
    }

    /**
     * Ignored here; Firebase uses this code for the language of its mails.
     */
    public void setLanguageCode(String languageCode) {
    }
}
