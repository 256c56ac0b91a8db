/*
 * Lets the user into MainActivity by a numeric PIN, a biometric prompt or an answer to a stored
 * question. All three values come from the navigation arguments that onCreate reads. onViewCreated
 * slides the panel in, builds one BiometricPrompt and starts it at once when giris is 2, then
 * wires the three click handlers. Each successful path starts MainActivity and finishes the host
 * activity. The PIN and biometric paths first call GetData.getDataFromFirestore with the shared db
 * and auth instances.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.GetData
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.view.MainActivity


class PinFragment : Fragment() {
    /**
     * Holds 0 until onCreate overwrites it with the value from the arguments.
     */
    var password = 0
    private var giris = 0
    /**
     * Evaluated when the fragment is constructed, so a signed-in Firebase user must exist by then
     * or the !! throws.
     */
    val user = Firebase.auth.currentUser!!
    /**
     * Read once here and reused in the welcome toasts.
     */
    val name = user.displayName
    private var auth = FirebaseAuth.getInstance()
    private var db = FirebaseFirestore.getInstance()
    var soru = ""
    private var cevap = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without arguments, and fromBundle throws
        // IllegalArgumentException if a key is absent; each line parses the bundle again.
        password = PinFragmentArgs.fromBundle(arguments!!).password
        giris = PinFragmentArgs.fromBundle(arguments!!).giris
        soru = PinFragmentArgs.fromBundle(arguments!!).soru
        cevap = PinFragmentArgs.fromBundle(arguments!!).cevap
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // Waits 400 ms before sliding the panel in; the null-safe view check skips the
            // animation if the view is gone by then.
            Handler(Looper.getMainLooper()).postDelayed({ this.view?.let { Animations.slideUp(it.findViewById(R.id.pinPanel)) } }, 400)
        } catch (e: Exception) {
            // Show the panel without animation
            requireView().findViewById<RelativeLayout>(R.id.pinPanel).visibility = View.VISIBLE
        }

        // The main executor runs the callbacks on the UI thread, so they can start activities
        // directly.
        val executor = ContextCompat.getMainExecutor(requireContext())
        val biometricPrompt =
            BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
                // Only success is handled; errors and the negative button leave the user on the
                // PIN panel.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)

                    GetData.getDataFromFirestore(db, auth)

                    requireActivity().startActivity(Intent(requireActivity(), MainActivity::class.java))
                    requireActivity().finish()
                }
            })

        // BiometricPrompt requires non-empty negative button text when device credentials are not
        // allowed; here it tells the user to use the PIN instead.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.bio))
            .setSubtitle("")
            .setDescription("")
            .setNegativeButtonText(getString(R.string.use_pin))
            .build()

        // With any other giris value there is no automatic prompt, though the click handler below
        // is still attached.
        if (giris == 2) {
            requireView().findViewById<ImageView>(R.id.pinFinger).visibility = View.VISIBLE
            biometricPrompt.authenticate(promptInfo)
        }
        pinFingerOnClick(biometricPrompt, promptInfo)
        btnPinOnClick()
        forgotPinOnClick()
    }

    private fun pinFingerOnClick(biometricPrompt: BiometricPrompt, promptInfo: BiometricPrompt.PromptInfo) {
        requireView().findViewById<ImageView>(R.id.pinFinger).setOnClickListener {
            Animations.clickAnim(it)
            biometricPrompt.authenticate(promptInfo)
        }
    }

    private fun btnPinOnClick() {
        requireView().findViewById<Button>(R.id.btnPin).setOnClickListener {

            // Empty input gets its own toast. Input that does not parse as an Int, such as letters
            // or a number outside Int range, becomes null below and lands in the wrong-PIN branch.
            if (requireView().findViewById<EditText>(R.id.loginPin).text.isNotEmpty()) {

                // The PIN is stored as a number, so it is compared as one: 0123 is stored as 123.
                if (requireView().findViewById<EditText>(R.id.loginPin).text.toString().toIntOrNull() == password) {

                    // Starts the Firestore load before MainActivity opens.
                    GetData.getDataFromFirestore(db, auth)

                    Animations.slideDown(requireView().findViewById(R.id.pinPanel))

                    requireActivity().startActivity(Intent(requireActivity(), MainActivity::class.java))
                    requireActivity().finish()
                    // finish() only schedules destruction, so the fragment is still attached and
                    // requireContext still works for this toast.
                    Messages.toastMessage(requireContext(), getString(R.string.welcome) + " " + name)
                } else {
                    Messages.toastMessage(requireContext(), getString(R.string.false_pin))
                }

            } else {
                Messages.toastMessage(requireContext(), getString(R.string.enter_pin_toast))
            }
        }
    }

    private fun forgotPinOnClick() {
        requireView().findViewById<TextView>(R.id.loginForgotPin).setOnClickListener {

            // The view has no parent because the dialog attaches it.
            val dialogView = layoutInflater.inflate(R.layout.soru_resource_file, null)
            // Fills in the stored question so the user knows what to answer.
            dialogView.findViewById<EditText>(R.id.lockEnterSoru).setText(soru)

            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .setPositiveButton(getString(R.string.okey)) { _, _ ->
                    if (dialogView.findViewById<EditText>(R.id.lockEnterCevap).text.isNotEmpty()) {
                        // Exact, case-sensitive string comparison with the stored answer.
                        if (dialogView.findViewById<EditText>(R.id.lockEnterCevap).text.toString() == cevap) {
                            requireActivity().startActivity(Intent(requireActivity(), MainActivity::class.java))
                            requireActivity().finish()
                            // The long toast adds the stored PIN after the name; with password 123
                            // it ends in " 123".
                            Messages.toastMessageLong(
                                requireContext(), getString(R.string.welcome)
                                        + " " + name + getString(R.string.your_pin_toast) + " "
                                        + password
                            )
                        } else {
                            Messages.toastMessage(requireContext(), getString(R.string.false_answer))
                        }
                    } else {
                        Messages.toastMessage(requireContext(), getString(R.string.enter_answer))
                    }
                }
                .create()
            dialog.show()
        }
    }

}
