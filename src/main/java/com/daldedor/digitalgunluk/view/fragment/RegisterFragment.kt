/*
 * Validates the registration form on each tap of the register button, creates a Firebase e-mail
 * and password account, then sets the entered name as that account's display name. onCreateView
 * obtains the auth handle before onViewCreated wires the button. Every failure slides the form
 * panel back up and shows a toast, and only full success opens MainActivity.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.User
import com.daldedor.digitalgunluk.view.MainActivity

class RegisterFragment : Fragment() {

    /**
     * Assigned in onCreateView, which runs before onViewCreated installs the click listener, so
     * the listener always sees it set.
     */
    private lateinit var auth: FirebaseAuth


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        auth = Firebase.auth
        return inflater.inflate(R.layout.fragment_register, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnRegisterOnClick(view)
    }


    /**
     * The view parameter is the fragment root handed in by onViewCreated. It is only passed on to
     * User.createUser, while every other lookup goes through requireView().
     */
    private fun btnRegisterOnClick(view: View) {
        requireView().findViewById<Button>(R.id.btnRegister).setOnClickListener {


            // The panel slides down at the start of every tap, so each branch that stops early
            // must slide it back up.
            Animations.slideDown(requireView().findViewById(R.id.registerPanel))

            // Fields are checked in the order name, e-mail, password, and only the first empty one
            // is reported. isEmpty checks length, so a field holding only spaces passes.
            if (requireView().findViewById<EditText>(R.id.registerName).text.isEmpty()) {
                Animations.slideUp(requireView().findViewById(R.id.registerPanel))
                Messages.toastMessage(requireContext(), getString(R.string.enter_name_toast))
            } else if (requireView().findViewById<EditText>(R.id.registerMail).text.isEmpty()) {
                Animations.slideUp(requireView().findViewById(R.id.registerPanel))
                Messages.toastMessage(requireContext(), getString(R.string.enter_mail_toast))
            } else if (requireView().findViewById<EditText>(R.id.registerPassword).text.isEmpty()) {
                Animations.slideUp(requireView().findViewById(R.id.registerPanel))
                Messages.toastMessage(requireContext(), getString(R.string.enter_password_toast))
            } else {
                // Runs asynchronously. On success Firebase signs the new account in, which the
                // currentUser!! calls below depend on.
                auth.createUserWithEmailAndPassword(
                    requireView().findViewById<EditText>(R.id.registerMail).text.toString(),
                    requireView().findViewById<EditText>(R.id.registerPassword).text.toString()
                )
                    .addOnSuccessListener {

                        User.createUser(view)

                        val profileChangeRequest = UserProfileChangeRequest.Builder()
                            .setDisplayName(requireView().findViewById<EditText>(R.id.registerName).text.toString())
                        val profileUpdates = profileChangeRequest.build()
                        // The account already exists at this point, so a failure here leaves it
                        // registered without a display name.
                        auth.currentUser!!.updateProfile(profileUpdates)
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {

                                    Messages.toastMessage(requireContext(),getString(R.string.welcome_toast) +" "+ auth.currentUser!!.displayName +" "+getString(R.string.smile_emoji))

                                    val intent = Intent(requireActivity(), MainActivity::class.java)
                                    requireActivity().startActivity(intent)

                                } else {
                                    Animations.slideUp(requireView().findViewById(R.id.registerPanel))
                                    Messages.toastMessage(requireContext(), task.exception?.localizedMessage)
                                }
                            }

                    }
                    .addOnFailureListener {

                        Animations.slideUp(requireView().findViewById(R.id.registerPanel))

                        Messages.toastMessage(requireContext(), it.localizedMessage)
                    }
            }

        }

    }

}
