/*
 * Runs the screen for writing a new diary entry or editing an existing one, with a title, text, a
 * date, a mood emoji and a picture. onCreate builds the emoji grid adapters, the Firebase handles
 * and today's short date string. onViewCreated fills the fields from the navigation arguments,
 * loads the banner ad and a rewarded ad, and then wires every listener. Saving goes through
 * WriteViewModel.upload, and an edit first deletes the old "Posts" document and, if needed, its
 * Storage image. Toolbar items request permissions, and each grant starts the gallery (request 2),
 * speech recognition (request 0) or a share chooser, whose results onActivityResult sends back
 * into the fields.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.adapter.GridAdapter
import com.daldedor.digitalgunluk.extensions.toShortDateString
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.PermissionHelper
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.helper.User
import com.daldedor.digitalgunluk.model.EmojiLists
import com.daldedor.digitalgunluk.viewmodel.WriteViewModel
import com.lyrebirdstudio.croppylib.Croppy
import com.lyrebirdstudio.croppylib.main.CropRequest
import com.squareup.picasso.Picasso

class WriteFragment : Fragment() {
    /**
     * Gallery URI picked in onActivityResult; save only checks whether it is set to decide between
     * the new upload (User.uri) and the existing imageURI.
     */
    private var selectedPicture: Uri? = null
    /**
     * Each helper is created lazily on first use, either on a menu click or in
     * onRequestPermissionsResult, and is bound to this fragment and one permission.
     */
    private val mediaPermission by lazy { PermissionHelper(this, Manifest.permission.READ_EXTERNAL_STORAGE) }
    private val audioPermission by lazy { PermissionHelper(this, Manifest.permission.RECORD_AUDIO) }
    private val sharePermission by lazy { PermissionHelper(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) }
    /**
     * Emoji picked in this session, stored 1-based as a string ("3" is index 2 of the list), "0"
     * after Remove, or null if untouched, in which case save falls back to secEmojiGelen.
     */
    private var selectionEmoji: String? = null
    private var emoji = ArrayList<Int>()
    private var emojiFree = ArrayList<Int>()
    private lateinit var adapter: GridAdapter
    private lateinit var adapterFree: GridAdapter
    private lateinit var viewModel: WriteViewModel
    private lateinit var db: FirebaseFirestore
    private lateinit var auth: FirebaseAuth
    private lateinit var fs: FirebaseStorage
    private lateinit var timestampDay: String
    /**
     * Id of the Firestore "Posts" document being edited; null means a new entry, and save then
     * uploads without deleting anything.
     */
    private var argumentId: String? = null
    /**
     * Storage file name under "images/"; "mona.png" is treated as a shared default and is never
     * deleted.
     */
    var imageName: String? = null
    private var imageURI: String? = null
    /**
     * Image location loaded into the preview by Picasso.
     */
    private var imageSelect: String? = null
    /**
     * Emoji index from the arguments, 1-based, where "0" means no emoji.
     */
    private var secEmojiGelen: String? = null
    // Field that receives voice input: 1 = title, 2 = text
    private var selectedView = 0
    /**
     * Text and title as they were when the screen opened; the back handlers compare against them
     * to decide whether to ask about unsaved changes.
     */
    private var textOld = ""
    private var titleOld = ""
    /**
     * Set by the load callback in googleAd and cleared after the ad is dismissed, so it can be
     * shown at most once per load.
     */
    private var mRewardedAd: RewardedAd? = null
    lateinit var adRequest: AdRequest
    /**
     * Kept on the fragment rather than the dialog, so after one unlock every later opening of the
     * emoji dialog shows the premium grid directly.
     */
    private var premiumUnlocked = false

    /**
     * Runs before the view exists, so adapters, Firebase handles and the date string are ready
     * when onViewCreated uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emoji = EmojiLists.emojiPremium()
        emojiFree = EmojiLists.emojiFree()
        adapter = GridAdapter(requireContext(), emoji)
        adapterFree = GridAdapter(requireContext(), emojiFree)
        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()

        val timestamp = Timestamp.now().toDate()
        // Taken once per fragment creation, so the displayed date is the day the screen was
        // created.
        timestampDay = timestamp.toShortDateString()

        fs = FirebaseStorage.getInstance()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_write, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are present when editing; each value is read again from
        // WriteFragmentArgs.fromBundle.
        arguments?.let {
            requireView().findViewById<TextView>(R.id.writeDay).text = WriteFragmentArgs.fromBundle(it).date
            imageName = WriteFragmentArgs.fromBundle(it).imageName
            imageURI = WriteFragmentArgs.fromBundle(it).imageURI
            argumentId = WriteFragmentArgs.fromBundle(it).id
            val textStr = WriteFragmentArgs.fromBundle(it).text
            requireView().findViewById<EditText>(R.id.writeText).setText(textStr)
            // toString on a null argument gives "null", which then becomes the comparison
            // baseline.
            textOld = textStr.toString()
            val titleStr = WriteFragmentArgs.fromBundle(it).title
            requireView().findViewById<EditText>(R.id.writeTitle).setText(titleStr)
            titleOld = titleStr.toString()
            secEmojiGelen = WriteFragmentArgs.fromBundle(it).secEmoji
            // Throws if secEmoji is null or not numeric. For "4", the emoji at index 3 of the
            // premium list is shown.
            if (Integer.parseInt(secEmojiGelen!!) > 0) {
                val secEmojiView = requireView().findViewById<ImageView>(R.id.writeAddEmoji)
                secEmojiView.setImageResource(emoji[secEmojiGelen!!.toInt() - 1])
            }
            imageSelect = WriteFragmentArgs.fromBundle(it).image
            val uploadImageView = requireView().findViewById<ImageView>(R.id.writeUploadImage)
            // Picasso loads the stored image into the preview; the user replaces it through the
            // media menu.
            Picasso.get().load(imageSelect).into(uploadImageView)
        }

        // Scoped to this fragment, so the view model lives as long as this screen.
        viewModel = ViewModelProvider(this).get(WriteViewModel::class.java)
        adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.adViewWrite).loadAd(adRequest)
        Theme.image(Theme.t, requireView().findViewById(R.id.imageDrawerWrite))

        val day = requireView().findViewById<TextView>(R.id.writeDay)
        // Overwrites the argument date set above, so the label always shows today's date.
        day.text = timestampDay

        // Tied to this fragment's lifecycle, so the system back press runs the same unsaved-change
        // check as the toolbar arrow while this screen is shown.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            callbackCheck(view)
        }

        // The order matters only in that googleAd runs before writeAddEmoji's dialog can be
        // opened; the ad may still be loading when the user first taps premium.
        googleAd()
        writeUploadImage(view)
        writeDelete(view)
        toolbarWrite(view)
        writeSave(view)
        writeAddEmoji()
        writeTextOnTouch()
        writeTitleOnTouch()
    }

    /**
     * Loads one rewarded ad asynchronously. Failure leaves mRewardedAd null, which makes the
     * premium button unlock emojis without an ad.
     */
    private fun googleAd() {
        RewardedAd.load(requireContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("Reklam", adError.message)
                mRewardedAd = null
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                Log.e("Reklam", "Ad was loaded.")
                mRewardedAd = rewardedAd

                // The callback is attached only after a successful load, so dismiss handling
                // exists only for a loaded ad.
                mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        Log.d("TAG", "Ad was shown.")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("TAG", "Ad failed to show.")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        Log.d("TAG", "Ad was dismissed.")
                        // Clearing after dismissal means a second premium tap finds no ad and
                        // takes the direct unlock path.
                        mRewardedAd = null
                    }
                }
            }
        })
    }

    /**
     * Navigates back to the main screen, asking first only when at least one field is non-empty
     * and the text or title differs from the values at opening. When both fields are empty it
     * leaves without asking.
     */
    private fun callbackCheck(view: View) {
        if (requireView().findViewById<EditText>(R.id.writeText).text.isNotEmpty() || requireView().findViewById<EditText>(R.id.writeTitle).text.isNotEmpty()) {
            val text =  requireView().findViewById<EditText>(R.id.writeText).text.toString()
            val title = requireView().findViewById<EditText>(R.id.writeTitle).text.toString()
            // Example: an entry opened with title "Trip", with the title changed to "Trips" and
            // the text untouched, gives a mismatch, so the dialog appears.
            if (text != textOld || title != titleOld) {
                val dialog = AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.changes_qusetion))
                    .setMessage(getString(R.string.changes_text))
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        save(view)
                        // The Yes path calls save and shows a toast but does not navigate by
                        // itself; anything after the upload is up to WriteViewModel.upload, which
                        // receives the view.
                        Messages.toastMessage(requireContext(), getString(R.string.saved))
                    }.setNegativeButton(getString(R.string.no)) { _, _ ->
                        Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
                    }.create()
                dialog.show()
            } else {
                Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
            }
        } else {
            Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
        }
    }

    /**
     * Chooses the image and emoji values and then uploads. For an edit it deletes the old document
     * first, so the upload writes a replacement rather than an update.
     */
    private fun save(view: View) {
        val imageSet = if (selectedPicture != null) {
            // A newly picked picture is uploaded from User.uri; otherwise the existing imageURI
            // string is reused, and a null imageURI becomes the text "null".
            User.uri.toString()
        } else {
            imageURI.toString()
        }
        val secEmojiSet = if (selectionEmoji != null) {
            selectionEmoji.toString()
        } else {
            secEmojiGelen.toString()
        }
        if (argumentId == null) {
            viewModel.upload(imageSet, selectionEmoji, view)
        } else {
            // Editing replaces the old post: drop its document, and its stored image (unless
            // default) only when a new picture replaces it
            val reference = fs.reference
            // The old Storage file is removed only when the user picked a new picture and the old
            // one is not the default.
            if (selectedPicture != null && !imageName.equals("mona.png")) {
                val imageReference = reference.child("images/$imageName")
                imageReference.delete()
            }
            // The delete is not awaited; upload starts right after, and a failure only shows a
            // toast.
            db.collection("Posts").document(argumentId.toString()).delete().addOnFailureListener { e ->
                Messages.toastMessage(requireContext(), e.localizedMessage)
            }
            // The last argument passes the old file name only when the image is kept, and null
            // when a new picture replaces it.
            viewModel.upload(imageSet, secEmojiSet, view, if (selectedPicture != null) null else imageName)
        }
    }

    /**
     * Every result is given to all three helpers; which one reacts depends on PermissionHelper
     * matching the requestCode.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPermission.onRequestPermissionResult(requestCode, grantResults) { res ->
            res.onGranted {
                val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // Request code 2 is what onActivityResult checks to start cropping.
                startActivityForResult(galleryIntent, 2)
            }
            res.onDenied {
                Messages.toastMessage(requireContext(), getString(R.string.Denied))
            }
        }
        audioPermission.onRequestPermissionResult(requestCode, grantResults) { res ->
            res.onGranted {
                val speechRecognitionIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                speechRecognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // Request code 0 routes the recognized speech to the field chosen by selectedView.
                startActivityForResult(speechRecognitionIntent, 0)
            }
            res.onDenied {
                Messages.toastMessage(requireContext(), getString(R.string.Denied))
            }
        }
        sharePermission.onRequestPermissionResult(requestCode, grantResults) { res ->
            res.onGranted {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, requireView().findViewById<EditText>(R.id.writeText).text.toString())
                intent.type = "text/plain"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The entry text is shared as plain text through the system chooser.
                startActivity(Intent.createChooser(intent, getString(R.string.share_dairy)))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Stores the picked URI and hands it to Croppy for cropping with its own request code 101.
        // data.data is force-unwrapped, so a result without a URI throws.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            val targetUri = data.data!!
            selectedPicture = targetUri
            val cropRequest = CropRequest.Auto(targetUri, requestCode = 101)
            Croppy.start(requireActivity(), cropRequest)
        }
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val speechRecognised =  data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first and most likely transcription is used; an empty result list throws
            // here.
            val result = speechRecognised!![0]
            // Title receives the speech only when it was touched last (1); both 2 and 0 fall
            // through to the text field.
            if (selectedView == 1) {
                writeUsingVoice(requireView().findViewById(R.id.writeTitle), result)
            } else {
                writeUsingVoice(requireView().findViewById(R.id.writeText), result)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Appends the speech after the current text with a space: "Hello" plus "world" gives "Hello
     * world", and an empty field gives " world".
     */
    private fun writeUsingVoice(view: EditText?, result: String) {
        val text = view?.text
        view?.setText("$text $result")
        // Resetting to 0 means the next voice result goes to the text field unless the title is
        // touched again.
        selectedView = 0
        Messages.toastMessage(requireContext(), selectedView.toString())
    }

    /**
     * Tapping the picture captures the ImageView's drawing cache as a bitmap and passes it to the
     * image viewer through the navigation arguments.
     */
    private fun writeUploadImage(view: View) {
        requireView().findViewById<ImageView>(R.id.writeUploadImage).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.writeUploadImage).isDrawingCacheEnabled = true
            val bitmap = requireView().findViewById<ImageView>(R.id.writeUploadImage).drawingCache
            Log.e("Bitmap", bitmap.toString())
            Animations.clickAnim(it)
            Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToViewImageFragment(bitmap))
        }
    }

    /**
     * Asks for confirmation, then deletes the Storage image (unless it is the default) and the
     * Firestore document. It returns to the main screen only after the document delete succeeds.
     */
    private fun writeDelete(view: View) {
        requireView().findViewById<ImageView>(R.id.writeDelete).setOnClickListener {
            Animations.clickAnim(it)
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.delete_question))
                .setMessage(getString(R.string.delete_text))
                .setPositiveButton(getString(R.string.delete)) { _, _ ->
                    val reference = fs.reference
                    if (!imageName.equals("mona.png")) {
                        val imageReference = reference.child("images/$imageName")
                        // The Storage delete is not awaited and its outcome is not checked.
                        imageReference.delete()
                    }
                    // argumentId.toString() gives "null" for a new entry.
                    db.collection("Posts").document(argumentId.toString()).delete().addOnSuccessListener {
                        Messages.toastMessage(requireContext(), getString(R.string.delete_success))
                        Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
                    }.addOnFailureListener { exception ->
                        Messages.toastMessage(requireContext(), exception.localizedMessage)
                    }
                }.setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    Messages.toastMessage(requireContext(), getString(R.string.canceled))
                }.create()
            dialog.show()
        }
    }

    private fun toolbarWrite(view: View) {
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.write_menu)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_baseline_keyboard_backspace_24)
        // The back arrow repeats the callbackCheck logic: no dialog when both fields are empty or
        // unchanged, otherwise a Yes (save) or No (discard) prompt.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (requireView().findViewById<EditText>(R.id.writeText).text.isNotEmpty() || requireView().findViewById<EditText>(R.id.writeTitle).text.isNotEmpty()) {
                val text =  requireView().findViewById<EditText>(R.id.writeText).text.toString()
                val title = requireView().findViewById<EditText>(R.id.writeTitle).text.toString()
                if (text != textOld || title != titleOld) {
                    val dialog = AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.changes_qusetion))
                        .setMessage(getString(R.string.changes_text))
                        .setPositiveButton(getString(R.string.yes)) { _, _ ->
                            save(view)
                            Messages.toastMessage(requireContext(), getString(R.string.saved))
                        }.setNegativeButton(getString(R.string.no)) { _, _ ->
                            Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
                        }.create()
                    dialog.show()
                } else {
                    Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
                }
            } else {
                Navigation.findNavController(view).navigate(WriteFragmentDirections.actionWriteFragmentToMainFragment())
            }
        }
        // Each menu item only requests its permission; the real action happens in
        // onRequestPermissionsResult once it is granted.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.addMedia -> {
                    mediaPermission.request()
                    true
                }
                R.id.addAudio -> {
                    audioPermission.request()
                    true
                }
                R.id.share -> {
                    sharePermission.request()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
    }

    private fun writeSave(view: View) {
        // The button is made unclickable before saving so repeated taps cannot start several
        // uploads; it is not re-enabled in this class.
        requireView().findViewById<FloatingActionButton>(R.id.btnWriteSave).setOnClickListener {
            requireView().findViewById<FloatingActionButton>(R.id.btnWriteSave).isClickable = false
            save(view)
        }
    }

    /**
     * Each tap inflates a new dialog holding a free grid and a premium grid. A pick stores its
     * 1-based position in selectionEmoji, and Remove stores "0" and restores the placeholder icon.
     */
    private fun writeAddEmoji() {
        requireView().findViewById<ImageView>(R.id.writeAddEmoji).setOnClickListener {
            Animations.clickAnim(it)
            val dialogView = layoutInflater.inflate(R.layout.dialog_resource_file, null)
            val dialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .setTitle(getString(R.string.mood))
                .setNegativeButton(getString(R.string.remove)) { _, _ ->
                    requireView().findViewById<ImageView>(R.id.writeAddEmoji).setImageResource(R.drawable.ic_add_reaction_black_24dp)
                    selectionEmoji = "0"
                    Messages.toastMessage(requireContext(), getString(R.string.emoji_removed))
                }
                .create()
            // The dialog is shown before the grids are looked up in dialogView and get their
            // adapters and listeners.
            dialog.show()
            dialogView.findViewById<GridView>(R.id.gridViewPremium).adapter = adapter
            dialogView.findViewById<GridView>(R.id.gridView).adapter = adapterFree

            val imagePremium = dialogView.findViewById<ImageView>(R.id.imagePremium)
            Animations.clickAnimRepeat(imagePremium)

            dialogView.findViewById<GridView>(R.id.gridView).setOnItemClickListener { _, _, position, _ ->
                requireView().findViewById<ImageView>(R.id.writeAddEmoji).setImageResource(emoji[position])
                selectionEmoji = (position + 1).toString()
                dialog.dismiss()
            }

            // Premium emojis unlock after a rewarded ad, or directly when no ad is loaded
            dialogView.findViewById<ImageView>(R.id.imagePremium).setOnClickListener { premium ->
                Animations.clickAnim(premium)

                // With an ad loaded, the premium grid unlocks only inside the reward callback,
                // that is, after the user has earned the reward.
                if (mRewardedAd != null) {
                    mRewardedAd?.show(requireActivity(), OnUserEarnedRewardListener { item ->
                        val rewardAmount = item.amount
                        val rewardType = item.type
                        premiumUnlocked = true
                        if (premiumUnlocked) {
                            // Hiding the lock image and the premium layout, then attaching the
                            // item listener, is what makes premium emojis selectable; before this
                            // the premium grid has no click handler.
                            dialogView.findViewById<ImageView>(R.id.imagePremium).visibility = View.GONE
                            dialogView.findViewById<LinearLayout>(R.id.premiumLayout).visibility = View.GONE
                            dialogView.findViewById<GridView>(R.id.gridViewPremium).setOnItemClickListener { _, _, position, _ ->
                                requireView().findViewById<ImageView>(R.id.writeAddEmoji).setImageResource(emoji[position])
                                selectionEmoji = (position + 1).toString()
                                dialog.dismiss()
                            }
                        }
                    })
                } else {
                    // No loaded ad, either because loading failed, is still pending or the ad was
                    // already shown, so the grid unlocks at once.
                    premiumUnlocked = true
                    if (premiumUnlocked) {
                        dialogView.findViewById<ImageView>(R.id.imagePremium).visibility = View.GONE
                        dialogView.findViewById<LinearLayout>(R.id.premiumLayout).visibility = View.GONE
                        dialogView.findViewById<GridView>(R.id.gridViewPremium).setOnItemClickListener { _, _, position, _ ->
                            requireView().findViewById<ImageView>(R.id.writeAddEmoji).setImageResource(emoji[position])
                            selectionEmoji = (position + 1).toString()
                            dialog.dismiss()
                        }
                    }
                }
            }

            // Covers reopening the dialog after an earlier unlock in this fragment, where the
            // premium grid is shown and selectable at once.
            if (premiumUnlocked) {
                dialogView.findViewById<ImageView>(R.id.imagePremium).visibility = View.GONE
                dialogView.findViewById<LinearLayout>(R.id.premiumLayout).visibility = View.GONE
                dialogView.findViewById<GridView>(R.id.gridViewPremium).setOnItemClickListener { _, _, position, _ ->
                    requireView().findViewById<ImageView>(R.id.writeAddEmoji).setImageResource(emoji[position])
                    selectionEmoji = (position + 1).toString()
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Records that the text field was touched last, so voice input goes there.
     */
    private fun writeTextOnTouch() {
        requireView().findViewById<EditText>(R.id.writeText).setOnTouchListener { _, _ ->
            selectedView = 2
            // Returning false lets the EditText handle the touch as usual, keeping focus, cursor
            // and keyboard behavior.
            false
        }
    }

    /**
     * Records that the title field was touched last; onActivityResult reads this when speech comes
     * back.
     */
    private fun writeTitleOnTouch() {
        requireView().findViewById<EditText>(R.id.writeTitle).setOnTouchListener { _, _ ->
            selectedView = 1
            // Returning false keeps the title's normal touch handling.
            false
        }
    }
}
