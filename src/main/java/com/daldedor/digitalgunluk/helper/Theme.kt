/*
 * Holds the app's theme catalogue and maps a theme number to an Activity style and a drawer image.
 * The companion object shares one mutable number `t` and a fixed list of eleven `ThemeSlider`
 * entries numbered 1 to 11. The two `when` functions take that same number: `theme` picks the
 * style and `image` picks the picture. A number without a branch falls back to `Theme_Kpink` and
 * `drawer_blue`.
 */
package com.daldedor.digitalgunluk.helper

import android.app.Activity
import android.widget.ImageView

import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.model.ThemeSlider

class Theme {
    companion object {
        var t:Int=0
        /**
         * Each entry's third argument, 1 to 11, is the number that `theme` and `image` match on,
         * and each entry's drawable is the one `image` shows for that number.
         */
        var list= listOf(
            ThemeSlider("Coffe",R.drawable.drawer_br,1),
            ThemeSlider("Blue Night",R.drawable.drawer_background,2),
            ThemeSlider("Planet purple",R.drawable.drawer_mor,3),
            ThemeSlider("Sweet Dream",R.drawable.drawer_pink,4),
            ThemeSlider("Dark",R.drawable.drawer_dark,5),
            ThemeSlider("Blue Forest",R.drawable.drawer_blue,6),
            ThemeSlider("Sunset",R.drawable.bos,7),
            ThemeSlider("Star Dream",R.drawable.new_bac,8),
            ThemeSlider("Waves",R.drawable.wave,9),
            ThemeSlider("Orange Wind",R.drawable.orange,10),
            ThemeSlider("Fireworks",R.drawable.brown,11)
        )
        /**
         * `setTheme` only affects views inflated after it is called, so this has to run before the
         * activity's layout is set.
         */
        fun theme(t:Int,activity: Activity){

            when(t){
            // Numbers 0, 5 and 7 all give `Theme_Dark`, so several numbers can share one style.
            0-> activity.setTheme(R.style.Theme_Dark)
            1-> activity.setTheme(R.style.Theme_Br)
            2-> activity.setTheme(R.style.Theme_Grey)
            3-> activity.setTheme(R.style.Theme_Mor)
            4-> activity.setTheme(R.style.Theme_Pink)
            5-> activity.setTheme(R.style.Theme_Dark)
            6-> activity.setTheme(R.style.Theme_Kpink)
            7-> activity.setTheme(R.style.Theme_Dark)
            8->activity.setTheme(R.style.Theme_new_bac)
            9->activity.setTheme(R.style.Theme_wave)
            10->activity.setTheme(R.style.Theme_orange)
            11->activity.setTheme(R.style.Theme_brown)

            else->activity.setTheme(R.style.Theme_Kpink)

            }
        }

        fun image(t:Int,image:ImageView){

            // Unlike `theme`, there is no branch for 0. For example, t = 0 falls to the else and
            // shows `drawer_blue`, the same image as t = 6.
            when(t){
                1->image.setImageResource(R.drawable.drawer_br)
                2->image.setImageResource(R.drawable.drawer_background)
                3->image.setImageResource(R.drawable.drawer_mor)
                4->image.setImageResource(R.drawable.drawer_pink)
                5->image.setImageResource(R.drawable.drawer_dark)
                6->image.setImageResource(R.drawable.drawer_blue)
                7->image.setImageResource(R.drawable.bos)
                8->image.setImageResource(R.drawable.new_bac)
                9->image.setImageResource(R.drawable.wave)
                10->image.setImageResource(R.drawable.orange)
                11->image.setImageResource(R.drawable.brown)

                else->image.setImageResource(R.drawable.drawer_blue)

            }
        }

    }
}
