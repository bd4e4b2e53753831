/*
 * Shows the stickers of one group in a four-column grid. onCreate takes the group name from the
 * "groupName" argument and creates the Glide request manager that onViewCreated hands to a new
 * StickerAdapter. The fragment then observes the view model's stickers for that group with a
 * ShowListObserver tied to the view lifecycle. Taps reach the hosting activity only when that
 * activity implements StickerListener.
 */
package app.poster.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import collage.collagemaker.photoeditor.R;

import app.sticker.StickerAdapter;
import app.sticker.dao.StickerViewModel;
import app.sticker.StickerListener;

public class StickerShowFragment extends Fragment {
    public String groupName;
    public RequestManager requestManager;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView)view.findViewById(R.id.sticker_show_list);
        Context context = this.getContext();
        // Without a context no layout manager is set, so the list shows nothing.
        if (context != null) {
            GridLayoutManager manager = new GridLayoutManager(context, 4);
            list.setLayoutManager(manager);
        }

        StickerAdapter adapter = new StickerAdapter(context, this.requestManager);
        list.setAdapter(adapter);
        Activity activity = this.getActivity();
        // Without an activity no view model is created, so the adapter stays empty.
        if (activity != null) {
            if (activity instanceof StickerListener) {
                StickerListener listener = (StickerListener)activity;
                adapter.listener = listener;
            }

            StickerViewModel viewModel = (StickerViewModel) ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(activity.getApplication()).create(StickerViewModel.class);
            viewModel.getStickersByGroup(this.groupName).observe(this.getViewLifecycleOwner(), new ShowListObserver(list, adapter));
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Missing arguments leave groupName null, and that null is passed to getStickersByGroup as
        // is.
        if (arguments != null) {
            this.groupName = this.getArguments().getString("groupName");
        }

        this.requestManager = Glide.with(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_show_layout, container, false);
    }
}
