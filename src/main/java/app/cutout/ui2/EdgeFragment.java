/*
 * Shows a horizontal list of edge levels, lets the host know when the user is done, and gets its
 * host from the activity. onCreate takes the host and its provider if the activity implements
 * CutoutHost. onViewCreated builds one EffectConfig for each entry of the edgeLevel resource
 * array, fills the adapter and marks the starting row given by the key_edge_select_position
 * argument. Both buttons call host.onEdgeDone(this). With no CutoutHost activity, host stays null
 * and the buttons do nothing.
 */
package app.cutout.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background2.EdgeAdapter;

import model.EffectConfig;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutfilterlib.filter.FilterManager;

import java.util.ArrayList;

import app.cutout.host.CutoutHost;
import cutout.CutoutProvider;

import kotlin.jvm.internal.Intrinsics;

public class EdgeFragment extends Fragment implements View.OnClickListener, EdgeAdapter.OnEdgeSelectedListener
{
    public EdgeAdapter adapter;
    public CutoutHost host;
    public CutoutProvider provider;
    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;
    public RecyclerView recyclerView;
    public int selectedPosition;
    /**
     * Replaced in onViewCreated by the FilterManager.filters list itself. It is a shared
     * reference, not a copy.
     */
    public ArrayList edgeFilters;
    public ArrayList<EffectConfig> edgeLevels;
    
    public EdgeFragment() {
        this.edgeLevels = new ArrayList<EffectConfig>();
        this.selectedPosition = 0;
        this.edgeFilters = new ArrayList();
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        this.cancelButton = (AppCompatImageView)view.findViewById(R.id.iv_edge_cancel);
        this.okButton = (AppCompatImageView)view.findViewById(R.id.iv_edge_ok);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.edge_recycler);
        this.cancelButton.setOnClickListener((View.OnClickListener)this);
        this.okButton.setOnClickListener((View.OnClickListener)this);
        // Without arguments, or without the key, the first row (0) stays selected.
        if (getArguments() != null) {
            this.selectedPosition = getArguments().getInt("key_edge_select_position", 0);
        }
        this.edgeFilters = FilterManager.filters;
        // Entry i becomes EffectConfig(i, value). For example, an array {10, 20} yields (0, 10)
        // and (1, 20).
        final int[] intArray = getResources().getIntArray(R.array.edgeLevel);
        for (int i = 0; i < intArray.length; ++i) {
            final int detectLevel = intArray[i];
            final EffectConfig effectConfig = new EffectConfig(i, detectLevel);
            this.edgeLevels.add(effectConfig);
        }
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity(), 0, false);
        this.recyclerView.setLayoutManager((RecyclerView.LayoutManager)linearLayoutManager);
        this.adapter = new EdgeAdapter(getActivity());
        this.recyclerView.setAdapter((RecyclerView.Adapter)this.adapter);
        final EdgeAdapter levelAdapter = this.adapter;
        final ArrayList<EffectConfig> levels = this.edgeLevels;
        if (levels != null) {
            // The adapter's items are cleared and refilled with every level, then redrawn in full.
            final ArrayList items = levelAdapter.items;
            Intrinsics.checkNotNull(items);
            items.clear();
            levelAdapter.items.addAll(levels);
            levelAdapter.notifyDataSetChanged();
        }
        final EdgeAdapter selectionAdapter = this.adapter;
        selectionAdapter.listener = this;
        final int position = this.selectedPosition;
        // The old selection is saved before it is overwritten, so that both the new row and the
        // previously selected row are redrawn.
        selectionAdapter.previousPosition = selectionAdapter.selectedPosition;
        selectionAdapter.selectedPosition = position;
        selectionAdapter.notifyItemChanged(position);
        selectionAdapter.notifyItemChanged(selectionAdapter.previousPosition);
    }
    
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // Cancel and ok make the same call. The host cannot tell them apart from this method.
        if (id == R.id.iv_edge_cancel) {
            if (this.host != null) {
                this.host.onEdgeDone(this);
            }
        }
        else if (id == R.id.iv_edge_ok && this.host != null) {
            this.host.onEdgeDone(this);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final FragmentActivity context = getActivity();
        // Any other activity leaves host, and therefore provider, null.
        if (context instanceof CutoutHost) {
            this.host = (CutoutHost)context;
        }
        if (this.host != null) {
            this.provider = this.host.getProvider();
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        return layoutInflater.inflate(R.layout.fragment_edge, viewGroup, false);
    }
}
