/*
 * Loads an image from a URL into this ImageView with Glide, center-cropped and cross-faded in,
 * tied to the view's context.
 */
@file:JvmName("ImageKt")

package com.daldedor.digitalgunluk.extensions

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

fun ImageView.downloadFromUrl(url: String?){
    Glide.with(this.context)
        .load(url).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(this)
}
