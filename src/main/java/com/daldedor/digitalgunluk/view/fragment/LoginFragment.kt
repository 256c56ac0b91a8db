/*
 * Shows the login screen and, at start, decides whether an already signed-in user can skip it.
 * When the device is online and Firebase has a current user, it reads that user's Firestore
 * document (keyed by email). If its giris field is 1 or 2, it navigates to the PIN screen, passing
 * password, giris, soru and cevap. Otherwise the login panel slides up after a short delay.
 * Handlers for sign-in, registration and password reset are attached after that check, and they
 * look views up through requireView(), so they rely on the fragment's view still existing.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.github.ybq.android.spinkit.SpinKitView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Internet
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.view.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginFragment : Fragment() {
    private lateinit var auth: FirebaseAuth
    /**
     * Stays 0 unless the Firestore document supplies it, so a user with no document is never sent
     * to the PIN screen.
     */
    private var giris = 0
    var password = 0
    /**
     * Read once when the fragment is constructed, so a sign-in that happens later on this screen
     * does not change it.
     */
    private val user = Firebase.auth.currentUser
    private val db = FirebaseFirestore.getInstance()
    var soru = ""
    private var cevap = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        auth = Firebase.auth
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback is tied to this fragment's lifecycle. Instead of popping the back stack, it
        // launches the home screen, which sends the app to the background.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_TASK_ON_HOME
            startActivity(startMain)
        }


        if (Internet.isOnline(requireContext())) {

            if (user != null) {
                val email: String = user.email.toString()
                val docRef: DocumentReference = db.collection("users").document(email)
                // get() is asynchronous and its success listener runs on the main thread, so the
                // coroutine only starts the request. Navigation inside the listener therefore
                // happens on the UI thread.
                CoroutineScope(Dispatchers.IO).launch {
                    docRef.get().addOnSuccessListener { document ->
                        if (document.data != null) {
                            Log.e("TAG", "DocumentSnapshot received")
                            soru = document.data!!["soru"].toString()
                            cevap = document.data!!["cevap"].toString()
                            // toInt() throws NumberFormatException if the field is missing
                            // (toString() gives "null") or is not numeric.
                            password = document.data!!["password"].toString().toInt()
                            giris = document.data!!["giris"].toString().toInt()

                        }
                        // This check sits outside the data-null test, so when no document exists
                        // giris keeps its default 0 and no navigation happens. For example, giris
                        // = 2 navigates, while giris = 0 or 3 leaves the login screen in place.
                        if (giris == 1 || giris == 2) {
                            Navigation.findNavController(view).navigate(
                                LoginFragmentDirections.actionLoginFragmentToPinFragment(
                                    password,
                                    giris,
                                    soru,
                                    cevap
                                )
                            )
                        }
                    }

                }
            } else {
                try {
                    // The panel slides up 400 ms after the view is created. this.view?.let skips
                    // the animation if the view was destroyed before the delay ran out.
                    Handler(Looper.getMainLooper()).postDelayed({
                        this.view?.let { Animations.slideUp(it.findViewById(R.id.loginPanel)) }
                    }, 400)
                } catch (ex: Exception) {
                    // If scheduling or the animation throws, the panel is made visible directly,
                    // without animating.
                    requireView().findViewById<RelativeLayout>(R.id.loginPanel).visibility = View.VISIBLE
                }

            }
        } else {
            // When offline, a notice is shown and the spinner is hidden, but the button handlers
            // below are still attached.
            requireView().findViewById<TextView>(R.id.internetText).visibility = View.VISIBLE
            requireView().findViewById<SpinKitView>(R.id.progressbarLoginn).visibility = View.GONE
        }

        btnLoginOnClick()
        btnGoRegisterOnClick()
        textFPassOnClick()
    }

    private fun btnLoginOnClick() {
        auth = Firebase.auth
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // The panel hides on each tap and slides back up on every validation or sign-in
            // failure, so it stays hidden only while a sign-in request is pending.
            Animations.slideDown(requireView().findViewById(R.id.loginPanel))

            if (requireView().findViewById<EditText>(R.id.loginMail).text.isEmpty()) {
                Messages.toastMessage(
                    requireContext(),
                    resources.getString(R.string.enter_mail_toast)
                )
                Animations.slideUp(requireView().findViewById(R.id.loginPanel))
            } else if (requireView().findViewById<EditText>(R.id.loginPassword).text.isEmpty()) {
                Messages.toastMessage(
                    requireContext(),
                    resources.getString(R.string.enter_password_toast)
                )
                Animations.slideUp(requireView().findViewById(R.id.loginPanel))
            } else {
                // Email is checked before password, and only when both are non-empty does the
                // request reach Firebase.
                auth.signInWithEmailAndPassword(
                    requireView().findViewById<EditText>(R.id.loginMail).text.toString(),
                    requireView().findViewById<EditText>(R.id.loginPassword).text.toString()
                )
                    .addOnSuccessListener {
                        val intent = Intent(requireActivity(), MainActivity::class.java)
                        requireActivity().startActivity(intent)
                        // Finishing the host activity keeps Back from MainActivity from returning
                        // to this login screen.
                        requireActivity().finish()
                    }
                    .addOnFailureListener {
                        Messages.toastMessage(requireContext(), it.localizedMessage)
                        Animations.slideUp(requireView().findViewById(R.id.loginPanel))
                    }
            }
        }
    }

    private fun btnGoRegisterOnClick() {
        requireView().findViewById<Button>(R.id.btnGoRegister).setOnClickListener {
            Navigation.findNavController(it)
                .navigate(LoginFragmentDirections.actionLoginFragmentToRegisterFragment())
        }
    }

    private fun textFPassOnClick() {
        requireView().findViewById<TextView>(R.id.textFpass).setOnClickListener {
            // Inflated with a null parent because the AlertDialog provides the container through
            // setView.
            val dialogView =
                layoutInflater.inflate(R.layout.forgot_password_resource_file, null)

            val dialogEdit = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .setTitle(getString(R.string.forget_password))
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    Messages.toastMessage(
                        requireContext(), getString(R.string.canceled)
                    )
                }.create()

            dialogEdit.show()

            // The send action is a button inside the custom view rather than a dialog button, so
            // the dialog stays open after an empty email or a failed send. Only a successful send
            // dismisses it.
            dialogView.findViewById<Button>(R.id.btnForgot).setOnClickListener {
                val email = dialogView.findViewById<EditText>(R.id.forgotMail).text.toString()
                if (email.isNotEmpty()) {

                    Firebase.auth.sendPasswordResetEmail(email)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Log.d("Email sent.", "$task")
                                Messages.toastMessageLong(
                                    requireContext(),
                                    resources.getString(R.string.mail_send_toast)
                                )
                                dialogEdit.dismiss()
                            }
                        }.addOnFailureListener {
                            // The failure message is logged and shown, and the dialog stays open
                            // so the user can correct the address.
                            Log.d("Email sent.", it.localizedMessage)
                            Messages.toastMessageLong(requireContext(), it.localizedMessage)
                        }
                } else {
                    Messages.toastMessage(
                        requireContext(),
                        resources.getString(R.string.enter_mail_toast)
                    )
                }

            }
        }
    }

}
