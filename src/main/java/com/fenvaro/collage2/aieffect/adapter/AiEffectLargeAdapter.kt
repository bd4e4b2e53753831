/*
 * Binds a list of AiEffectItem to RecyclerView cards that show an icon, title and description,
 * inflating one of two layouts chosen by bgStyle. Only the "try" view in each card forwards
 * clicks, reporting the position from the holder's last bind to itemClickListener. Set bgStyle
 * before the RecyclerView creates holders, because holders that already exist keep their layout.
 */
package com.fenvaro.collage2.aieffect.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import collage.collagemaker.photoeditor.R

import app.aieffect.AiEffectItem

class AiEffectLargeAdapter (
    private val context: Context,
    private val items: ArrayList<AiEffectItem>
) : RecyclerView.Adapter<ViewHolder>() {
    private val mLayoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Read only in onCreateViewHolder: 0 picks the white-background layout and any other value
     * picks the black one.
     */
    var bgStyle: Int = 0
    var itemClickListener: ItemClickListener? = null
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so this cast holds unless another holder
        // type is added.
        holder as AiEffectHolder
        // onClick reports this stored value, so it stays as it was at the last bind.
        holder.itemPosition = position
        holder.mainImg.setImageResource(items[position].icon)
        holder.bottomTitle.text = items[position].title
        holder.bottomDesc.text = items[position].desc
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (bgStyle == 0) {
            mLayoutInflater.inflate(R.layout.adapter_ai_effect_layout_white_bg, parent, false)
        } else {
            mLayoutInflater.inflate(R.layout.adapter_ai_effect_layout_black_bg, parent, false)
        }

        return AiEffectHolder(view)
    }

    inner class AiEffectHolder(itemView: View) : ViewHolder(itemView), View.OnClickListener {
        var itemPosition = 0
        val mainImg: AppCompatImageView by lazy { itemView.findViewById(R.id.ai_effect_main_item_img) }
        val bottomTitle: AppCompatTextView by lazy { itemView.findViewById(R.id.ai_effect_main_item_bottom_title) }
        val bottomDesc: AppCompatTextView by lazy { itemView.findViewById(R.id.ai_effect_main_item_bottom_description) }
        init {
            // Found only to attach the listener, so taps elsewhere on the card are not reported.
            val tryBtn: AppCompatTextView by lazy { itemView.findViewById(R.id.ai_effect_main_item_bottom_try) }
            tryBtn.setOnClickListener(this)
        }
        override fun onClick(view: View?) {
            // With no listener set, the tap is ignored.
            itemClickListener?.onItemClick(itemPosition)
        }
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }
}
