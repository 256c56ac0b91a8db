/*
 * Shows a list of drawable resource ids as a grid of images, one items_grid view per position with
 * the id set on its gridImage.
 */
package com.daldedor.digitalgunluk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.daldedor.digitalgunluk.R

class GridAdapter(
    context: Context,
    var emoji: ArrayList<Int>,
) : BaseAdapter() {

    var context: Context? = context

    override fun getCount(): Int {
        return emoji.size
    }

    /**
     * getItem returns the resource id itself, while getItemId is just the position.
     */
    override fun getItem(position: Int)= emoji[position]
    override fun getItemId(position: Int)= position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val em = emoji[position]

        // context!! throws if context has been set to null, and convertView is never reused, so
        // each call inflates a fresh view.
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val emojiView = inflater.inflate(R.layout.items_grid, null)

        val imageView = emojiView.findViewById<ImageView>(R.id.gridImage)
        imageView.setImageResource(em)

        return emojiView
    }
}
