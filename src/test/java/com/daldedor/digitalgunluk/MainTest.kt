/*
 * Robolectric tests of MainActivity with a signed-in user. They cover the feed and search, the
 * write screen with emoji, pictures, dictation, editing and deleting, the full-size picture, the
 * profile screen, themes, the drawer, and start-up push and ad calls. setUp resets the backend and
 * creates the user before each test. Tests launch the activity, drive it with helpers that type,
 * click, open toolbar menus and press dialog buttons, and then check documents, storage, auth
 * state, toasts and the shown fragment. Gallery, crop and speech answers are fed back through
 * Robolectric's queue of started activities.
 */
package com.daldedor.digitalgunluk

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.net.Uri
import android.speech.RecognizerIntent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.daldedor.digitalgunluk.Backend.MAIL
import com.daldedor.digitalgunluk.Backend.PASSWORD
import com.daldedor.digitalgunluk.adapter.FeedRecyclerAdapter
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.view.LoginActivity
import com.daldedor.digitalgunluk.view.MainActivity
import com.daldedor.digitalgunluk.view.fragment.MainFragment
import com.daldedor.digitalgunluk.view.fragment.ProfileFragment
import com.daldedor.digitalgunluk.view.fragment.ViewImageFragment
import com.daldedor.digitalgunluk.view.fragment.WriteFragment
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.storage.FirebaseStorage
import com.lyrebirdstudio.croppylib.CropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * Set by launch, and replaced when openPost launches a fresh activity.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Backend.reset()
        Backend.user()
    }

    private fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the feed, profile and start-up calls 1500 ms of looper time before any assertion.
        idle(1500)
        return activity
    }

    private fun feed() = activity.findViewById<RecyclerView>(R.id.recyclerViewMain)
    /**
     * Reads the adapter's current list, which is the order and selection the feed shows.
     */
    private fun titles() = (feed().adapter as FeedRecyclerAdapter).differ.currentList.map { it.title }
    private fun row(position: Int): View {
        // A measure and layout pass makes the RecyclerView create view holders. Without it,
        // findViewHolderForAdapterPosition returns null.
        feed().measure(1000, 2000); feed().layout(0, 0, 1000, 2000)
        return feed().findViewHolderForAdapterPosition(position)!!.itemView
    }
    private fun menu(toolbar: Int, item: Int) {
        // Runs the menu item as a tap on it would.
        activity.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(item, 0); idle()
    }
    /**
     * Gives the positive action 300 ms for its backend calls.
     */
    private fun positive() { dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(300) }
    /**
     * The file path is resolved against the test's working directory.
     */
    private val picture = File("src/main/res/drawable/orange.png").readBytes()

    /** Answers the gallery pick that the screen started, then runs the crop that it starts in turn. */
    private fun pickAndCrop(): Pair<Int, Uri> {
        // Each read takes the intent off the queue, so the first one must be the gallery pick, and
        // the second read gets the crop the screen starts after the pick.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(activity.cacheDir, "picked.png").apply { writeBytes(picture) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The crop activity is only created, and its result code and intent are handed back to the
        // screen.
        val cropper = shadowOf(Robolectric.buildActivity(CropActivity::class.java, crop.intent).create().get())
        shadowOf(activity).receiveResult(crop.intent, cropper.resultCode, cropper.resultIntent)
        idle(300)
        // Returns the request code the screen used for the crop, and the URI of the cropped image.
        return crop.requestCode to cropper.resultIntent.data!!
    }

    /**
     * The permissions are granted before a menu action, so the screen goes on without asking.
     */
    private fun grant() = shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)

    @Test
    fun feedListsOwnPostsNewestFirstSearchesAndOpensOne() {
        // The posts are seeded out of time order, with one post belonging to another mail. The
        // feed must keep only the user's three, sorted 300, 200, 100.
        Backend.post("Monday", 100)
        Backend.post("Wednesday", 300, emoji = "3")
        Backend.post("Tuesday", 200)
        Backend.post("Not mine", 400, email = "other@example.com")
        launch()
        assertEquals(listOf("Wednesday", "Tuesday", "Monday"), titles())
        assertEquals("Wednesday", row(0).findViewById<TextView>(R.id.rowTitle).text.toString())
        // The Wednesday post has emoji "3", so its row shows one. The Tuesday post's "0" shows
        // none.
        assertTrue(row(0).findViewById<ImageView>(R.id.rowEmoji).drawable != null)
        assertNull(row(1).findViewById<ImageView>(R.id.rowEmoji).drawable)

        activity.findViewById<SearchView>(R.id.searchView).setQuery("DAY", false)
        // Filtering runs on a background thread, so the test polls. "DAY" keeps all three because
        // case is ignored.
        waitFor("filter") { titles() == listOf("Wednesday", "Tuesday", "Monday") }
        activity.findViewById<SearchView>(R.id.searchView).setQuery("tues", false)
        waitFor("filter") { titles() == listOf("Tuesday") }

        // After the search, row 0 is the Tuesday post. Its title and text must fill the write
        // screen.
        row(0).performClick(); idle()
        assertTrue(activity.screen() is WriteFragment)
        assertEquals("Tuesday", activity.findViewById<EditText>(R.id.writeTitle).text.toString())
        assertEquals("text of Tuesday", activity.findViewById<EditText>(R.id.writeText).text.toString())
    }

    private fun writeScreen() {
        launch()
        activity.click(R.id.btnWrite)
        assertTrue(activity.screen() is WriteFragment)
    }

    @Test
    fun newPostWithoutPictureGetsDefaultImageAndNoEmoji() {
        // Saving without a picture stores the default image name, emoji "0" and the user's mail,
        // and returns to the feed.
        writeScreen()
        activity.type(R.id.writeTitle, "First day")
        activity.type(R.id.writeText, "It rained.")
        activity.click(R.id.btnWriteSave)
        idle(300)
        val post = Backend.docs("Posts").single()
        assertEquals("First day", post.get("title"))
        assertEquals("It rained.", post.get("text"))
        assertEquals(MAIL, post.get("userEmail"))
        assertEquals("mona.png", post.get("imageName"))
        assertEquals("0", post.get("selectedEmoji"))
        assertTrue(activity.screen() is MainFragment)
    }

    @Test
    @Config(shadows = [FileImageDecoder::class])
    fun newPostStoresPremiumEmojiAndCroppedPicture() {
        writeScreen()
        activity.type(R.id.writeTitle, "Picnic")
        activity.click(R.id.writeAddEmoji)
        val emojis = dialog()
        // The premium section starts visible, and tapping its header hides it.
        assertEquals(View.VISIBLE, emojis.findViewById<View>(R.id.premiumLayout)!!.visibility)
        emojis.findViewById<View>(R.id.imagePremium)!!.performClick(); idle()
        assertEquals(View.GONE, emojis.findViewById<View>(R.id.premiumLayout)!!.visibility)
        // Position 20 is stored as "21", one higher, which matches the 1-based read of
        // selectedEmoji in the feed adapter.
        emojis.findViewById<GridView>(R.id.gridViewPremium)!!.performItemClick(null, 20, 20); idle()
        assertFalse(emojis.isShowing)

        grant()
        menu(R.id.toolbar, R.id.addMedia)
        val (requestCode, cropped) = pickAndCrop()
        // 101 is the request code the write screen's crop must use. The profile photo test expects
        // 103.
        assertEquals(101, requestCode)

        activity.click(R.id.btnWriteSave)
        idle(300)
        val post = Backend.docs("Posts").single()
        assertEquals("21", post.get("selectedEmoji"))
        val name = post.get("imageName") as String
        assertNotEquals("mona.png", name)
        // Here the download URL's path is read as a local file, so its bytes can be compared with
        // the original picture.
        val stored = File(Uri.parse(post.get("downloadUrl") as String).path!!)
        assertEquals(picture.toList(), stored.readBytes().toList())
        assertEquals(cropped.toString(), post.get("imageURI"))
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirst() {
        writeScreen()
        activity.type(R.id.writeTitle, "Draft")
        // Back with an unsaved title brings up the dialog and keeps the write screen. The negative
        // button leaves without storing anything.
        activity.onBackPressed(); idle()
        assertEquals("Save your changes?", dialogTitle())
        assertTrue(activity.screen() is WriteFragment)
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        assertTrue(activity.screen() is MainFragment)
        assertTrue(Backend.docs("Posts").isEmpty())
    }

    @Test
    fun dictationAppendsToTouchedField() {
        writeScreen()
        activity.type(R.id.writeTitle, "Day")
        // The touch is a down event at (1, 1) on the title field.
        activity.findViewById<View>(R.id.writeTitle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        grant()
        menu(R.id.toolbar, R.id.addAudio)
        val speech = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        val said = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("one"))
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, said); idle()
        // The recognized word is added after the title's text with a space.
        assertEquals("Day one", activity.findViewById<EditText>(R.id.writeTitle).text.toString())
        menu(R.id.toolbar, R.id.addAudio)
        // The second result lands in the text field. Although that field was empty, the space is
        // still put before the word.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, said); idle()
        assertEquals(" one", activity.findViewById<EditText>(R.id.writeText).text.toString())
    }

    private fun openPost(imageName: String) {
        // The default image is already stored. Any other name is first uploaded as a one-byte
        // file, so the post has a picture of its own.
        if (imageName != "mona.png") {
            FirebaseStorage.getInstance().reference.child("images/$imageName")
                .putFile(Uri.fromFile(File(activity.cacheDir, "own.png").apply { writeBytes(byteArrayOf(9)) }))
        }
        Backend.post("Old", 100, emoji = "2", imageName = imageName)
        // The current activity is closed and a fresh one is launched, so the feed shows the newly
        // seeded post. Row 0 is then opened.
        activity.onBackPressed()
        activity = launch()
        row(0).performClick(); idle()
    }

    @Test
    fun editReplacesTheOldPost() {
        launch()
        openPost("own1")
        val oldId = Backend.docs("Posts").single().id
        activity.type(R.id.writeTitle, "New")
        activity.click(R.id.btnWriteSave)
        idle(300)
        val post = Backend.docs("Posts").single()
        assertNotEquals(oldId, post.id)
        assertEquals("New", post.get("title"))
        assertEquals("2", post.get("selectedEmoji"))
        // No new picture was picked, so the post keeps its stored one
        assertEquals("own1", post.get("imageName"))
        assertTrue(FirebaseStorage.getInstance().reference.child("images/own1").downloadUrl.isSuccessful)
    }

    private fun saveStaysPossible() {
        // After a failed save, the progress bar must be hidden, the save button must respond, and
        // the write screen must still be shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBarWrite).visibility)
        assertTrue(activity.findViewById<View>(R.id.btnWriteSave).isClickable)
        assertTrue(activity.screen() is WriteFragment)
    }

    @Test
    @Config(shadows = [FileImageDecoder::class])
    fun failedUploadIsShownAndSaveStaysPossible() {
        writeScreen()
        activity.type(R.id.writeTitle, "Picnic")
        grant()
        menu(R.id.toolbar, R.id.addMedia)
        // The cropped file is deleted before saving, so the upload fails with a "No such file"
        // message.
        File(pickAndCrop().second.path!!).delete()
        activity.click(R.id.btnWriteSave)
        idle(300)
        assertTrue(toast()!!.contains("No such file"))
        saveStaysPossible()

        // A post whose stored picture is gone
        Backend.post("Old", 100, imageName = "gone")
        launch()
        row(0).performClick(); idle()
        activity.click(R.id.btnWriteSave)
        idle(300)
        assertEquals("Object does not exist at location images/gone.", toast())
        saveStaysPossible()
    }

    @Test
    fun deleteRemovesPostAndItsPictureButNeverTheDefault() {
        launch()
        openPost("own2")
        // Deleting removes the post together with its own picture.
        activity.click(R.id.writeDelete)
        positive()
        assertTrue(Backend.docs("Posts").isEmpty())
        assertFalse(FirebaseStorage.getInstance().reference.child("images/own2").downloadUrl.isSuccessful)
        assertTrue(activity.screen() is MainFragment)

        // For a post using the default image, the post is removed but the default file stays.
        openPost("mona.png")
        activity.click(R.id.writeDelete)
        positive()
        assertTrue(Backend.docs("Posts").isEmpty())
        assertTrue(FirebaseStorage.getInstance().reference.child("images/mona.png").downloadUrl.isSuccessful)
    }

    @Test
    fun pictureOpensFullSizeAndBackReturnsToWriting() {
        writeScreen()
        activity.type(R.id.writeTitle, "Kept")
        // The image is set directly, so the full-size screen has something to show without a pick.
        activity.findViewById<ImageView>(R.id.writeUploadImage).setImageResource(R.drawable.orange)
        idle()
        activity.click(R.id.writeUploadImage)
        assertTrue(activity.screen() is ViewImageFragment)
        assertTrue(activity.findViewById<ImageView>(R.id.viewImage).drawable != null)
        // Back must return to the same write screen with the typed title still there.
        activity.onBackPressed(); idle()
        assertTrue(activity.screen() is WriteFragment)
        assertEquals("Kept", activity.findViewById<EditText>(R.id.writeTitle).text.toString())
    }

    private fun profileScreen() {
        launch()
        activity.click(R.id.menuProfileFoto)
        assertTrue(activity.screen() is ProfileFragment)
    }

    @Test
    fun profileChangesName() {
        profileScreen()
        // The new name must reach both the auth profile and the screen's name field.
        activity.click(R.id.profileName)
        dialog().findViewById<EditText>(R.id.changeName)!!.setText("Ayşe Yılmaz")
        positive()
        assertEquals("Ayşe Yılmaz", Backend.auth.currentUser!!.displayName)
        assertEquals("Ayşe Yılmaz", activity.findViewById<TextView>(R.id.profileName).text.toString())
    }

    @Test
    @Config(shadows = [FileImageDecoder::class])
    fun profilePhotoIsSetThroughCropAndRemoved() {
        profileScreen()
        grant()
        activity.click(R.id.imageViewProfile)
        // The photo is uploaded under images/ plus the user's mail, with the same bytes, and is
        // set on the auth profile. The delete menu then removes the file.
        assertEquals(103, pickAndCrop().first)
        val photo = FirebaseStorage.getInstance().reference.child("images/$MAIL").downloadUrl
        assertEquals(picture.toList(), File(photo.result.path!!).readBytes().toList())
        assertTrue(Backend.auth.currentUser!!.photoUrl != null)
        menu(R.id.toolbarProfile, R.id.deleteImage)
        positive()
        assertEquals("Photo removed", toast())
        assertFalse(FirebaseStorage.getInstance().reference.child("images/$MAIL").downloadUrl.isSuccessful)
    }

    @Test
    fun leavingMainOrProfileBeforePhotoArrivesIsSafe() {
        val photo = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "me.png").apply { writeBytes(picture) })
        FirebaseStorage.getInstance().reference.child("images/$MAIL").putFile(photo)
        // The profile gets a stored photo before launch, so MainActivity begins loading it.
        Backend.auth.currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setPhotoUri(photo).build())
        // visible() would run the answer, which comes from a background thread
        var main = Robolectric.buildActivity(MainActivity::class.java).create().start()
        // The first activity is created and started but never resumed. It is destroyed after 100
        // ms of real time, while its photo request may still be running.
        Thread.sleep(100)
        main.stop().destroy()
        idle(1500)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1500)
        main.get().findViewById<View>(R.id.menuProfileFoto).performClick()
        // Runs the navigation at once, so the profile screen is shown before it is checked and
        // torn down. The test passes only if nothing throws.
        main.get().supportFragmentManager.fragments[0].childFragmentManager.executePendingTransactions()
        assertTrue(main.get().screen() is ProfileFragment)
        main.pause().stop().destroy()
        idle()
    }

    private fun changeMail(mail: String) {
        // The first dialog asks for the password, and the one it opens asks for the new mail.
        activity.click(R.id.profileMail)
        dialog().findViewById<EditText>(R.id.cPassword)!!.setText(PASSWORD)
        positive()
        dialog().findViewById<EditText>(R.id.cMail)!!.setText(mail)
        positive()
    }

    @Test
    fun mailChangeGoesOnlyToAFreeAddress() {
        // Creating the second account signs it in, so the main user signs back in before the
        // profile opens.
        Backend.auth.createUserWithEmailAndPassword("can@example.com", PASSWORD)
        Backend.auth.signInWithEmailAndPassword(MAIL, PASSWORD)
        profileScreen()
        // A taken address is refused and the user stays signed in. A free address signs the user
        // out and starts the login screen.
        changeMail("can@example.com")
        assertEquals("The email address is already in use by another account.", toast())
        assertTrue(Backend.auth.currentUser != null)
        assertNull(activity.started())
        changeMail("ayse.new@example.com")
        assertNull(Backend.auth.currentUser)
        assertEquals(LoginActivity::class.java.name, activity.started())
    }

    @Test
    fun passwordChangeNeedsTheOldPassword() {
        profileScreen()
        activity.click(R.id.btnProfile)
        // A wrong old password gives a toast. The right one sets the new password, which must then
        // work for sign-in.
        dialog().findViewById<EditText>(R.id.changePasswordOld)!!.setText("wrong")
        dialog().findViewById<EditText>(R.id.changePasswordNew)!!.setText("newpass")
        positive()
        assertEquals("The password is wrong.", toast())
        activity.click(R.id.btnProfile)
        dialog().findViewById<EditText>(R.id.changePasswordOld)!!.setText(PASSWORD)
        dialog().findViewById<EditText>(R.id.changePasswordNew)!!.setText("newpass")
        positive()
        Backend.auth.signOut()
        assertTrue(Backend.auth.signInWithEmailAndPassword(MAIL, "newpass").isSuccessful)
    }

    @Test
    fun deleteAccountNeedsPasswordThenRemovesEverything() {
        Backend.post("Mine", 100, imageName = "own3")
        profileScreen()
        // An empty password and a wrong password each give their own toast and keep the account.
        for ((password, message) in listOf("" to "Enter your password", "wrong" to "Wrong password")) {
            menu(R.id.toolbarProfile, R.id.deleteAccount)
            dialog().findViewById<EditText>(R.id.cPassword)!!.setText(password)
            positive()
            assertEquals(message, toast())
            assertTrue(Backend.auth.currentUser != null)
        }
        menu(R.id.toolbarProfile, R.id.deleteAccount)
        dialog().findViewById<EditText>(R.id.cPassword)!!.setText(PASSWORD)
        // The right password removes the user's posts, the users and theme documents, and the auth
        // account, then starts the login screen.
        positive()
        assertTrue(Backend.docs("Posts").isEmpty())
        assertNull(Backend.doc("users", MAIL))
        assertNull(Backend.doc("theme", MAIL))
        assertNull(Backend.auth.currentUser)
        assertFalse(Backend.auth.signInWithEmailAndPassword(MAIL, PASSWORD).isSuccessful)
        assertEquals(LoginActivity::class.java.name, activity.started())
    }

    @Test
    fun tappedThemeIsStoredAndApplied() {
        launch()
        activity.drawerItem(R.id.themeStyleDrawer)
        val pager = activity.findViewById<ViewPager2>(R.id.themePager)
        idle()
        // ViewPager2 keeps its pages in a RecyclerView as its first child. The card tapped is the
        // one on the current page, which must store theme 1.
        val card = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
            .itemView.findViewById<View>(R.id.themeCard)
        card.performClick(); idle(300)
        assertEquals(1, Backend.doc("theme", MAIL)!!["theme"])
        assertEquals(1, Theme.t)
        assertEquals("Theme changed", toast())
    }

    @Test
    fun drawerLogsOutAndBackClosesItFirst() {
        launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START); idle(500)
        // Back with the drawer open must only close the drawer, without starting anything.
        activity.onBackPressed(); idle(500)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(activity.started())
        // Logging out from the drawer signs the user out and starts the login screen.
        activity.drawerItem(R.id.logOutDrawer)
        assertNull(Backend.auth.currentUser)
        assertEquals(LoginActivity::class.java.name, activity.started())
    }

    @Test
    fun mainAsksForPushTokenAndRunsWithoutAds() {
        launch()
        // Start-up must log the push token and the ad load result under these tags, and the ad
        // view stays visible.
        assertTrue(ShadowLog.getLogsForTag("Token").any { it.msg == "FCM registration token received" })
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "No fill." })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adViewMain).visibility)
    }
}
