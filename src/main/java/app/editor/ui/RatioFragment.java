/*
 * A page showing a horizontal row of nine aspect-ratio icons. Tapping one changes the ratio on the
 * controller's EditorView, reports the position and ratio to a RatioChangeListener, and moves the
 * highlight. onCreate takes both interfaces from the hosting activity when it implements them.
 * onViewCreated builds the list and restores the selection from the arguments. The adapter tracks
 * both the current and the last selected position, so a tap redraws both rows.
 */
package app.editor.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.control.RatioChangeListener;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.imageprocs.AspectRatio;

public class RatioFragment extends Fragment {
    public RecyclerView ratioList;
    public RatioAdapter adapter;
    public IController controller;
    public RatioChangeListener ratioListener;
    public RelativeLayout ratioMain;

    /**
     * The array order defines the positions, both those passed to onRatioChanged and those read
     * back from radioSelectPosition.
     */
    public final AspectRatio[] ratios = {
            AspectRatio.OneToOne,AspectRatio.TwoToThree, AspectRatio.ThreeToTwo,
            AspectRatio.ThreeToFour, AspectRatio.FourToThree, AspectRatio.FourToFive,
            AspectRatio.FiveToFour, AspectRatio.NineToSixteen, AspectRatio.SixteenToNine };
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int backgroundColor = Color.WHITE;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ratioList = view.findViewById(R.id.editor_ratio_listView);
        ratioMain = view.findViewById(R.id.editor_ratio_main);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ratioList.setLayoutManager(manager);
        adapter = new RatioAdapter(getContext(),ratios);
        ratioList.setAdapter(adapter);
        // The restored position defaults to 0 when the key is missing. Without arguments, no icon
        // starts out selected.
        if(getArguments() != null){
            int s = getArguments().getInt("radioSelectPosition", 0);
            adapter.selectedPosition = s;
            adapter.notifyItemChanged(s);
        }
        // Only the background changes for non-default styles; the icons take their style in the
        // view holder.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            ratioMain.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int i = dm.widthPixels;
        final int offset = i / 5;

        // Each interface is optional and is set only when the activity implements it. When one is
        // absent, that side effect of a tap is skipped.
        FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            controller = (IController) activity;
        }

        if (activity instanceof RatioChangeListener) {
            ratioListener = (RatioChangeListener) activity;
        }

        if (controller != null) {
            typeStyle = controller.getTypeStyle();
        }
        if(typeStyle == IController.TypeStyle.WHITE){
            getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_ratio, container, false);
    }

    public final class RatioAdapter extends RecyclerView.Adapter {
        /**
         * -1 means nothing is selected. Binding the selected row copies its index into
         * lastSelectedPosition.
         */
        public int selectedPosition = -1;
        public int lastSelectedPosition = -1;
        public final LayoutInflater inflater;
        public AspectRatio[] ratios;

        public RatioAdapter(Context context, AspectRatio[] aspectRatio) {
            inflater = LayoutInflater.from(context);
            ratios = aspectRatio;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.editor_ratio_list_item, viewGroup, false);
            return new RatioViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            RatioViewHolder h = (RatioViewHolder) viewHolder;
            AspectRatio aspectRatio = ratios[i];
            // Worked trace: with row 2 selected, a tap on row 5 sets selectedPosition to 5. It
            // then notifies rows 5 and 2, since rebinding happens later. Row 5 gets the selected
            // icon and lastSelectedPosition becomes 5, while row 2 goes back to its normal icon.
            if (selectedPosition == i) {
                lastSelectedPosition = selectedPosition;
                h.iconView.setImageResource(aspectRatio.resSelectIconId);
            } else {
                h.iconView.setImageResource(aspectRatio.resIconId);
            }
        }

        @Override
        public int getItemCount() {
            // A null array gives an empty list.
            return ratios!=null ? ratios.length : 0;
        }
    }

    /**
     * A non-static inner class, so it reads the fragment's typeStyle, controller, adapter and
     * ratioListener directly.
     */
    public final class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView iconView;

        public RatioViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.editor_ratio_icon);
            iconView.setOnClickListener(this);
            // Non-default styles use the white ripple background on every icon.
            if (typeStyle != IController.TypeStyle.DEFAULT) {
                iconView.setBackgroundResource(R.drawable.editor_radio_ripple_bg_white);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive while the item has no adapter position, such as during a layout
            // change, are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if(adapter == null) return ;
                final AspectRatio aspectRatio = adapter.ratios[position];
                if(controller!=null){
                    EditorView editorView = controller.getEditorView();
                    if(editorView != null) editorView.changeRatio(aspectRatio);
                }
                if(ratioListener != null){
                    ratioListener.onRatioChanged(position, aspectRatio);
                }
                // The selection is updated after the ratio has been applied and reported. The two
                // notifications then redraw the newly selected row and the previously selected
                // one.
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(position);
                adapter.notifyItemChanged(adapter.lastSelectedPosition);
            }
        }
    }
}
