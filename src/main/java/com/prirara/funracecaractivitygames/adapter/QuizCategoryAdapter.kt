/*
 * Fills a RecyclerView with the quiz categories of one module, one row per entry of
 * category.quizCategories. Each image path is the module's rootPath joined to the item's image
 * name. The lock mark is worked out afresh on every bind from the stored purchase flag, so rows
 * bound after a purchase lose it. A tap passes the item to onItemClick whether it is locked or
 * not, leaving that choice to the caller.
 */
package com.prirara.funracecaractivitygames.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IAdClickListener
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.models.ModuleQuizCategory
import com.prirara.funracecaractivitygames.models.QuizCategory
import com.prirara.funracecaractivitygames.models.UserModel
import com.prirara.funracecaractivitygames.utility.SharedPrefManager
import com.prirara.funracecaractivitygames.utility.setImageFromFile

/** The module's quiz categories: each one's image and name, with a lock mark on a locked one while unpaid. */
class QuizCategoryAdapter(
    private val context: Context,
    adClickListener: IAdClickListener,
    private val category: ModuleQuizCategory,
    rootManifest: Manifest,
    userManifest: UserModel?,
    private val onItemClick: (QuizCategory) -> Unit
) : RecyclerView.Adapter<QuizCategoryAdapter.ViewHolder>() {

    /**
     * Looks its three views up once, so binds reuse them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val lock: ImageView = view.findViewById(R.id.lock)
        val name: TextView = view.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_quiz_category, parent, false))

    /**
     * A null list shows as zero rows.
     */
    override fun getItemCount() = category.quizCategories?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds because a null list gives zero rows, so no bind happens.
        val item = category.quizCategories!![position]
        holder.image.setImageFromFile(category.rootPath + item.image)
        holder.name.text = item.name
        // Any non-null lockedGroupId locks the row, 0 included: lockedGroupId 0 with no purchase
        // shows the lock, while a null one never does.
        val locked = item.lockedGroupId != null && !SharedPrefManager.getInstance(context).getBooleanByKey("is_item_purchased")
        holder.lock.visibility = if (locked) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
