/*
 * Shows a horizontal row of background drawables, given as resource ids, with each cell sized to a
 * fixed fraction of the screen width, and marks one cell as selected. A tap on a cell's layout
 * stores its position as the selected index, rebinds every row so the old highlight clears, and
 * then passes the position to the listener. While the listener is null, taps store nothing.
 */
package app.background2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;

public final class BackgroundAdapter3 extends RecyclerView.Adapter {
    public BackgroundListener listener;
    /**
     * Holds Integer drawable resource ids; onBindViewHolder casts each entry, so any other type
     * fails there.
     */
    public ArrayList backgrounds = new ArrayList<>();
    public int itemWidth;
    public LayoutInflater inflater;
    /**
     * -1 means no row is selected, so no bound row matches it until a tap.
     */
    public int selectedIndex = -1;

    public interface BackgroundListener {
        void onBackgroundSelected(int i);
    }

    public BackgroundAdapter3(FragmentActivity activity, ArrayList list) {
        this.inflater = LayoutInflater.from(activity);
        // A null list leaves the adapter empty; otherwise the entries are added to this adapter's
        // own list, so later changes to the caller's list are not seen here.
        if (list != null) {
            this.backgrounds.clear();
            this.backgrounds.addAll(list);
        }
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Fits about 5.3 cells across the screen: on a 1080-pixel-wide display, 1080 / 5.3 =
        // 203.77, truncated to 203.
        this.itemWidth = (int) ((((float) metrics.widthPixels) * 1.0f) / 5.3f);
    }

    @Override
    public final int getItemCount() {
        if (this.backgrounds != null) {
            return this.backgrounds.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BackgroundViewHolder backgroundViewHolder = (BackgroundViewHolder) holder;
        backgroundViewHolder.backgroundImage.setBackgroundResource(((Integer) this.backgrounds.get(position)).intValue());
        // Selected state is only updated when the resource produced a drawable.
        if (backgroundViewHolder.backgroundImage.getBackground() != null) {
            if (position == this.selectedIndex) {
                backgroundViewHolder.backgroundImage.setSelected(true);
            } else {
                backgroundViewHolder.backgroundImage.setSelected(false);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(this.inflater.inflate(R.layout.adapter_text_background, parent, false));
    }

    public final class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView backgroundImage;
        public LinearLayout backgroundLayout;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            this.backgroundImage = (AppCompatImageView) itemView.findViewById(R.id.iv_text_background);
            this.backgroundLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_background);
            android.view.ViewGroup.LayoutParams bgParams = this.backgroundLayout.getLayoutParams();
            // The width goes on the outer layout rather than the image, and the click listener
            // sits there too, so the whole cell takes taps.
            bgParams.width = BackgroundAdapter3.this.itemWidth;
            this.backgroundLayout.setLayoutParams(bgParams);
            this.backgroundLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (BackgroundAdapter3.this.listener != null) {
                BackgroundAdapter3.this.selectedIndex = position;
                // Rebinding the whole list, rather than two rows, is what clears the highlight on
                // the row selected before.
                BackgroundAdapter3.this.notifyDataSetChanged();
                BackgroundAdapter3.this.listener.onBackgroundSelected(position);
            }
        }
    }
}
