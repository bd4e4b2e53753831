/*
 * Lists setting entries by name, each name box a quarter of the screen wide, and highlights one
 * selected entry. The theme string drives the colours. The constructor loads text and background
 * colours only for "white", the holder applies them for any theme other than "default", and bind
 * picks a darker unselected shape for "white". A click records the old selection, moves
 * selectedPosition and calls the listener. setSelectedPosition sets both positions at once and
 * does not call the listener.
 */
package app.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import setting.SettingItem;

import java.util.ArrayList;
import java.util.List;

public final class SettingAdapter extends RecyclerView.Adapter {
    /**
     * Starts at 0, so the first entry is highlighted until something else is selected.
     */
    public int selectedPosition = 0;
    public int previousPosition;
    public LayoutInflater inflater;
    public int itemWidth;
    public List<SettingItem> items;
    public OnSettingSelectedListener listener;
    public String theme;
    public int textColor;
    public int backgroundColor;

    public interface OnSettingSelectedListener {
        void onSettingSelected(int i);
    }

    public final class SettingViewHolder extends RecyclerView.a0 implements View.OnClickListener {
        public AppCompatTextView nameText;
        public RelativeLayout container;

        public SettingViewHolder(View view) {
            super(view);
            this.nameText = (AppCompatTextView) view.findViewById(R.id.editor_adapter_setting_name);
            this.container = (RelativeLayout) view.findViewById(R.id.rl_adapter_setting);
            view.setOnClickListener(this);
            ViewGroup.LayoutParams layoutParams = this.nameText.getLayoutParams();
            layoutParams.width = itemWidth;
            this.nameText.setLayoutParams(layoutParams);
            // For a theme that is neither "default" nor "white", both colour fields are still 0
            // and are applied as they are.
            if (!"default".equals(theme)) {
                this.container.setBackgroundColor(backgroundColor);
                this.nameText.setTextColor(textColor);
            }
        }

        @Override
        public final void onClick(View view) {
            int position = g();
            if (position != -1) {
                previousPosition = selectedPosition;
                // Clicking the entry that is already selected does nothing and does not call the
                // listener.
                if (previousPosition != position) {
                    selectedPosition = position;
                    SettingAdapter.this.t(position);
                    SettingAdapter.this.t(previousPosition);
                    if (listener != null) {
                        listener.onSettingSelected(position);
                    }
                }
            }
        }
    }

    @Override
    public final int p() {
        // Returns the list size, or 0 when the list is null.
        return this.items != null ? this.items.size() : 0;
    }

    public SettingAdapter(Context context, ArrayList arrayList, String str) {
        this.theme = str;
        this.inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a screen 1080 px wide gives a width of 270 px, applied to the name text in
        // each holder.
        this.itemWidth = displayMetrics.widthPixels / 4;
        // Keeps the caller's list itself, not a copy, so later changes to that list are what gets
        // shown.
        this.items = arrayList;
        if ("white".equals(this.theme)) {
            this.textColor = context.getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = context.getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public final RecyclerView.a0 y(int i, RecyclerView parent) {
        return new SettingViewHolder(this.inflater.inflate(R.layout.editor_adapter_setting, parent, false));
    }

    @Override
    public final void x(RecyclerView.a0 viewHolder, int i) {
        SettingViewHolder settingViewHolder = (SettingViewHolder) viewHolder;
        settingViewHolder.nameText.setText(this.items.get(i).name);
        // The selected entry uses the same shape in every theme. Only unselected entries depend on
        // the theme.
        if (i == this.selectedPosition) {
            settingViewHolder.nameText.setBackgroundResource(R.drawable.editor_setting_shape);
        } else if ("white".equals(this.theme)) {
            settingViewHolder.nameText.setBackgroundResource(R.drawable.editor_setting_default_dark_shape);
        } else {
            settingViewHolder.nameText.setBackgroundResource(R.drawable.editor_setting_default_shape);
        }
    }

    public final void setSelectedPosition(int i) {
        this.selectedPosition = i;
        // Both positions get the same value, so the next click on another entry records this one
        // as the previous selection.
        this.previousPosition = i;
        s();
    }
}
