package com.daldedor.digitalgunluk.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.daldedor.digitalgunluk.R

/**
 * Shows the write screen's picture full size; back returns to the write screen as it was.
 */
class ViewImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.viewImage).setImageBitmap(ViewImageFragmentArgs.fromBundle(requireArguments()).image)
    }
}
