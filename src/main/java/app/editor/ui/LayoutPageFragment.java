/*
 * Shows a horizontal list of collage layouts whose thumbnails load through Glide, and marks the
 * selected one. onCreate reads the style from the host IController and, for the WHITE style, picks
 * the white background colour. onViewCreated builds the RecyclerView and LayoutAdapter, links the
 * adapter to the host's PanelProvider and its owner's layoutSource, and restores a selected
 * position from a Bundle when one is present. It then paints the background for any style other
 * than DEFAULT.
 */
package app.editor.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.controller.IController;

import app.editor.adapter.LayoutAdapter;
import app.controller.PanelProvider;

public class LayoutPageFragment extends Fragment {
    public IController controller;
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    public int backgroundColor = Color.WHITE;

    public LayoutAdapter layoutAdapter;
    public RecyclerView layoutsRecycler;
    public ConstraintLayout mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_layout_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutsRecycler = (RecyclerView) view.findViewById(R.id.editor_layoutsRecyclerView);
        mainLayout = (ConstraintLayout) view.findViewById(R.id.editor_layout_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(linearLayoutManager.HORIZONTAL);
        layoutsRecycler.setLayoutManager(linearLayoutManager);
        // All thumbnail requests share these options. MultiTransformation applies its
        // transformations in order, so the corners are rounded with a radius of 20 pixels after
        // the first transformation runs.
        final RequestOptions requestOptions = new RequestOptions().transform(new MultiTransformation<>(new i4.h_2(), new RoundedCorners(20)));
        RequestBuilder<Drawable> builder = Glide.with(this).asDrawable().apply(requestOptions);
        layoutAdapter = new LayoutAdapter(getContext(), builder);
        FragmentActivity activity = getActivity();
        // The adapter gets a panel provider and layout source only when the host implements
        // IController; otherwise it is attached without them.
        if (activity instanceof IController) {
            PanelProvider provider = ((IController) activity).getPanelProvider();
            LayoutAdapter adapter = layoutAdapter;
            adapter.panelProvider = provider;
            adapter.layoutSource = provider.owner.layoutSource;
            adapter.s();
        }
        layoutsRecycler.setAdapter(layoutAdapter);
        Bundle bundle = g;
        if (bundle != null) {
            // The layoutSelectPosition key gives the index to select. Bundle.getInt returns 0 for
            // a missing key, so a bundle without that key selects the first layout.
            int position = bundle.getInt("layoutSelectPosition");
            layoutAdapter.selectedPosition = position;
            layoutAdapter.t(position);
            layoutAdapter.t(layoutAdapter.lastPosition);
            layoutsRecycler.N0(position);
        }
        // DEFAULT keeps the background from the layout XML. Any other style uses backgroundColor,
        // which stays Color.WHITE unless onCreate set the WHITE-mode colour.
        if (style != IController.TypeStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            controller = ((IController) activity);
        }
        // onCreate runs before onViewCreated, so style and backgroundColor are settled before the
        // view is styled.
        if (controller != null) {
            style = controller.getTypeStyle();
        }
        if (style == IController.TypeStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

}
