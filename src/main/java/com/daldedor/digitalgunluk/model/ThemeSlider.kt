/*
 * Pairs a title and an Int image with an Int id.
 */
package com.daldedor.digitalgunluk.model

data class ThemeSlider(
    val title: String,
    val image: Int,
    val id: Int
)
