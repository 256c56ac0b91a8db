// Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth in this folder).
package com.google.firebase.auth;

import androidx.annotation.Nullable;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;
    String password;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String email, String password) {
        this.auth = auth;
        this.email = email;
        this.password = password;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) displayName = request.displayName;
        if (request.photoUri != null) photoUrl = request.photoUri;
        return Tasks.forResult(null);
    }

    /**
     * Firebase rejects passwords under six characters and may demand a recent sign-in; this stub
     * stores any at once.
     */
    public Task<Void> updatePassword(String newPassword) {
        password = newPassword;
        return Tasks.forResult(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        Exception failure = auth.check(credential.email, credential.password);
        return failure == null ? Tasks.forResult(null) : Tasks.forException(failure);
    }

    /**
     * The address changes once the link in the mail is followed; no mail is sent here. An address
     * that another account holds is refused.
     */
    public Task<Void> verifyBeforeUpdateEmail(String newEmail) {
        synchronized (auth) {
            if (auth.accounts.containsKey(newEmail)) {
                return Tasks.forException(new Exception("The email address is already in use by another account."));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Firebase may refuse this without a recent sign-in; this stub always deletes.
     */
    public Task<Void> delete() {
        synchronized (auth) {
            auth.accounts.remove(email);
            if (auth.currentUser == this) auth.currentUser = null;
        }
        return Tasks.forResult(null);
    }
}
