/*
 * Shows posts as recycler_row rows and narrows them by a search. Rows and the count come only from
 * differ's current list. The filter reads only the constructor's posts list, so each search starts
 * again from all posts rather than from the last result. Android runs performFiltering off the
 * main thread and publishResults on it, where the result is handed to differ. A tap on a row
 * passes the post's fields to the write screen as navigation arguments.
 */
package com.daldedor.digitalgunluk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.daldedor.digitalgunluk.R
import com.daldedor.digitalgunluk.extensions.downloadFromUrl
import com.daldedor.digitalgunluk.extensions.toShortDateString
import com.daldedor.digitalgunluk.model.EmojiLists
import com.daldedor.digitalgunluk.model.Post
import com.daldedor.digitalgunluk.view.fragment.MainFragmentDirections

/**
 * The feed of MainFragment. differ holds the shown list; filter narrows it to the posts whose
 * title contains the search text, ignoring case.
 */
class FeedRecyclerAdapter(private val posts: ArrayList<Post>) :
    RecyclerView.Adapter<FeedRecyclerAdapter.PostViewHolder>(), Filterable {

    class PostViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Rows are matched by id. A matched row is bound again only when == says its Post changed, so
     * Post's equals decides whether a row is redrawn.
     */
    private val diffCallback = object : DiffUtil.ItemCallback<Post>() {
        override fun areItemsTheSame(oldItem: Post, newItem: Post) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Post, newItem: Post) = oldItem == newItem
    }

    /**
     * Lists are diffed on a background thread, so a submitted list shows in currentList only after
     * the diff returns.
     */
    val differ = AsyncListDiffer(this, diffCallback)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        return PostViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_row, parent, false))
    }

    /**
     * The feed is empty until a list has been submitted.
     */
    override fun getItemCount() = differ.currentList.size

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val post = differ.currentList[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.rowTitle).text = post.title
        // A missing date gives null text, and the field is left blank.
        view.findViewById<TextView>(R.id.rowDate).text = post.date?.toDate()?.toShortDateString()
        view.findViewById<ImageView>(R.id.rowImage).downloadFromUrl(post.downloadUrl)
        val emojiView = view.findViewById<ImageView>(R.id.rowEmoji)
        // selectedEmoji is 1-based into the premium list; "0" means none
        val emoji = post.selectedEmoji?.toIntOrNull() ?: 0
        // For example, "3" picks emojiPremium()[2]. A value of "0", null or a non-number gives 0
        // and clears the image, so a recycled row does not keep the emoji of an earlier post.
        if (emoji > 0) emojiView.setImageResource(EmojiLists.emojiPremium()[emoji - 1]) else emojiView.setImageDrawable(null)
        view.setOnClickListener {
            Navigation.findNavController(it).navigate(
                MainFragmentDirections.actionMainFragmentToWriteFragment(
                    post.text, post.title, post.downloadUrl, post.toStringDate(), post.id,
                    post.imageName, post.selectedEmoji, post.imageURI
                )
            )
        }
    }

    /**
     * Each call builds a new Filter over the same posts list.
     */
    override fun getFilter() = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or empty search is contained in every title, so clearing the search shows all
            // posts again.
            val text = constraint?.toString().orEmpty()
            // For example, "tues" keeps a post titled "Tuesday", because case is ignored.
            val found = ArrayList(posts.filter { it.title.contains(text, ignoreCase = true) })
            return FilterResults().apply { values = found }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The list is diffed asynchronously, so the shown rows change some time after this
            // returns.
            differ.submitList(results.values as List<Post>)
        }
    }
}
