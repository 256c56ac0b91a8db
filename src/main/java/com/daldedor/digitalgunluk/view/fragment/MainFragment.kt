/*
 * Shows the signed-in user's post feed. When online it asks MainViewModel to refresh, then
 * rebuilds the RecyclerView adapter from the view model's LiveData, and the search view filters
 * that adapter. It also sets up the navigation drawer, the profile photo from Firebase Storage,
 * banner and interstitial ads, swipe-to-refresh and the back button. onCreateView must run first,
 * because it sets auth and db. onViewCreated then creates the view model before any refresh,
 * observer or listener uses it. The interstitial kept by googleAd is handed to the language dialog
 * from the drawer menu.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.activity.addCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.adapter.FeedRecyclerAdapter
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Internet
import com.daldedor.digitalgunluk.helper.Language
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.view.LockActivity
import com.daldedor.digitalgunluk.view.LoginActivity
import com.daldedor.digitalgunluk.view.OtherActivity
import com.daldedor.digitalgunluk.viewmodel.MainViewModel

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The fragment is its own drawer item listener, so drawerSetup registers this and
 * onNavigationItemSelected receives every drawer tap.
 */
class MainFragment : Fragment(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onViewCreated and read by refresh, the observers and the swipe listener, so none of
     * them may run before that assignment.
     */
    lateinit var viewModel: MainViewModel // Viewmodel
    var job: Job? = null // Coroutine
    /**
     * Assigned only inside the storage success listener, just before Glide reads it.
     */
    private lateinit var downloadUrl: String // Profile Foto downloadurl

    /**
     * Read once when the fragment is constructed, then passed to Theme.image for the main
     * background and the drawer header image.
     */
    val theme = Theme.t
    private val storage = FirebaseStorage.getInstance() // Firebase
    /**
     * Starts empty and is replaced on every posts emission, so the search listener always filters
     * the adapter built from the latest list.
     */
    private var feedAdapter = FeedRecyclerAdapter(arrayListOf())
    private lateinit var auth: FirebaseAuth // Firebase
    private lateinit var db: FirebaseFirestore // Firebase
    /**
     * Stays null until a load succeeds, and goes back to null on load failure or once the ad has
     * shown. The language dialog may therefore receive null.
     */
    private var mInterstitialAd: InterstitialAd? = null // Reklam

    /** Coroutine */

    private val error = object : AbstractCoroutineContextElement(CoroutineExceptionHandler) , CoroutineExceptionHandler {
        // Shows the exception text as a toast; requireContext throws if the fragment is no longer
        // attached when this runs.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Messages.toastMessage(requireContext(),exception.localizedMessage)
        }
    }

    /** Fragment Lifecycle */

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        auth = Firebase.auth
        // Makes Firebase Auth use Turkish for the user-facing messages it sends.
        auth.setLanguageCode("tr")
        db = FirebaseFirestore.getInstance()

        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Scoping to this fragment keeps the same view model across configuration changes, so a
        // recreated view observes the data it already loaded.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        refresh()

        Theme.image(theme, requireView().findViewById(R.id.imageMainBack))
        // Assumes a user is signed in; with none, the !! throws here before any listener is set.
        val email = auth.currentUser!!.email.toString()

        // Owned by this fragment, so the back handling is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) { callbackCheck() }

        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMain).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMain).setHasFixedSize(true)
        val looper = Looper.getMainLooper()
        // Runs a second refresh one second after the first, on the main thread, unless the
        // fragment is detached by then.
        Handler(looper).postDelayed(
            {
                if (isAdded) refresh()
            }, 1000)


        // These calls all use requireView, so they must stay inside onViewCreated, after viewModel
        // is assigned.
        observeLiveData()
        googleAd()
        swipeRefreshListener()
        searchViewOnClick()
        menuProfileFotoSetup(email)
        btnWriteOnClick()
        drawerSetup()

    }


    /** View Functions */

    private fun refresh(){
        // Offline, only the toast is shown and the view model is not asked, so the current list
        // stays as it is.
        if (Internet.isOnline(requireContext())) {
            viewModel.refresh()
        } else {
            Messages.toastMessage(requireContext(),getString(R.string.check_connection))
        }
    }

    private fun observeLiveData() {
        // Each emission builds a new adapter from the list and also submits the same list to its
        // differ. For example, a list of 3 posts gives a fresh adapter showing those 3.
        viewModel.posts.observe(viewLifecycleOwner,{
            feedAdapter = FeedRecyclerAdapter(it)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewMain).adapter = feedAdapter
            feedAdapter.differ.submitList(it)


        })

        // true shows the progress overlay and false hides it, so the overlay tracks the view
        // model's loading state.
        viewModel.postLoading.observe(viewLifecycleOwner,{
            if (it){
                Log.e("WrtieLog", "Yükleniyor")
                requireView().findViewById<RelativeLayout>(R.id.progressBarMain).visibility = View.VISIBLE
            } else {
                Log.e("WrtieLog", "Kaydedildi")
                requireView().findViewById<RelativeLayout>(R.id.progressBarMain).visibility = View.GONE
            }

        })
    }

    private fun drawerSetup() {
        val drawer = requireView().findViewById<DrawerLayout>(R.id.drawer_layout)
        // Ties the toolbar's drawer button to the drawer. syncState makes the indicator match
        // whether the drawer is open.
        val toggle = ActionBarDrawerToggle(
            requireActivity(),
            drawer,
            requireView().findViewById(R.id.toolbarMain),
            R.string.Open,
            R.string.Close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = requireView().findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        // Reads the first drawer header; the name uses the same !! as onViewCreated and needs a
        // signed-in user.
        val headerview: View = navigationView.getHeaderView(0)
        val navUsername = headerview.findViewById<TextView>(R.id.userName)
        navUsername.text = auth.currentUser!!.displayName
        Theme.image(theme, headerview.findViewById(R.id.imageViewDrawer))
    }

    private fun btnWriteOnClick() {

        requireView().findViewById<FloatingActionButton>(R.id.btnWrite).setOnClickListener {

            val action = MainFragmentDirections.actionMainFragmentToWriteFragment(null,null, null,null,null,null,"0","")
            Navigation.findNavController(it).navigate(action)
        }


    }

    // Menüdeki Fotoğrafı Ayarlam
    private fun menuProfileFotoSetup(email:String) {

        // The failure handler comes from the error element. The download URL listener runs later,
        // and does nothing if this fragment's view is gone by then.
        CoroutineScope(Dispatchers.IO + error).launch {
            // Looks for the photo at images/<email> in storage. The coroutine only starts the
            // request, and the success listener later fills the menu photo with Glide.
            storage.reference.child("images").child(email).downloadUrl.addOnSuccessListener { uri ->
                if (view == null) return@addOnSuccessListener
                downloadUrl = uri.toString()
                Glide.with(requireContext())
                        .load(downloadUrl)
                        .into(requireView().findViewById<ImageView>(R.id.menuProfileFoto))

            }

        }


        // A tap plays the click animation on the photo and then opens the profile screen.
        requireView().findViewById<CircleImageView>(R.id.menuProfileFoto).setOnClickListener {

            val image = requireView().findViewById<View>(R.id.menuProfileFoto)
            Animations.clickAnim(image)
            Navigation.findNavController(it).navigate(
                MainFragmentDirections.actionMainFragmentToProfileFragment()
            )
        }


    }



    // Aşadı Yukarı Yenile
    private fun swipeRefreshListener() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {


            // Runs the view model refresh on the main thread; when the job finishes, the swipe
            // spinner is turned off.
            val job = CoroutineScope(Dispatchers.Main).launch {
                viewModel.refresh()
                Log.e("ref","Refresed")
            }
            job.invokeOnCompletion {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
                job.cancel()
            }


        }

    }

    // Arama Çubuğu
    private fun searchViewOnClick()  {

        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {

                    // Filters on submit as well as on each change. Returning false leaves the
                    // SearchView's default handling in place.
                    override fun onQueryTextSubmit(query: String?): Boolean {

                        feedAdapter.filter.filter(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Filters on every keystroke, so typing "ab" filters with "a" and then
                        // with "ab".
                        feedAdapter.filter.filter(newText)
                        return false
                    }


                })



    }




    /**  Works (Functions)  */
    // Geri tuşu Callback
    private fun callbackCheck() {
        val drawer = requireView().findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back first closes an open drawer. Otherwise it sends the user to the home screen, which
        // puts the app in the background instead of popping this fragment.
        when {
            drawer.isDrawerOpen(GravityCompat.START) -> {
                drawer.closeDrawer(GravityCompat.START)
            }
            else -> {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                // Assigning flags replaces any earlier flags, leaving only CLEAR_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
    }

    // Reklamların Yüklenmesi
    private fun googleAd() {

        var adRequest = AdRequest.Builder().build()
        // The SDK is initialised before the banner request on the next line.
        MobileAds.initialize(requireContext())
        requireView().findViewById<AdView>(R.id.adViewMain).loadAd(adRequest)


        // Geçiş Reklam İd
        adRequest = AdRequest.Builder().build()
        // Loading is asynchronous; the interstitial field is only set once one of these callbacks
        // runs.
        InterstitialAd.load(requireContext(),"ca-app-pub-0000000000000000/0000000000", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("TAG", adError.message)
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d("TAG", "Ad was loaded.")
                mInterstitialAd = interstitialAd

                // Attached as soon as the ad loads, so every show of this ad reports through these
                // callbacks.
                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d("Ad", "Ad was dismissed.")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("Ad", "Ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("Ad", "Ad showed fullscreen content.")
                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd = null
                    }

                }
            }
        })
    }

    // Yan Menü Seçeneklerindeki İşlemler
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Profile and theme change destinations in the nav graph, lock and other open activities,
        // font shows a placeholder dialog, and language opens a dialog with the current
        // interstitial.
        when (item.itemId) {
            R.id.profileDrawer -> Navigation.findNavController(requireView()).navigate(MainFragmentDirections.actionMainFragmentToProfileFragment())

            R.id.lockDrawer -> startActivity(Intent(requireActivity(),LockActivity::class.java))
            R.id.languagesDrawer -> {
                Language.showLanguageDialog(requireActivity(),getString(R.string.change_language), mInterstitialAd)

            }
            R.id.themeStyleDrawer -> Navigation.findNavController(requireView()).navigate(MainFragmentDirections.actionMainFragmentToThemeFragment())
            R.id.fontDrawer ->{
                val dialog = AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.comming_soon))
                    .setMessage("")
                    .create()
                dialog.show()
            }
            R.id.otherDrawer -> startActivity(Intent(requireActivity(), OtherActivity::class.java))
            R.id.logOutDrawer -> {
                // Signs out, opens login and finishes this activity, so back cannot return to the
                // feed.
                auth.signOut()
                val intent = Intent(requireActivity(),LoginActivity::class.java)
                requireActivity().startActivity(intent)
                requireActivity().finish()
            }

        }

        // The drawer closes after every item, and returning true marks the item as selected.
        requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

}
