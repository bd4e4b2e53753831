/*
 * Builds the custom-sticker page: a four-column grid fed from the sticker database for groupName,
 * plus an add button that starts an image pick. The group and colors come from the arguments.
 * Picks are routed to the parent fragment so the panel receives the result.
 */
package app.poster.shop;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import cutout.CutoutHelper;

import app.sticker.StickerAdapter;
import app.sticker.StickerListener;
import app.sticker.dao.StickerViewModel;
import collage.collagemaker.photoeditor.R;

/**
 * The first page of the sticker panel: the user's own stickers (group "custom") and a button that
 * picks a photo to use as a sticker. The pick goes through the parent panel, whose request 1 turns
 * the picked path into a sticker.
 */
public class StickerColorFragment extends Fragment implements View.OnClickListener {
    public String groupName;
    /**
     * Any style other than DEFAULT, in any letter case, tints the add button darkColor and paints
     * the page brightColor.
     */
    public String typeStyle = "DEFAULT";
    public int darkColor = Color.BLACK;
    public int brightColor = Color.WHITE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupName = args.getString("groupName");
            typeStyle = args.getString("key_type_style", typeStyle);
            darkColor = args.getInt("key_dark_color", darkColor);
            brightColor = args.getInt("key_bright_color", brightColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_color_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatImageButton add = view.findViewById(R.id.sticker_color_add);
        add.setOnClickListener(this);
        if (!"DEFAULT".equalsIgnoreCase(typeStyle)) {
            add.setColorFilter(darkColor);
            view.setBackgroundColor(brightColor);
        }
        RecyclerView list = view.findViewById(R.id.sticker_show_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        StickerAdapter adapter = new StickerAdapter(getContext(), Glide.with(this));
        list.setAdapter(adapter);
        Activity activity = getActivity();
        // Taps reach the host activity only when it implements StickerListener; otherwise the
        // adapter gets no listener.
        if (activity instanceof StickerListener) {
            adapter.listener = (StickerListener) activity;
        }
        // Each list emitted for groupName goes to ShowListObserver together with the list view and
        // adapter. The observation ends with the view's lifecycle.
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())
                .create(StickerViewModel.class).getStickersByGroup(groupName)
                .observe(getViewLifecycleOwner(), new ShowListObserver(list, adapter));
    }

    @Override
    public void onClick(View v) {
        // Nested in the panel, the pick result goes to the parent fragment under request 1; used
        // on its own, it falls back to this fragment.
        Fragment panel = getParentFragment() != null ? getParentFragment() : this;
        new CutoutHelper().pickImage(requireActivity(), panel, 1);
    }
}
