/*
 * Shows a swipeable carousel of themes that advances by itself every two seconds, preloads an
 * interstitial ad and shows it when a theme item is clicked. Clicks come back from the adapter
 * through onItemClick. One Handler and Runnable drive the auto-advance: each page selection
 * reschedules it, onPause cancels it and onResume restarts it. The carousel setup runs in a
 * main-thread coroutine launched from onViewCreated, so it happens after that method returns.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.adapter.ThemeSliderAdapter
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.model.ThemeSlider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThemeFragment : Fragment(), ThemeSliderAdapter.Listener {





    /**
     * Read when the fragment is constructed, so a user must already be signed in. The email is
     * handed to the slider adapter.
     */
    private val user = Firebase.auth.currentUser
    private val email: String = user!!.email.toString()

    /**
     * Holds the loaded ad until it is shown. It is null when the ad is not yet loaded, failed to
     * load, or has already been shown.
     */
    private var mInterstitialAd: InterstitialAd? = null


    private var viewPager: ViewPager2? = null
    /**
     * Bound to the looper of the thread that constructs the fragment; it only ever carries
     * sliderRunnable.
     */
    val sliderHandler = Handler()
    // Auto-advances the theme slider by one page
    val sliderRunnable = Runnable {
        // Each page change triggers onPageSelected, which posts this again, so the carousel keeps
        // advancing one page every 2000 ms.
        viewPager!!.setCurrentItem(viewPager!!.currentItem + 1)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_theme, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        googleAd()


        viewPager = view.findViewById(R.id.themePager)


        requireView().findViewById<Toolbar>(R.id.toolbarTheme)
            .setNavigationIcon(R.drawable.ic_baseline_keyboard_backspace_24)
        requireView().findViewById<Toolbar>(R.id.toolbarTheme).setNavigationOnClickListener {

            Navigation.findNavController(it)
                .navigate(ThemeFragmentDirections.actionThemeFragmentToMainFragment())

        }

        // Dispatchers.Main posts this block rather than running it in place, so the Theme.image
        // call below runs before the adapter is attached.
        CoroutineScope(Dispatchers.Main).launch {
            requireView().findViewById<ViewPager2>(R.id.themePager).adapter = ThemeSliderAdapter(
                Theme.list.toMutableList(), email,
                requireActivity(), requireView().findViewById<ViewPager2>(R.id.themePager), this@ThemeFragment
            )

            requireView().findViewById<ViewPager2>(R.id.themePager).apply {
                clipToPadding = false
                clipChildren = false
                // Keeps three pages on each side of the current one laid out, so the neighbours
                // left visible by the disabled clipping are already bound.
                offscreenPageLimit = 3


                // ViewPager2's first child is its internal RecyclerView. Turning off its
                // over-scroll removes the edge glow.
                getChildAt(0).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            }

            val compositePageTransformer = CompositePageTransformer().apply {

                addTransformer(MarginPageTransformer(40))
                // Shrinks neighbouring pages vertically
                addTransformer { page, position ->
                    val r = 1 - Math.abs(position)
                    // position is 0 for the centred page and ±1 for its neighbours. So 0 gives
                    // scale 1.0, ±1 gives 0.85, and ±0.5 gives 0.925.
                    page.scaleY = 0.85f + r * 0.15f
                }

            }


            requireView().findViewById<ViewPager2>(R.id.themePager)
                .setPageTransformer(compositePageTransformer)


            viewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {


                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Removing first keeps only one pending advance, so a manual swipe restarts
                    // the two-second wait instead of adding a second timer.
                    sliderHandler.removeCallbacks(sliderRunnable)
                    sliderHandler.postDelayed(sliderRunnable, 2000)
                }

            })


        }



        Theme.image(Theme.t,requireView().findViewById(R.id.themeImageBack))




    }





    override fun onPause() {
        super.onPause()
        sliderHandler.removeCallbacks(sliderRunnable)
    }

    override fun onResume() {
        super.onResume()
        sliderHandler.postDelayed(sliderRunnable, 2000)
    }


    private fun googleAd() {
        val adRequest = AdRequest.Builder().build()


        // Loading is asynchronous; until onAdLoaded fires, mInterstitialAd stays null and clicks
        // only log.
        InterstitialAd.load(requireContext(),"YOUR_AD_UNIT_ID",adRequest,object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    Log.d("Reklam","Reklam  Not  Loaded")
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    Log.d("Reklam","Reklam Loaded")

                    mInterstitialAd?.setFullScreenContentCallback(object: FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "Ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "Ad failed to show.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            Log.d("TAG", "Ad showed fullscreen content.")
                            // Clearing the reference here means each loaded ad is shown once, and
                            // later clicks only log.
                            mInterstitialAd = null
                        }
                    })
                }
            })

    }

    /**
     * The fragment passes itself to the adapter as its Listener. This shows the ad if one is
     * loaded and ignores the chosen theme.
     */
    override fun onItemClick(theme: ThemeSlider) {
        Log.e("Reklam","Reklam tatatatatat")
        if (mInterstitialAd!=null){
            Log.e("Reklam","Reklam Gösterildiii")
            mInterstitialAd?.show(requireActivity())


        }else{
            Log.e("Reklam","Reklam Yüklenmedi")

        }

    }

}
