/*
 * Lists text fonts for the text editor. The first rows of items are bundled asset font paths named
 * from fontNames, and the last fonts.size() rows are config fonts drawn from their downloaded
 * files. Both bind and click turn a position into a config row by subtracting the number of asset
 * rows. A click on a config font that is not downloaded starts its download, and the fragment
 * reloads the list once the download finishes. Any other click stores the font path in the
 * TextEditorFragment and, when the selected layer is a TextLayerEditor, sets that font on its text
 * element, recomputes its width fields and redraws it.
 */
package app.editor.adapter;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;

import app.pipeline.Controllable;
import app.galneza.TextLayerEditor;
import app.editor.ui.TextEditorFragment;
import app.editor.util.ActionUtils;
import app.zoom.SelectableElement;

import com.fenvaro.lib.photos.download.bean.Font;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import java.util.ArrayList;
import java.util.List;

public final class FontAdapter extends RecyclerView.Adapter {
    public ArrayList items = new ArrayList();
    public LayoutInflater inflater;
    public AssetManager assetManager;
    /**
     * Indexed by row for the asset rows only; it has ten entries. Entry 0 pairs with row 0, which
     * is drawn with Typeface.DEFAULT.
     */
    public int[] fontNames = new int[]{R.string.editor_text_font_normal, R.string.editor_text_font_poiretone, R.string.editor_text_font_raleway, R.string.editor_text_font_rubikmonoone, R.string.editor_text_font_handlee, R.string.editor_text_font_dancing, R.string.editor_text_font_monoton, R.string.editor_text_font_limelight, R.string.editor_text_font_permanent, R.string.editor_text_font_orbitron};
    /**
     * Read only in the view holder constructor, together with textColor, so both must be set
     * before holders are created.
     */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int textColor;
    public OnFontSelectedListener listener;
    /** The fonts of the font config; they hold the last rows of items (their files, once downloaded). */
    public List<Font> fonts = new ArrayList<>();

    /**
     * Has no methods. Both the click handler and download cast the listener to TextEditorFragment,
     * so only that fragment works here.
     */
    public interface OnFontSelectedListener {
    }

    public final class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView fontNameView;

        public FontViewHolder(View view) {
            super(view);
            this.fontNameView = (TextView) view.findViewById(R.id.editor_adapter_font);
            this.fontNameView.setOnClickListener(this);
            if (typeStyle != IController.TypeStyle.DEFAULT) {
                this.fontNameView.setTextColor(textColor);
            }
        }

