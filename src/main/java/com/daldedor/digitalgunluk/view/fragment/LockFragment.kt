/*
 * Shows and edits the user's app lock settings, kept in a Firestore document under "users" that is
 * keyed by the signed-in email. onViewCreated reads that document once into the fields giris,
 * password, soru and cevap, and sets the switch and the option rows from giris. Each click handler
 * calls pin() with a full set of values, often passing the cached fields back so that values it
 * does not change are written again. pin() replaces the document and, on success, updates giris,
 * shows or hides the option rows and shows a toast.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.view.MainActivity

/**
 * The fields below cache the values last read or written, so later writes can resend the parts the
 * user did not change.
 */
class LockFragment : Fragment() {
    private var giris = 0
    /**
     * The PIN is kept as an Int, so leading zeros are not kept: an entry of "0123" is stored and
     * read back as 123.
     */
    private var password = 0
    private val db = FirebaseFirestore.getInstance()
    /**
     * Resolved when the fragment is constructed, so a user must already be signed in or the !!
     * throws.
     */
    private val user = Firebase.auth.currentUser!!
    /**
     * The email doubles as the document id, so each account has exactly one lock document.
     */
    private val email = user.email.toString()
    private var soru = ""
    private var cevap = ""
    /**
     * The same document that pin() overwrites.
     */
    private val docRef = db.collection("users").document(email)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lock, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Theme.image(Theme.t, requireView().findViewById<ImageView>(R.id.imageDrawerLock))
        // The read is asynchronous and may finish after the view is destroyed, which is why the
        // callback checks view before touching widgets.
        docRef.get()
            .addOnSuccessListener { document ->
                if (this.view == null) return@addOnSuccessListener
                if (document.data != null) {
                    soru = document.data!!["soru"].toString()
                    cevap = document.data!!["cevap"].toString()
                    // Stored values are read through toString(), so a stored number 1234 becomes
                    // "1234" and then 1234.
                    password = document.data!!["password"].toString().toInt()
                    giris = document.data!!["giris"].toString().toInt()
                    // Mode 1 shows the options with the switch off, mode 2 shows them with it on,
                    // and any other value, including 0, hides them.
                    if (giris == 1) {
                        requireView().findViewById<LinearLayout>(R.id.lockChangeQuestion)
                            .visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lockFinger).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lockPinOff).visibility =
                            View.VISIBLE
                        requireView().findViewById<Switch>(R.id.lockSwitch).isChecked = false
                    } else if (giris == 2) {
                        requireView().findViewById<Switch>(R.id.lockSwitch).isChecked = true
                        requireView().findViewById<LinearLayout>(R.id.lockChangeQuestion)
                            .visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lockFinger).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lockPinOff).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<Switch>(R.id.lockSwitch).isChecked = false
                        requireView().findViewById<LinearLayout>(R.id.lockChangeQuestion)
                            .visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lockFinger).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lockPinOff).visibility =
                            View.GONE
                    }
                } else {
                    Log.e("TAG", "No such document")
                }
            }
        // Listeners are attached right away, without waiting for the document read above.
        toolbarSetUp()
        cPinOnOnClick()
        cChangeQuestionOnClick()
        cFingerOnOnClick()
        lockSwitchOnClick()
        cPinOffOnClick()
    }

    private fun toolbarSetUp() {
        requireView().findViewById<Toolbar>(R.id.toolbarLock)
            .setNavigationIcon(R.drawable.ic_baseline_keyboard_backspace_24)
        requireView().findViewById<Toolbar>(R.id.toolbarLock).setNavigationOnClickListener {
            // Starts a MainActivity instance rather than popping this fragment off the back stack.
            startActivity(Intent(requireActivity(), MainActivity::class.java))
        }
    }

    private fun cPinOffOnClick() {
        requireView().findViewById<CardView>(R.id.cPinOff).setOnClickListener {
            Animations.clickAnim(it)
            val text = getString(R.string.pin_off)
            // Writes mode 0 with PIN 0 and an empty question and answer, and passes showOptions
            // false so the option rows are hidden.
            pin(0, 0, "", "", text, false)
        }
    }

    private fun lockSwitchOnClick() {
        requireView().findViewById<Switch>(R.id.lockSwitch).setOnClickListener {
            Animations.clickAnim(it)
            // A click listener runs after the switch has toggled, so isChecked is the new state:
            // checked writes mode 2, unchecked writes mode 1, and the PIN, question and answer
            // stay the same.
            if (requireView().findViewById<Switch>(R.id.lockSwitch).isChecked) {
                val text = getString(R.string.fingerprint_on)
                pin(2, password, soru, cevap, text, true)
            } else {
                val text = getString(R.string.fingerprint_off)
                pin(1, password, soru, cevap, text, true)
            }
        }
    }

    private fun cFingerOnOnClick() {
        requireView().findViewById<CardView>(R.id.cFinger).setOnClickListener {
            Animations.clickAnim(it)
            val text = getString(R.string.fingerprint_on)
            pin(2, password, soru, cevap, text, true)
            // Turns the switch on right away so it matches mode 2 before the write returns.
            requireView().findViewById<Switch>(R.id.lockSwitch).isChecked = true
        }
    }

    private fun cChangeQuestionOnClick() {
        requireView().findViewById<CardView>(R.id.cChangeQuestion).setOnClickListener { view ->
            Animations.clickAnim(view)
            // Inflated with a null parent because the dialog, not a view group, hosts the layout.
            val lockView = layoutInflater.inflate(R.layout.soru_resource_file, null)
            val dialog = AlertDialog.Builder(requireContext()).setView(lockView)
                .setPositiveButton(getString(R.string.okey)) { _, _ ->
                    soru = lockView.findViewById<EditText>(R.id.lockEnterSoru).text.toString()
                    cevap = lockView.findViewById<EditText>(R.id.lockEnterCevap).text.toString()
                    val text = getString(R.string.question_changed)
                    // Passing the cached giris keeps the mode as it was: a user in mode 2 stays in
                    // mode 2 and only the question and answer change.
                    pin(giris, password, soru, cevap, text, true)
                }.create()
            dialog.show()
        }
    }

    private fun cPinOnOnClick() {
        requireView().findViewById<CardView>(R.id.cPinOn).setOnClickListener { view ->
            Animations.clickAnim(view)
            val lockView = layoutInflater.inflate(R.layout.lock_resource_file, null)
            val builder = AlertDialog.Builder(requireContext()).setView(lockView)
            val dialog = builder.create()
            dialog.show()
            // A layout button is used instead of a dialog button so the PIN dialog stays open when
            // the field is empty.
            lockView.findViewById<Button>(R.id.btnLock).setOnClickListener {
                // Only emptiness is checked here, and the text is turned into a number at the
                // toInt call below.
                if (lockView.findViewById<EditText>(R.id.lockEnterPin).text.isNotEmpty()) {
                    val soruView = layoutInflater.inflate(R.layout.soru_resource_file, null)
                    val soruDialog = AlertDialog.Builder(requireContext()).setView(soruView)
                        .setPositiveButton(getString(R.string.okey)) { _, _ ->
                            giris = 1
                            password =
                                lockView.findViewById<EditText>(R.id.lockEnterPin).text.toString()
                                    .toInt()
                            soru =
                                soruView.findViewById<EditText>(R.id.lockEnterSoru).text.toString()
                            cevap =
                                soruView.findViewById<EditText>(R.id.lockEnterCevap).text.toString()
                            val text = getString(R.string.pin_code_set)
                            pin(giris, password, soru, cevap, text, true)
                            // The PIN dialog closes only when the question dialog is confirmed, so
                            // cancelling the question leaves the PIN dialog open.
                            dialog.dismiss()
                        }.create()
                    soruDialog.show()
                } else {
                    Messages.toastMessage(requireContext(), getString(R.string.set_pin_code))
                }
            }
        }
    }

    // giris: 0 = lock off, 1 = PIN, 2 = PIN with fingerprint
    private fun pin(
        giris: Int,
        password: Int,
        soru: String,
        cevap: String,
        text: String,
        showOptions: Boolean
    ) {
        // All four keys are always sent because set() replaces the whole document, and any other
        // fields in it are removed.
        val map = hashMapOf(
            "giris" to giris,
            "password" to password,
            "soru" to soru,
            "cevap" to cevap
        )

        // Writes to the same path as docRef.
        db.collection("users").document(email).set(map)
            .addOnSuccessListener {
                // The cached mode is updated before the view check, so it stays current even if
                // the view has been destroyed by the time the write succeeds.
                this.giris = giris
                if (view == null) return@addOnSuccessListener
                // Every caller except turning the PIN off passes true, so the rows stay visible in
                // modes 1 and 2.
                if (showOptions) {
                    requireView().findViewById<LinearLayout>(R.id.lockChangeQuestion).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lockFinger).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lockPinOff).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.lockChangeQuestion).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lockFinger).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lockPinOff).visibility =
                        View.GONE
                }
                Messages.toastMessage(requireContext(), text)
            }
            .addOnFailureListener { e ->
                if (view == null) return@addOnFailureListener
                // On failure only an error toast is shown, and this.giris keeps its earlier value.
                Messages.toastMessage(
                    requireContext(),
                    e.localizedMessage
                )
            }
    }
}
