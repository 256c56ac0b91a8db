/*
 * Builds a screen of cards that each play a click animation and then either send an email, open a
 * share chooser limited to a few apps, or run a star-rating dialog. onViewCreated styles the
 * drawer image and attaches the toolbar and card listeners. Every helper uses requireView, so each
 * one depends on the inflated layout. Rating happens in two steps: cVoteOnClick shows five stars,
 * and the tapped star opens alertFive for five stars or alert(n) for one to four, then dismisses
 * the first dialog.
 */
package com.daldedor.digitalgunluk.view.fragment

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.view.MainActivity

class OtherFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_other, container, false)
    }

    /**
     * Runs after onCreateView has returned the layout, so requireView() in the helpers called
     * below finds it; calling them before a view exists would throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Theme.image receives Theme.t and the drawer ImageView; what it changes is decided inside
        // Theme.
        Theme.image(Theme.t, requireView().findViewById(R.id.imageDrawerOther))

        toolbarSetUp()
        cAdvOnClick()
        cUsOnClick()
        cShareOnClick()
        cVoteOnClick()
    }

    /**
     * The navigation arrow launches MainActivity with a plain Intent and no flags rather than
     * popping the fragment back stack.
     */
    private fun toolbarSetUp(){
        requireView().findViewById<Toolbar>(R.id.toolbarOther).setNavigationIcon(R.drawable.ic_baseline_keyboard_backspace_24)
        requireView().findViewById<Toolbar>(R.id.toolbarOther).setNavigationOnClickListener {
            startActivity(Intent(requireActivity(), MainActivity::class.java))
        }
    }

    private fun cAdvOnClick(){
        // Clicking this card runs Animations.clickAnim and nothing else.
        requireView().findViewById<CardView>(R.id.cAdv).setOnClickListener{view ->
            Animations.clickAnim(view)
        }
    }

    private fun cUsOnClick(){
        requireView().findViewById<CardView>(R.id.cUs).setOnClickListener { view ->
            Animations.clickAnim(view)

            // ACTION_SENDTO with a mailto data URI targets email apps; only a subject, the
            // about_app string, is added and no body is set.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto: help@notes-app.example")
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_app))
            startActivity(intent)
        }
    }

    private fun cShareOnClick(){
        requireView().findViewById<CardView>(R.id.cShare).setOnClickListener { view ->
            Animations.clickAnim(view)
            val pm = requireActivity().packageManager
            // Components that are not one of the supported share targets get hidden from the chooser
            val excludedComponents: MutableCollection<ComponentName> = ArrayList()
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            // The shared text is share_app_message followed directly by the package name, with no
            // separator added here.
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                (getString(R.string.share_app_message)
                        + "com.daldedor.digitalgunluk"))
            // Lists every activity that can take a text/plain ACTION_SEND; flags 0 adds no extra
            // matching constraints.
            val resInfos = pm.queryIntentActivities(shareIntent, 0)
            for (resInfo in resInfos) {
                val packageName = resInfo.activityInfo.packageName
                val name = resInfo.activityInfo.name
                // Matching is by substring, so any package containing one of the five names is
                // kept, for example both com.facebook.katana and com.facebook.orca; every other
                // resolved activity goes into the exclusion list.
                if (!packageName.contains("com.facebook")
                        && !packageName.contains("com.twitter.android")
                        && !packageName.contains("com.google.android.gm")
                        && !packageName.contains("com.android.mms")
                        && !packageName.contains("com.whatsapp")) excludedComponents.add(
                        ComponentName(packageName, name))
            }
            // When every resolved activity was excluded the chooser would be empty, so a toast is
            // shown instead; for example 4 resolved and 4 excluded gives 4 == 4. With nothing
            // resolved both sizes are 0, which also takes this branch.
            if (excludedComponents.size == resInfos.size) {
                Messages.toastMessage(requireContext(), getString(R.string.cant_find_app))

            } else {
                val chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_app))
                // EXTRA_EXCLUDE_COMPONENTS hides the collected components. What the chooser shows
                // is the resolved list minus excludedComponents.
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludedComponents.toTypedArray())
                startActivity(chooserIntent)

            }
        }
    }

    private fun cVoteOnClick(){
        // Opens the first rating dialog; each star image in its custom view gets its own listener
        // once the dialog is shown.
        requireView().findViewById<CardView>(R.id.cVote).setOnClickListener { view ->
            Animations.clickAnim(view)
            // Inflated with a null parent because setView makes the dialog its container.
            val resourceFile = layoutInflater.inflate(R.layout.vote_resource_file, null)

            val alert = AlertDialog.Builder(requireContext())
                .setView(resourceFile)
                .setTitle(getString(R.string.feedback_importent))
                .setMessage(R.string.vote_alert_text)
                .create()
            // The star listeners are attached after show(), which works because they only need the
            // already inflated view.
            alert.show()

            // Each star listener opens its follow-up dialog first and then dismisses alert, which
            // here is the first rating dialog, not the new one.
            resourceFile.findViewById<ImageView>(R.id.starFife).setOnClickListener {
                alertFive()
                alert.dismiss()
            }

            resourceFile.findViewById<ImageView>(R.id.starFour).setOnClickListener {
                // Ratings one to four go to alert with that count, which shows a separate copy of
                // the star layout coloured to match.
                alert(4)
                alert.dismiss()
            }
            resourceFile.findViewById<ImageView>(R.id.starThree).setOnClickListener {
                alert(3)
                alert.dismiss()
            }
            resourceFile.findViewById<ImageView>(R.id.starTwo).setOnClickListener {
                alert(2)
                alert.dismiss()
            }
            resourceFile.findViewById<ImageView>(R.id.starOne).setOnClickListener {
                alert(1)
                alert.dismiss()
            }

        }
    }

    /**
     * stars is the star count chosen. Stars from starOne up to starOne + stars - 1 get R.color.star,
     * and the rest get the divider colour. For example, stars = 3 colours starOne, starTwo and
     * starThree.
     * A value outside 1..4 matches no branch and leaves the layout's own colours.
     */
    private fun alert(stars: Int){
        // A fresh copy of the star layout is inflated, so colouring it here leaves the first
        // dialog's star views untouched.
        val resourceFile = layoutInflater.inflate(R.layout.vote_resource_file, null)

        val alert = AlertDialog.Builder(requireContext())
            .setView(resourceFile)
            .setTitle(getString(R.string.not_like))
            .setMessage(getString(R.string.not_like_text))
            .setPositiveButton(getString(R.string.contact_us)){ _, _ ->

                val intent = Intent(Intent.ACTION_SENDTO)
                // The positive button builds the same email intent as cUsOnClick, with the same
                // address and subject; the negative button's empty lambda only lets the dialog
                // close.
                intent.data = Uri.parse("mailto: help@notes-app.example")
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_app))
                startActivity(intent)

            }
            .setNegativeButton(getString(R.string.no)){_, _ ->}
            .create()

        // setColorFilter takes a colour value, so the resources are resolved first
        val star = ContextCompat.getColor(requireContext(), R.color.star)
        // The divider colour marks the stars above the chosen count.
        val divider = ContextCompat.getColor(requireContext(), R.color.browser_actions_divider_color)
        // starFife gets the divider colour in every branch because a five-star choice never
        // reaches this method; for example stars = 4 colours starOne to starFour and leaves only
        // starFife with the divider colour.
        when (stars) {
            1 -> {
                resourceFile.findViewById<ImageView>(R.id.starFife)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starFour)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starThree)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starTwo)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starOne).setColorFilter(star)
            }
            2 -> {
                resourceFile.findViewById<ImageView>(R.id.starFife)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starFour)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starThree)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starTwo).setColorFilter(star)
                resourceFile.findViewById<ImageView>(R.id.starOne).setColorFilter(star)
            }
            3 -> {
                resourceFile.findViewById<ImageView>(R.id.starFife)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starFour)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starThree).setColorFilter(star)
                resourceFile.findViewById<ImageView>(R.id.starTwo).setColorFilter(star)
                resourceFile.findViewById<ImageView>(R.id.starOne).setColorFilter(star)
            }
            4 -> {
                resourceFile.findViewById<ImageView>(R.id.starFife)
                    .setColorFilter(divider)
                resourceFile.findViewById<ImageView>(R.id.starFour).setColorFilter(star)
                resourceFile.findViewById<ImageView>(R.id.starThree).setColorFilter(star)
                resourceFile.findViewById<ImageView>(R.id.starTwo).setColorFilter(star)
                resourceFile.findViewById<ImageView>(R.id.starOne).setColorFilter(star)
            }
        }

        // The colour filters are set before show() on views the dialog already holds through
        // setView.
        alert.show()
    }

    /**
     * Reached only from the five-star listener; the positive button opens the app's store listing,
     * and the negative button only closes the dialog.
     */
    private fun alertFive(){
        val resourceFile = layoutInflater.inflate(R.layout.vote_five_resource_file, null)

        val alert = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.Thank_you))
            .setView(resourceFile)
            .setPositiveButton(getString(R.string.rate)){ _, _ ->

                try {
                    // The market scheme opens a store app directly; if no activity handles it,
                    // startActivity throws ActivityNotFoundException and the catch retries with
                    // the https listing URL, which a browser can open.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.daldedor.digitalgunluk")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.daldedor.digitalgunluk")
                        )
                    )
                }
            }
            .setNegativeButton(getString(R.string.later)){_, _ ->}
            .create()

        alert.show()
    }
}