        @Override
        public final void onClick(View view) {
            int position = getLayoutPosition();
            if (position != -1 && listener != null) {
                // For example, with 12 items and 2 fonts, position 10 gives row 0 and position 9
                // gives -1, which is an asset row.
                int row = position - (items.size() - fonts.size());
                if (row >= 0 && !fonts.get(row).downloaded) {
                    download(fonts.get(row), position);
                    return;
                }
                OnFontSelectedListener onFontSelectedListener = listener;
                // Reached for asset rows and for downloaded config rows. In both cases the string
                // in items at this position is used as the font path.
                String str = (String) items.get(position);
                TextEditorFragment textEditorFragment = (TextEditorFragment) onFontSelectedListener;
                textEditorFragment.fontName = str;
                if (textEditorFragment.callback != null) {
                    Controllable controllable = ((PhotoEditorActivity.EditorCallbackImpl) textEditorFragment.callback).this$0.controllerHost.selectedLayer;
                    if (controllable instanceof TextLayerEditor) {
                        SelectableElement element = ((TextLayerEditor) controllable).getTextElement();
                        if (element != null) {
                            Log.e("TextElement", "setTextFont =" + str);
                            String text = element.text.toString();
                            int textMaxSize;
                            // Records the width in the default font only once, measured with the
                            // paint before its typeface changes.
                            if ("default".equals(element.fontPath) && element.minTextWidth == 0) {
                                element.minTextWidth = ActionUtils.measureTextWidth(text, element.textPaint);
                            }
                            element.fontStyle.fontPath = str;
                            element.fontPath = str;
                            // Measured before the new typeface is set below, so this is the width
                            // in the paint's previous typeface.
                            int width = ActionUtils.measureTextWidth(text, element.textPaint);
                            if (width < element.minTextWidth) {
                                element.minTextWidth = width;
                            }
                            if ("editor_font/RubikMonoOne-Regular.ttf".equals(element.fontPath)) {
                                // For example, width 100 becomes 250 here or 130 for PoiretOne.
                                // With minTextWidth 80 and five characters, extraWidth becomes 5 ×
                                // (250 - 80) = 850.
                                textMaxSize = (int) (width * 2.5f);
                            } else if ("editor_font/PoiretOne-Regular.ttf".equals(element.fontPath)) {
                                textMaxSize = (int) (width * 1.3f);
                            } else {
                                textMaxSize = width;
                            }
                            textMaxSize -= element.minTextWidth;
                            element.extraWidth = text.length() * textMaxSize;
                            // The fill paint and the outline paint get the same typeface so the
                            // outline stays in line with the text. The layout is then rebuilt
                            // before the refresh.
                            Typeface typeface = element.createTypeface(str);
                            element.textPaint.setTypeface(typeface);
                            element.outlinePaint.setTypeface(typeface);
                            element.updateTextLayout();
                            element.refresh();
                        }
                    }
                }
            }
        }
    }

    /** Downloads a font of the list once; the list is read again when the download has ended. */
    void download(Font font, int position) {
        // Only state 0 starts a download. Setting state 1 first and redrawing the row makes it
        // fainter, and repeated clicks while it loads do nothing.
        if (font.downloadState == 0) {
            font.downloadState = 1;
            notifyItemChanged(position);
            TextEditorFragment fragment = (TextEditorFragment) listener;
            // The observer is tied to the fragment's view lifecycle. isFinished is true for
            // succeeded, failed and cancelled work, so the list is reloaded in each of those
            // cases.
            DownLoadSingleFileWork.enqueueDownload(fragment.requireContext(), font).observe(fragment.getViewLifecycleOwner(), info -> {
                if (info != null && info.getState().isFinished()) {
                    fragment.new FontListLoader().execute();
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public FontAdapter(androidx.fragment.app.FragmentActivity activity, AssetManager assetManager) {
        this.inflater = LayoutInflater.from(activity);
        this.assetManager = assetManager;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int i) {
        return new FontViewHolder(this.inflater.inflate(R.layout.editor_adapter_font_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FontViewHolder fontViewHolder = (FontViewHolder) viewHolder;
        // The same offset as in the click handler; a negative row means a bundled asset font.
        int row = i - (this.items.size() - this.fonts.size());
        if (row >= 0) {
            // A font not downloaded yet shows faint, fainter while it downloads.
            Font font = this.fonts.get(row);
            fontViewHolder.fontNameView.setText(font.fontName);
            // A downloaded font is drawn from its local file, so its name previews in its own
            // face.
            fontViewHolder.fontNameView.setTypeface(font.downloaded ? Typeface.createFromFile(font.localPath) : Typeface.DEFAULT);
            fontViewHolder.fontNameView.setAlpha(font.downloaded ? 1f : font.downloadState == 1 ? 0.25f : 0.5f);
            return;
        }
        // Resets alpha because a recycled holder may have last shown a faint config row.
        fontViewHolder.fontNameView.setAlpha(1f);
        // A null AssetManager leaves the text and typeface as the recycled holder had them.
        if (i != -1 && this.assetManager != null) {
            fontViewHolder.fontNameView.setText(this.fontNames[i]);
            if (i != 0) {
                // For asset rows the item string is a path inside the assets, passed as is to
                // createFromAsset.
                fontViewHolder.fontNameView.setTypeface(Typeface.createFromAsset(this.assetManager, (String) this.items.get(i)));
            } else {
                fontViewHolder.fontNameView.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
