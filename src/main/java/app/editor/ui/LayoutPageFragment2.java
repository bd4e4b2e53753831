/*
 * Fragment holding a horizontal strip of collage layouts. onCreate reads the style from the parent
 * activity when it is an IController. onViewCreated builds a LayoutPageAdapter with a shared Glide
 * request. It fills the adapter from the activity's filterRegistry, restores the selected index
 * from the arguments, and applies the background colour for non-default styles. The adapter is
 * filled only when the activity is an IController; otherwise the strip stays empty.
 */
package app.editor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;

public class LayoutPageFragment2 extends Fragment {


    public RecyclerView layoutsRecyclerView;
    public LayoutPageAdapter adapter;
    public IController controller;
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    public int backgroundColor;
    public ConstraintLayout mainLayout;


    public LayoutPageFragment2() {

        // White is used unless the WHITE style replaces it with the editor_white resource in
        // onCreate.
        backgroundColor = Color.WHITE;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity parent = getActivity();
        if (parent instanceof IController) {
            controller = (IController) parent;
        }
        // Without a controller the style stays DEFAULT, so the background is never changed.
        if (controller != null) {
            style = controller.getTypeStyle();
        }
        if (style == IController.TypeStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.editor_fragment_layout_page, container, false);

    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        layoutsRecyclerView = view.findViewById(R.id.editor_layoutsRecyclerView);
        mainLayout = view.findViewById(R.id.editor_layout_main);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        layoutsRecyclerView.setLayoutManager(layoutManager);

        // One Glide request builder is bound to this fragment's lifecycle and shared by the
        // adapter for every thumbnail load.
        com.bumptech.glide.RequestBuilder<Drawable> requestManager = com.bumptech.glide.Glide.with(this)
                .asDrawable()
                .apply(new com.bumptech.glide.request.RequestOptions());

        Context context = getContext();

        adapter = new LayoutPageAdapter(context, requestManager);

        androidx.fragment.app.FragmentActivity parent = getActivity();
        if (parent instanceof IController) {
            adapter.listener = ((IController) parent).getLayoutListener();
            // The cast needs the listener to be PhotoEditorActivity.LayoutListenerImpl. The
            // adapter holds a reference to the activity's own map, so later changes to that map
            // show after a notify.
            adapter.items = ((PhotoEditorActivity.LayoutListenerImpl) adapter.listener).activity.filterRegistry;
            adapter.notifyDataSetChanged();
        }

        layoutsRecyclerView.setAdapter(adapter);
        if (getArguments() != null) {
            BaseBundle bundleData = getArguments();
            // getInt returns 0 when the key is absent, so the first cell is selected by default.
            int layoutSelectPosition = bundleData.getInt("layoutSelectPosition");
            adapter.selectedPosition = layoutSelectPosition;
            adapter.notifyItemChanged(layoutSelectPosition);
            // No bind has run yet, so previousPosition is still 0. For example, position 3
            // repaints cells 3 and 0.
            adapter.notifyItemChanged(adapter.previousPosition);
            layoutsRecyclerView.scrollToPosition(layoutSelectPosition);

        }

        // The DEFAULT style keeps the background colour defined in the layout.
        if (style != IController.TypeStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
        }
    }

}
