/*
 * Shows a list of drawable resource ids as background style icons for the text panel and turns a
 * tap into a background on the text being edited. Binding marks the icon at selectedIndex as
 * selected and tints every icon with themeColor when typeStyle is not DEFAULT. A tap moves the
 * selection, stores the style number in the TextEditorFragment, and, when that fragment has a
 * callback, reaches through the editor activity to the selected layer. If that layer is a
 * TextLayerEditor with a selected element, the element takes the style, alpha and colour and is
 * redrawn.
 */
package app.editor.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;

import java.util.List;

import app.editor.ui.TextEditorFragment;
import app.galneza.TextLayerEditor;
import app.pipeline.Controllable;
import app.zoom.SelectableElement;
import collage.collagemaker.photoeditor.R;

/**
 * The text panel's background styles. A tap gives the text in hand that background (styles are
 * counted from 1; 0 is none) and marks it selected.
 */
public final class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

    /** The text panel, which keeps the chosen style. */
    public interface BackgroundListener {
    }

    public final List<Integer> items;
    public final LayoutInflater inflater;
    public BackgroundListener listener;
    /** The selected item, or -1. */
    public int selectedIndex = -1;
    /**
     * Both are read only while binding; any style other than DEFAULT tints every icon with
     * themeColor.
     */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int themeColor;

    public BackgroundAdapter(FragmentActivity activity, List<Integer> items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty row, so binding never reads it.
        return items == null ? 0 : items.size();
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundHolder(inflater.inflate(R.layout.editor_text_bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, int position) {
        // Each item is a drawable resource id, set straight onto the icon.
        holder.icon.setImageResource(items.get(position));
        holder.icon.setSelected(position == selectedIndex);
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            holder.icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;

        public BackgroundHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.editor_text_bg_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder with no adapter position is ignored, and so is any tap while the listener
            // is not a TextEditorFragment, in which case the selection does not move either.
            if (position == RecyclerView.NO_POSITION || !(listener instanceof TextEditorFragment)) return;
            int old = selectedIndex;
            selectedIndex = position;
            // Both the old and the new row are rebound, so the old one loses its selected state
            // and the new one gains it.
            notifyItemChanged(old);
            notifyItemChanged(position);
            TextEditorFragment fragment = (TextEditorFragment) listener;
            // Styles are counted from 1 because 0 means no background; tapping the first icon
            // (position 0) stores 1.
            fragment.backgroundIndex = position + 1;
            if (fragment.callback != null) {
                // The cast throws if the callback is any other type; its this$0 leads to the
                // controller host, whose selectedLayer is the layer being edited.
                Controllable layer = ((PhotoEditorActivity.EditorCallbackImpl) fragment.callback).this$0.controllerHost.selectedLayer;
                if (layer instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) layer).getSelectedElement();
                    if (element != null) {
                        // The element takes the style number plus the fragment's current bgAlpha
                        // and bgColor before applyBackground and refresh redraw it.
                        element.textStyle.backgroundIndex = position + 1;
                        element.backgroundAlpha = fragment.bgAlpha;
                        element.backgroundColor = fragment.bgColor;
                        element.applyBackground(position + 1);
                        element.refresh();
                    }
                }
            }
        }
    }
}
