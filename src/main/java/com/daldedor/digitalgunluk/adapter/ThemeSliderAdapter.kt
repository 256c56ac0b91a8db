/*
 * Feeds a ViewPager2 with theme cards built from ThemeSlider items. Tapping a card plays the press
 * animation and writes the slide's id to the Firestore "theme" collection, in the document named
 * by email. Only after that write succeeds does it notify the listener, store the id in Theme.t,
 * apply Theme.theme, show a toast and recreate the activity. Binding the second-to-last slide
 * posts a runnable that doubles the list, so the pager can keep going forward.
 */
package com.daldedor.digitalgunluk.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.firebase.firestore.FirebaseFirestore
import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.helper.Animations
import com.daldedor.digitalgunluk.helper.Messages
import com.daldedor.digitalgunluk.helper.Theme
import com.daldedor.digitalgunluk.model.ThemeSlider

class ThemeSliderAdapter(
    private val slides: MutableList<ThemeSlider>,
    var email: String,
    var activity: Activity,
    private val viewPager2: ViewPager2,
    private val listener: Listener
) : RecyclerView.Adapter<ThemeSliderAdapter.ThemeSliderViewHolder>() {

    interface Listener {
        fun onItemClick(theme: ThemeSlider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeSliderViewHolder {
        return ThemeSliderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.theme_slider_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ThemeSliderViewHolder, position: Int) {
        holder.bind(slides[position], listener)
        // With 4 slides, binding position 2 doubles the list to 8. The next trigger is then
        // position 6, which takes it to 16.
        if (position == slides.size - 2) {
            // Posting moves the change out of the current bind, because RecyclerView rejects
            // data-change notifications made while it is computing a layout.
            viewPager2.post(runnable)
        }
    }

    override fun getItemCount() = slides.size

    inner class ThemeSliderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textTitle: TextView = view.findViewById(R.id.textViewTheme)
        private val imageIcon: ImageView = view.findViewById(R.id.imageViewTheme)
        private val card: CardView = view.findViewById(R.id.themeCard)

        fun bind(slide: ThemeSlider, listener: Listener) {
            textTitle.text = slide.title
            imageIcon.setImageResource(slide.image)

            card.setOnClickListener {
                Animations.clickAnim(it)
                // The slide's id is what gets saved and applied as the theme number.
                setTheme(slide.id, email, activity, slide)
            }
        }
    }

    private fun setTheme(
        t: Int,
        email: String,
        activity: Activity,
        slide: ThemeSlider
    ) {
        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("theme").document(email)
        val updates = hashMapOf(
            "theme" to t
        )
        // set replaces the whole document, so it ends up holding only the theme field.
        docRef.set(updates)
            .addOnSuccessListener {
                // The listener runs before the theme is applied and before recreate() rebuilds the
                // activity with the new theme.
                listener.onItemClick(slide)
                Theme.t = t
                Theme.theme(t, activity)

                Messages.toastMessage(
                    activity.applicationContext,
                   activity.getString(R.string.theme_changed)
                )
                activity.recreate()
            }
            .addOnFailureListener { e ->
                Messages.toastMessage(activity.applicationContext, e.localizedMessage)
            }
    }

    // Appends the slides to themselves so the pager keeps scrolling
    private val runnable = Runnable {
        slides.addAll(slides)
        notifyDataSetChanged()
    }
}
