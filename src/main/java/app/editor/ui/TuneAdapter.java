/*
 * RecyclerView adapter for the tune list: each row shows a title and a ProgressView icon with the
 * item's value out of 100. The constructor copies the given items into its own list and sizes each
 * row to a fifth of the screen width. A tap records selectedPosition, forwards the item to the
 * listener's showFilter, and rebinds every row so that only the new selection is highlighted.
 * style and iconColor are read when each view holder is built, so they must be set before the list
 * first creates rows.
 */
package app.editor.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.widget.ProgressView;

import app.pipeline.FilterItem;

import java.util.ArrayList;

public final class TuneAdapter extends RecyclerView.Adapter {
    // Receiver of tune item clicks.
    public interface TuneListener {
    }
    public int itemWidth;
    public Context context;
    public ArrayList<FilterItem> items = new ArrayList<>();
    /**
     * Any value other than DEFAULT restyles each holder's ProgressView in the holder constructor.
     */
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    public int selectedPosition = 0;
    /**
     * Must be a TuneFragment, because the click handler casts it. A null listener skips the
     * callback, but the selection still changes.
     */
    public TuneListener listener;
    public LayoutInflater inflater;
    public int iconColor;
    public TuneAdapter(Context m_context, ArrayList<FilterItem> filterItems) {
        context = m_context;
        items.clear();
        // Copies the references into this adapter's own list, so later changes to filterItems are
        // not seen.
        items.addAll(filterItems);
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // For example, a 1080 px wide display gives 216 px per row; integer division drops any
        // remainder.
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Five items fit across the screen
        itemWidth = dm.widthPixels / 5;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_tune_item, parent, false);
        // Overrides the width from the item layout so that five rows fill the screen.
        view.getLayoutParams().width = itemWidth;
        return new TuneViewHolder(view);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TuneViewHolder viewHolder = (TuneViewHolder) holder;
        FilterItem item = items.get(position);

        // Adjust the title.
        viewHolder.titleView.setText(item.title);
        // Adjusting the selection state.
        if (position == selectedPosition) {
            viewHolder.progressView.setSelect(true);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.editor_colorDefaultText));
        } else {
            viewHolder.progressView.setSelect(false);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.editor_colorCategoryText));
        }
        // Set the icon.
        viewHolder.progressView.setResource(item.icon);
        // Set the maximum value.
        viewHolder.progressView.setMaxValue(100);
        // Adjust the progress value.
        viewHolder.progressView.setProgressValue((int) item.value);
    }


    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public final class TuneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ProgressView progressView;

        public TuneViewHolder(View def) {
            super(def);
            titleView = (TextView) def.findViewById(R.id.editor_categoryItemText);
            progressView = (ProgressView) def.findViewById(R.id.editor_categoryItemIcon);
            def.setOnClickListener(this);
            if (style != IController.TypeStyle.DEFAULT) {
                progressView.setCircleBgColor(context.getResources().getColor(R.color.editor_black_ten));
                progressView.setReverseProgressColor(context.getResources().getColor(R.color.editor_white_mode_icon_color));
                progressView.setStyleIconColor(iconColor);
                progressView.setTypeStyle(style);
            }
        }


        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            selectedPosition = position;
            // Skip clicks while the holder has no position.
            if (position != RecyclerView.NO_POSITION) {
                FilterItem item = items.get(position);
                if (listener != null) {
                    ((TuneFragment) listener).showFilter(position, item);
                }
            }
            // Rebinding all rows clears the old highlight and applies the new one. It runs even
            // when the position was NO_POSITION.
            notifyDataSetChanged();
        }
    }

}
