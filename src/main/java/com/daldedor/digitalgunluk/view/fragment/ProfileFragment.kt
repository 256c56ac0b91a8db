/*
 * Shows the signed-in Firebase user's name, email and profile photo, and lets them change the
 * name, email, password or photo, or delete the photo or the account. onViewCreated fills the
 * views from auth.currentUser and attaches every click handler, and the toolbar menu handles both
 * deletions. A photo change runs through three callbacks in order: a tap on the image requests the
 * permission, onRequestPermissionsResult opens the gallery picker with request code 2, and
 * onActivityResult passes the picked URI to Croppy. The email and password changes both confirm
 * the current password with Firebase before making the change. The auth, db and fs fields are
 * shared by all handlers and are set in onCreate and onViewCreated, which run before any click can
 * happen.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.PermissionHelper
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.helper.User
import com.daldedor.digitalgunluk.view.LoginActivity
import com.lyrebirdstudio.croppylib.Croppy
import com.lyrebirdstudio.croppylib.main.CropRequest

import de.hdodenhof.circleimageview.CircleImageView

class ProfileFragment : Fragment() {

    /**
     * Lazy, so the helper is built on first use, a tap on the image or a permission result, once
     * the fragment exists.
     */
    private val profilePermission by lazy { PermissionHelper(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) }
    /**
     * Written only in onActivityResult, from the picker's returned data, and then used as the crop
     * source.
     */
    private var selectedPicture: Uri? = null
    /**
     * Assigned in onCreate; db and fs are assigned in onViewCreated, and reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var auth: FirebaseAuth
    private lateinit var db: FirebaseFirestore
    private lateinit var fs: FirebaseStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because onViewCreated reads auth.currentUser straight away.
        auth = Firebase.auth
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        db = FirebaseFirestore.getInstance()
        fs = FirebaseStorage.getInstance()
        // The !! throws if no user is signed in, so this screen assumes an active session; the
        // email string also serves as the photo's storage key.
        val email = auth.currentUser!!.email.toString()
        val userName = auth.currentUser!!.displayName.toString()

        requireView().findViewById<TextView>(R.id.profileName).text = userName
        requireView().findViewById<TextView>(R.id.profileMail).text = email
        Theme.image(Theme.t, requireView().findViewById(R.id.imageDrawerProfile))
        // The toolbar gets the email so its delete-image action can build the same storage path
        // used for loading below.
        toolbarProfile(email)
        profileNameOnClick()
        profileMailOnClick()
        btnProfileOnClick()
        imageViewProfile()


        // A null photoUrl shows the default account drawable and keeps the add-photo hint visible;
        // otherwise the hint is hidden and the stored image is fetched.
        if (auth.currentUser!!.photoUrl == null) {
            requireView().findViewById<CircleImageView>(R.id.imageViewProfile).setImageResource(R.drawable.account)

        } else {

            requireView().findViewById<TextView>(R.id.addPhoto).visibility = View.GONE

            // The photo is stored under "images/" plus the account email, the same key the delete
            // action uses. Loading is asynchronous; the callback does nothing if the fragment has
            // lost its view by then.
            fs.reference.child("images").child(email).downloadUrl.addOnSuccessListener {
                if (this.view == null) return@addOnSuccessListener
                Glide.with(requireContext()).load(it.toString()).into(requireView().findViewById<ImageView>(R.id.imageViewProfile))
            }

        }


    }


    /**
     * The permission result is handed to profilePermission; when granted, the gallery picker is
     * launched with request code 2, the value onActivityResult checks for. The add-photo hint is
     * hidden as soon as the picker opens, before any image has been chosen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        profilePermission.onRequestPermissionResult(requestCode, grantResults) {
            onGranted {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 2)
                requireView().findViewById<TextView>(R.id.addPhoto).visibility = View.GONE
            }
            onDenied {

            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only a successful pick with data is handled; a cancelled picker returns RESULT_CANCELED
        // and falls straight through to super.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {

            selectedPicture = data.data
            // An automatic crop request is built from the picked URI, tagged with request code
            // 103.
            val cropRequest = CropRequest.Auto(
                sourceUri = selectedPicture!!,
                requestCode = 103
            )

            // The crop is started with the host activity rather than this fragment, and this
            // method checks only code 2.
            Croppy.start(requireActivity(), cropRequest)

        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Tapping the name opens a dialog; on OK the text is read from the dialog's EditText and sent
     * as a new display name.
     */
    private fun profileNameOnClick() {

        requireView().findViewById<TextView>(R.id.profileName).setOnClickListener {
            val mDialogView = layoutInflater.inflate(R.layout.name_change_resource_file, null)
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.change_name))
                .setView(mDialogView)
                .setPositiveButton(getString(R.string.okey)) { _, _ ->
                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setDisplayName(mDialogView.findViewById<EditText>(R.id.changeName).text.toString())
                        .build()
                    // On success the label is set from the same EditText text rather than re-read
                    // from auth; any failure shows only the generic mistake message.
                    auth.currentUser!!.updateProfile(profileUpdates)
                        .addOnSuccessListener {
                            requireView().findViewById<TextView>(R.id.profileName).text = mDialogView.findViewById<EditText>(R.id.changeName).text.toString()
                            Messages.toastMessage(requireContext(), getString(R.string.name_changed))
                        }
                        .addOnFailureListener {
                            Messages.toastMessageLong(requireContext(), getString(R.string.mistake))
                        }
                }
                .setNegativeButton(
                    getText(R.string.cancel)
                ) { _, _ ->
                    Messages.toastMessage(requireContext(), getString(R.string.canceled))
                }
                .create()

            dialog.show()

        }
    }

    /**
     * The user is captured once when the listener is attached and reused by every later tap.
     */
    private fun profileMailOnClick() {
        val user = Firebase.auth.currentUser!!
        requireView().findViewById<TextView>(R.id.profileMail).setOnClickListener {
            // The first dialog reads message when it is built, so the reassignment inside the
            // success callback changes only the second dialog's text.
            var message =getString(R.string.verify)
            val mDialogView = layoutInflater.inflate(R.layout.mail_change_resource_file, null)
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.change_mail_toast))
                .setView(mDialogView)
                .setMessage(message)
                .setPositiveButton(getString(R.string.okey)) { _, _ ->
                    if (mDialogView.findViewById<EditText>(R.id.cPassword).text.length == 0) {
                        Messages.toastMessage(requireContext(), getString(R.string.enter_data))
                    } else {
                        val password = mDialogView.findViewById<EditText>(R.id.cPassword).text.toString()

                        // The credential pairs the current email with the typed password;
                        // reauthenticate checks it before the sensitive email change is allowed.
                        val credential = EmailAuthProvider.getCredential(user.email.toString(), password)

                        user.reauthenticate(credential)
                            .addOnSuccessListener {
                                Messages.toastMessage(requireContext(), getString(R.string.new_mail_toast))
                                message=getString(R.string.enter_new_mail_toast)
                                // After reauthentication succeeds, a second dialog asks for the
                                // new address.
                                val mDialogViewNew = layoutInflater.inflate(R.layout.mail_set_resource_file, null)
                                val dialogNew = AlertDialog.Builder(requireContext())
                                    .setTitle(getString(R.string.change_mail_toast))
                                    .setView(mDialogViewNew)
                                    .setMessage(message)
                                    .setPositiveButton(getString(R.string.okey)) { _, _ ->
                                        user.verifyBeforeUpdateEmail(mDialogViewNew.findViewById<EditText>(R.id.cMail).text.toString())
                                            .addOnSuccessListener {
                                                Messages.toastMessageLong(requireContext(),getString(R.string.mail_send_toast_verify))
                                                // After the link is sent, the user is signed out and
                                                // LoginActivity is started; finishing the host
                                                // activity keeps Back from returning to this
                                                // signed-out screen.
                                                auth.signOut()
                                                val intent = Intent(requireActivity(), LoginActivity::class.java)
                                                requireActivity().startActivity(intent)
                                                requireActivity().finish()
                                            }.addOnFailureListener { e ->
                                                Messages.toastMessage(requireContext(), e.localizedMessage)
                                            }
                                    }
                                    .setNegativeButton(getText(R.string.cancel)) { _, _ ->
                                        Messages.toastMessage(requireContext(), getString(R.string.canceled))
                                    }
                                    .create()

                                dialogNew.show()
                            }
                            .addOnFailureListener {
                                // Any reauthentication failure gets the same
                                // wrong-mail-or-password message, whatever the actual cause.
                                Messages.toastMessage(requireContext(), getString(R.string.false_mail_or_password))
                            }

                    }

                }
                .setNegativeButton(
                    getText(R.string.cancel)
                ) { _, _ ->
                    Messages.toastMessage(requireContext(), getString(R.string.canceled))
                }
                .create()

            dialog.show()

        }
    }

    /**
     * Both password fields must be filled; otherwise a toast is shown and nothing is sent.
     */
    private fun btnProfileOnClick() {
        requireView().findViewById<Button>(R.id.btnProfile).setOnClickListener {
            val mDialogView = layoutInflater.inflate(R.layout.profile_resource_file, null)
            val dialog = AlertDialog.Builder(requireContext())
                .setView(mDialogView)
                .setTitle(getText(R.string.change_password))
                .setPositiveButton(getString(R.string.okey)) { _, _ ->
                    if (mDialogView.findViewById<EditText>(R.id.changePasswordOld).text.length == 0 ||
                        mDialogView.findViewById<EditText>(R.id.changePasswordNew).text.length == 0
                    ) {
                        Messages.toastMessage(requireContext(), getString(R.string.enter_data))
                    } else {
                        // Signing in again with the current email and the old password checks that
                        // password before it is replaced.
                        auth.signInWithEmailAndPassword(
                            auth.currentUser!!.email!!,
                            mDialogView.findViewById<EditText>(R.id.changePasswordOld).text.toString()
                        )
                            .addOnSuccessListener {

                                // The safe calls mean nothing happens, not even a toast, if
                                // currentUser is null at this point.
                                auth.currentUser?.updatePassword(mDialogView.findViewById<EditText>(R.id.changePasswordNew).text.toString())
                                    ?.addOnSuccessListener {
                                        Messages.toastMessage(
                                            requireContext(),
                                            getString(R.string.change_password)
                                        )
                                    }
                                    ?.addOnFailureListener {
                                        Log.e("FireBase", it.localizedMessage!!)

                                        // The error is matched against one fixed English sentence;
                                        // only an exact match shows the localized hata_ing text,
                                        // and any other wording, including the same error phrased
                                        // differently, is shown as it is.
                                        if (it.localizedMessage == "This operation is sensitive and requires recent authentication. Log in again before retrying this request.") {
                                            Messages.toastMessageLong(
                                                requireContext(),
                                                getString(R.string.hata_ing)
                                            )
                                        } else {
                                            Messages.toastMessageLong(
                                                requireContext(),
                                                it.localizedMessage!!
                                            )
                                        }
                                    }

                            }
                            .addOnFailureListener {
                                // The sign-in failure message, such as the one for a wrong old
                                // password, is shown as Firebase returns it.
                                Messages.toastMessage(requireContext(), it.localizedMessage!!)
                            }
                    }
                }
                .setNegativeButton(
                    getString(R.string.cancel)
                ) { _, _ ->
                    Messages.toastMessage(requireContext(), getString(R.string.canceled))
                }
                .create()
            dialog.show()
        }
    }

    /**
     * The tap plays the click animation and then asks for the permission; the rest of the photo
     * flow continues in onRequestPermissionsResult.
     */
    private fun imageViewProfile() {
        requireView().findViewById<CircleImageView>(R.id.imageViewProfile).setOnClickListener { view ->
            Animations.clickAnim(view)
            profilePermission.request()
        }
    }

    /**
     * The toolbar inflates its own menu and handles it through its own listener, so
     * setHasOptionsMenu in onCreate is not what drives these items.
     */
    private fun toolbarProfile(email: String) {
        requireView().findViewById<Toolbar>(R.id.toolbarProfile).let {
            it.inflateMenu(R.menu.profile_menu)
            it.setNavigationIcon(R.drawable.ic_baseline_keyboard_backspace_24)
            // The back arrow navigates to the main fragment through the generated navigation
            // directions.
            it.setNavigationOnClickListener { view ->
                Navigation.findNavController(view).navigate(ProfileFragmentDirections.actionProfileFragmentToMainFragment())
            }
            it.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // "images/$email" names the same storage object as
                    // child("images").child(email) used when loading. On success the view falls
                    // back to the default drawable; a failed delete shows nothing.
                    R.id.deleteImage -> {
                        val dialog = AlertDialog.Builder(requireContext())
                            .setTitle(getString(R.string.remove_image))
                            .setMessage(getString(R.string.remove_image_question))
                            .setPositiveButton(getText(R.string.remove)) { _, _ ->
                                fs.reference.child("images/$email").delete()
                                    .addOnSuccessListener {
                                        requireView().findViewById<CircleImageView>(R.id.imageViewProfile).setImageResource(R.drawable.account)
                                        Messages.toastMessage(requireContext(), getString(R.string.removed_image))
                                    }

                            }
                            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                                Messages.toastMessage(requireContext(), getString(R.string.canceled))
                            }
                            .create()

                        dialog.show()
                        // Returning true marks the menu click as handled.
                        true
                    }
                    // The mail-change layout is reused here for its cPassword field and
                    // progressBarDelete view, which are passed with the context and activity to
                    // User.deleteAccount when Delete is pressed.
                    R.id.deleteAccount -> {
                        val mDialogView = layoutInflater.inflate(R.layout.mail_change_resource_file, null)
                        val dialog = AlertDialog.Builder(requireContext())
                            .setView(mDialogView)
                            .setTitle(getText(R.string.delete_account))
                            .setMessage(getString(R.string.delete_Warning))
                            .setPositiveButton(getText(R.string.delete)) { _, _ ->
                                User.deleteAccount(
                                    mDialogView.findViewById(R.id.cPassword),
                                    mDialogView.findViewById(R.id.progressBarDelete),
                                    requireContext(),
                                    requireActivity()
                                )

                            }
                            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                                Messages.toastMessage(requireContext(), getString(R.string.canceled))
                            }
                            .create()

                        dialog.show()
                        true
                    }
                    else -> super.onOptionsItemSelected(item)
                }
            }
        }
    }


}
