package net.grandcentrix.iqairatem.view.userGuide

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.grandcentrix.iqairatem.configuration.response.UserGuidesItem
import net.grandcentrix.iqairatem.databinding.ViewUserGuideBinding

class UserGuideAdapter : RecyclerView.Adapter<UserGuideAdapter.ViewHolder>() {

    private var userGuideClick: ((String) -> Unit)? = null

    inner class ViewHolder(val binding: ViewUserGuideBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Attached once per holder. The position is read at click time, so the link matches
            // whichever item the holder is currently bound to. With no listener registered, a
            // click does nothing, and so does one while the position is unknown.
            binding.root.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val guide = userGuideItems[position]
                userGuideClick?.invoke(guide.link)
            }
        }
    }

    private var userGuideItems = arrayListOf<UserGuidesItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ViewUserGuideBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = userGuideItems[position]
        holder.binding.tvTitle.text = item.label
        holder.binding.tvAbbr.text = item.languageCode
    }

    override fun getItemCount(): Int = userGuideItems.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data: List<UserGuidesItem>?) {
        // A null list keeps the current items, while an empty list clears them.
        if (data == null) return

        userGuideItems.clear()
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen here.
        userGuideItems.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter for chaining. A later call replaces the earlier listener.
     */
    fun setOnUserGuideClickListener(userGuideClick: ((String) -> Unit)): UserGuideAdapter {
        this.userGuideClick = userGuideClick

        return this
    }
}
