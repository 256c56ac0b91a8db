/*
 * Supplies two fixed lists of drawable resource IDs: a full set of 140 and a short set of 8. Each
 * list is built from scratch on every call, so no state is shared between callers and no call
 * order matters. The short list repeats the first eight entries of the full list in the same
 * order, so an index below 8 points to the same drawable in either list. Neither function reads
 * any input or outside state.
 */
package com.daldedor.digitalgunluk.model

import com.daldedor.digitalgunluk.R

/**
 * Holds no instance state and serves only as a home for the companion object, so callers use
 * EmojiLists.emojiPremium() or EmojiLists.emojiFree() without creating an instance.
 */
class EmojiLists {
    /**
     * Companion members act like static functions in Java, and neither one here has any field
     * behind it.
     */
    companion object{


        /**
         * Returns the full list of 140 Int IDs from the generated R.drawable class. The order of
         * the add calls below fixes each index, so index i maps to the same drawable on every
         * call. Inserting or removing a line shifts every later index, and the overlap with the
         * free list depends on the first eight lines staying first.
         */
        fun emojiPremium(): ArrayList<Int>{
            // A new ArrayList on each call lets the caller add, remove or sort entries without
            // affecting any other caller's copy.
            val emojilist = ArrayList<Int>()
            // The first eight entries, from a through asss, match the whole free list below in
            // content and order, so change them together with emojiFree.
            emojilist.add(R.drawable.a)
            emojilist.add(R.drawable.aa)
            emojilist.add(R.drawable.aaa)
            emojilist.add(R.drawable.ac)
            emojilist.add(R.drawable.adf)
            emojilist.add(R.drawable.aggr)
            emojilist.add(R.drawable.asda)
            emojilist.add(R.drawable.asss)
            emojilist.add(R.drawable.ass)
            emojilist.add(R.drawable.bgf)
            emojilist.add(R.drawable.die)
            emojilist.add(R.drawable.dwq)
            emojilist.add(R.drawable.eweq)
            emojilist.add(R.drawable.ewqera)
            emojilist.add(R.drawable.f)
            emojilist.add(R.drawable.fda)
            emojilist.add(R.drawable.fdsa)
            emojilist.add(R.drawable.fdz)
            emojilist.add(R.drawable.fdzv)
            emojilist.add(R.drawable.fg)
            emojilist.add(R.drawable.fsad)
            emojilist.add(R.drawable.fsdazv)
            emojilist.add(R.drawable.fsdf)
            emojilist.add(R.drawable.fu)
            emojilist.add(R.drawable.fuu)
            emojilist.add(R.drawable.gdf)
            emojilist.add(R.drawable.hasta)
            emojilist.add(R.drawable.hastaa)
            emojilist.add(R.drawable.hastaaa)
            emojilist.add(R.drawable.hastaaaa)
            emojilist.add(R.drawable.hee)
            emojilist.add(R.drawable.hi)
            emojilist.add(R.drawable.hii)
            emojilist.add(R.drawable.him)
            emojilist.add(R.drawable.hm)
            emojilist.add(R.drawable.ho)
            emojilist.add(R.drawable.huu)
            emojilist.add(R.drawable.kalp)
            emojilist.add(R.drawable.kalpmutlu)
            emojilist.add(R.drawable.kalpp)
            emojilist.add(R.drawable.korku)
            emojilist.add(R.drawable.korkuu)
            emojilist.add(R.drawable.kus)
            emojilist.add(R.drawable.money)
            emojilist.add(R.drawable.ne)
            emojilist.add(R.drawable.nee)
            emojilist.add(R.drawable.neee)
            emojilist.add(R.drawable.no)
            emojilist.add(R.drawable.of)
            emojilist.add(R.drawable.peh)
            emojilist.add(R.drawable.pof)
            emojilist.add(R.drawable.q)
            emojilist.add(R.drawable.qw)
            emojilist.add(R.drawable.qwee)
            emojilist.add(R.drawable.r)
            emojilist.add(R.drawable.red)
            emojilist.add(R.drawable.rew)
            emojilist.add(R.drawable.rewq)
            emojilist.add(R.drawable.rewqer)
            emojilist.add(R.drawable.rewqf)
            emojilist.add(R.drawable.rewqfe)
            emojilist.add(R.drawable.rr)
            emojilist.add(R.drawable.sapha)
            emojilist.add(R.drawable.saskin)
            emojilist.add(R.drawable.saskinn)
            emojilist.add(R.drawable.saskinnnn)
            emojilist.add(R.drawable.sessiz)
            emojilist.add(R.drawable.ss)
            emojilist.add(R.drawable.susu)
            emojilist.add(R.drawable.tr)
            emojilist.add(R.drawable.tre)
            emojilist.add(R.drawable.tt)
            emojilist.add(R.drawable.ttt)
            emojilist.add(R.drawable.uu)
            emojilist.add(R.drawable.uzun)
            emojilist.add(R.drawable.vdsa)
            emojilist.add(R.drawable.vdzc)
            emojilist.add(R.drawable.vxzs)
            emojilist.add(R.drawable.vzv)
            emojilist.add(R.drawable.wa)
            emojilist.add(R.drawable.wer)
            emojilist.add(R.drawable.wqwe)
            emojilist.add(R.drawable.ye)
            emojilist.add(R.drawable.yes)
            emojilist.add(R.drawable.yesil)
            emojilist.add(R.drawable.zz)
            // The numbered icon drawables follow the named ones, so icon1 sits at index 86 because
            // 86 named entries come before it.
            emojilist.add(R.drawable.icon1)
            emojilist.add(R.drawable.icon2)
            emojilist.add(R.drawable.icon3)
            emojilist.add(R.drawable.icon4)
            emojilist.add(R.drawable.icon5)
            emojilist.add(R.drawable.icon6)
            emojilist.add(R.drawable.icon7)
            emojilist.add(R.drawable.icon8)
            emojilist.add(R.drawable.icon9)
            emojilist.add(R.drawable.icon10)
            emojilist.add(R.drawable.icon11)
            emojilist.add(R.drawable.icon12)
            emojilist.add(R.drawable.icon13)
            emojilist.add(R.drawable.icon14)
            emojilist.add(R.drawable.icon15)
            emojilist.add(R.drawable.icon16)
            emojilist.add(R.drawable.icon17)
            emojilist.add(R.drawable.icon18)
            emojilist.add(R.drawable.icon19)
            emojilist.add(R.drawable.icon20)
            emojilist.add(R.drawable.icon21)
            emojilist.add(R.drawable.icon22)
            emojilist.add(R.drawable.icon23)
            emojilist.add(R.drawable.icon24)
            emojilist.add(R.drawable.icon25)
            emojilist.add(R.drawable.icon26)
            emojilist.add(R.drawable.icon27)
            emojilist.add(R.drawable.icon28)
            emojilist.add(R.drawable.icon29)
            emojilist.add(R.drawable.icon30)
            emojilist.add(R.drawable.icon32)
            emojilist.add(R.drawable.icon33)
            emojilist.add(R.drawable.icon34)
            emojilist.add(R.drawable.icon35)
            emojilist.add(R.drawable.icon36)
            emojilist.add(R.drawable.icon37)
            emojilist.add(R.drawable.icon38)
            emojilist.add(R.drawable.icon39)
            emojilist.add(R.drawable.icon40)
            emojilist.add(R.drawable.icon41)
            emojilist.add(R.drawable.icon42)
            emojilist.add(R.drawable.icon43)
            emojilist.add(R.drawable.icon44)
            emojilist.add(R.drawable.icon45)
            emojilist.add(R.drawable.icon46)
            emojilist.add(R.drawable.icon47)
            emojilist.add(R.drawable.icon48)
            emojilist.add(R.drawable.icon49)
            emojilist.add(R.drawable.icon50)
            emojilist.add(R.drawable.icon51)
            emojilist.add(R.drawable.icon52)
            emojilist.add(R.drawable.icon53)
            emojilist.add(R.drawable.icon54)
            emojilist.add(R.drawable.icon55)


            // Nothing is cached, so each call repeats all 140 add calls.
            return emojilist
        }

            /**
             * Returns the 8-entry subset. Every ID here sits at the same index in emojiPremium, so
             * a position chosen from this list resolves to the same drawable in the full list. For
             * example, index 5 is aggr in both lists.
             */
            fun emojiFree(): ArrayList<Int>{
                val emojilist = ArrayList<Int>()
                emojilist.add(R.drawable.a)
                emojilist.add(R.drawable.aa)
                emojilist.add(R.drawable.aaa)
                emojilist.add(R.drawable.ac)
                emojilist.add(R.drawable.adf)
                emojilist.add(R.drawable.aggr)
                emojilist.add(R.drawable.asda)
                emojilist.add(R.drawable.asss)


                // Like emojiPremium, this returns a new mutable list on each call.
                return emojilist

            }





    }

}
