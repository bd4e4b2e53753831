/*
 * Presents two horizontal pickers for the editor canvas size, a list of ratio entries and a list
 * of ID photo sizes, and pushes the chosen entry to the editor. onCreate binds the host activity
 * and its editor callback. onViewCreated reads the starting selection from the arguments and
 * starts a background task that builds both lists; its completion fills the adapters and sets
 * dataLoaded. applyRadioSelection turns the stored positions into a RadioSelection, on either
 * button or, if none was pressed, on view teardown.
 */
package app.cutout.ui2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.draw.CutoutLayerView;
import utils.AiViewUtils;
import model.RadioIdItem;
import model.RadioItem;
import model.RadioSelection;
import collage.collagemaker.photoeditor.R;
import com.bumptech.glide.Glide;
import com.fenvaro.cutout.model.CutoutParameter;
import app.cutout.config.CutoutConfigHolder;
import app.cutout.listeners.EditorFragment;
import app.cutout.listeners.EditorFragment.EditorCallbackImpl;
import app.background2.RadioAdapter;
import app.background2.ScaleAdapter;
import app.cutout.host.CutoutHost;
import callback.EditorCallback;

import java.util.ArrayList;

public class RadioFragment extends Fragment implements View.OnClickListener, ScaleAdapter.Listener, RadioAdapter.Listener {

    public RecyclerView radioRecycler;
    public AppCompatTextView scaleTab;
    public AppCompatTextView idPhotoTab;
    public RecyclerView idRecycler;
    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;
    public CutoutHost listener;
    public ArrayList radioItems = new ArrayList();
    public ScaleAdapter radioAdapter;
    public int screenWidth = 720;
    public int screenHeight = 1280;
    public int radioPosition = 0;
    /**
     * -1 means no ID size; applyRadioSelection skips the lookup for negative positions.
     */
    public int idPosition = -1;
    /**
     * 0 shows the ratio list, 1 the ID list; tab clicks switch it.
     */
    public int radioStyle = 0;
    public int maxSize = 1920;
    /**
     * Set by either button so onDestroyView does not apply the selection a second time.
     */
    public boolean confirmed = false;
    public int deviceLevel = 1;
    public float radioWidth;
    public float radioHeight;
    public ArrayList idItems = new ArrayList();
    public RadioAdapter idAdapter;
    /**
     * 720 / 1280 = 0.5625; passed on unchanged unless the custom entry supplies a ratio.
     */
    public float aspectRatio = 0.5625f;
    public EditorCallback editorCallback;
    /**
     * Guards list access in applyRadioSelection until onPostExecute has filled both lists.
     */
    private boolean dataLoaded = false;

    /**
     * Builds both lists off the main thread from the size tables and the string array passed to
     * execute, then fills the adapters on the main thread.
     */
    public final class LoadRadioDataTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] objArr) {
            String[] strArr = (String[]) objArr;
            radioItems.clear();
            float[] w = AiViewUtils.widths;
            float[] h = AiViewUtils.heights;
            // Exactly 24 ratio entries, so the icon, title, label and size tables must each hold
            // at least 24 values.
            for (int i = 0; i < 24; i++) {
                RadioItem radioItem = new RadioItem();
                radioItem.iconId = AiViewUtils.icons[i];
                radioItem.titleId = AiViewUtils.titles[i];
                radioItem.labelId = AiViewUtils.labels[i];
                // Entry 0 is a fixed 720 by 1280 size with ratio 0.5625.
                if (i == 0) {
                    radioItem.type = 0;
                    radioItem.width = 720.0f;
                    radioItem.height = 1280.0f;
                    radioItem.aspectRatio = 0.5625f;
                } else if (i == 1) {
                    radioItem.type = 1;
                    RadioFragment radioFragment = RadioFragment.this;
                    if (radioFragment.radioHeight == 0.0f || radioFragment.radioWidth == 0.0f) {
                        float width = w[i];
                        float height = h[i];
                    }
                    // Entry 1 takes the size from the arguments; its aspectRatio is left as
                    // RadioItem initialises it, and applyRadioSelection can fill it later.
                    radioItem.width = RadioFragment.this.radioWidth;
                    radioItem.height = RadioFragment.this.radioHeight;
                } else if (i == 2) {
                    radioItem.aspectRatio = w[i] / h[i];
                    radioItem.type = 2;
                    RadioFragment radioFragment2 = RadioFragment.this;
                    radioItem.width = (float) radioFragment2.screenWidth;
                    radioItem.height = (float) radioFragment2.screenHeight;
                    // Entry 2 uses the screen size, and this ratio replaces the table ratio set
                    // above; e.g. 1080 by 1920 gives 0.5625.
                    radioItem.aspectRatio = (1.0f * radioItem.width) / radioItem.height;
                } else {
                    // Entries 3 to 23 take width, height and ratio from the tables; e.g. 1080 by
                    // 1080 gives 1.0.
                    radioItem.type = 3;
                    radioItem.width = w[i];
                    radioItem.height = h[i];
                    radioItem.aspectRatio = radioItem.width / radioItem.height;
                }
                radioItems.add(radioItem);
            }
            float[] iw = AiViewUtils.idWidths;
            float[] ih = AiViewUtils.idHeights;
            idItems.clear();
            String[] stringArray = strArr;
            // One ID entry per title in the resource array, so idWidths and idHeights must be at
            // least as long.
            for (int i2 = 0; i2 < stringArray.length; i2++) {
                RadioIdItem radioIdItem = new RadioIdItem();
                radioIdItem.title = stringArray[i2];
                radioIdItem.width = iw[i2];
                radioIdItem.height = ih[i2];
                radioIdItem.aspectRatio = radioIdItem.width / radioIdItem.height;
                idItems.add(radioIdItem);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object obj) {
            super.onPostExecute((String) obj);
            // Fill both adapters, then move their selection to the stored positions
            if (radioItems != null) {
                radioAdapter.items.clear();
                radioAdapter.items.addAll(radioItems);
                radioAdapter.notifyDataSetChanged();
            }
            int radioPos = radioPosition;
            // Saving the old selection before replacing it lets both the old and new rows redraw.
            radioAdapter.previousPosition = radioAdapter.selectedPosition;
            radioAdapter.selectedPosition = radioPos;
            radioAdapter.notifyItemChanged(radioPos);
            radioAdapter.notifyItemChanged(radioAdapter.previousPosition);
            if (idItems != null) {
                idAdapter.items.clear();
                idAdapter.items.addAll(idItems);
                idAdapter.notifyDataSetChanged();
            }
            int idPos = idPosition;
            idAdapter.previousPosition = idAdapter.selectedPosition;
            idAdapter.selectedPosition = idPos;
            idAdapter.notifyItemChanged(idPos);
            idAdapter.notifyItemChanged(idAdapter.previousPosition);
            radioRecycler.scrollToPosition(radioPosition);
            idRecycler.scrollToPosition(idPosition);
            // Set last, so applyRadioSelection reads the lists only once both adapters hold them.
            dataLoaded = true;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle getters return 0 for missing keys, so idPosition becomes 0 rather than -1
            // whenever arguments exist without that key.
            screenWidth = args.getInt("key_screen_width");
            screenHeight = args.getInt("key_screen_height");
            radioPosition = args.getInt("key_radio_position");
            idPosition = args.getInt("key_radio_id_position");
            radioStyle = args.getInt("key_radio_style");
            deviceLevel = args.getInt("key_device_level");
            radioWidth = args.getFloat("key_radio_width");
            radioHeight = args.getFloat("key_radio_height");
        }
        radioRecycler = view.findViewById(R.id.radio_recycler);
        cancelButton = view.findViewById(R.id.iv_radio_cancel);
        okButton = view.findViewById(R.id.iv_radio_ok);
        scaleTab = view.findViewById(R.id.tv_radio_scale);
        idPhotoTab = view.findViewById(R.id.tv_radio_id_photo);
        idRecycler = view.findViewById(R.id.radio_id_recycler);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        scaleTab.setOnClickListener(this);
        idPhotoTab.setOnClickListener(this);
        Glide.with(this).asBitmap().apply(new com.bumptech.glide.request.RequestOptions());
        CutoutParameter cutoutParameter = CutoutConfigHolder.parameter;
        // deviceLevel 2 gives 3000, 1 gives 2560, anything else 1920.
        maxSize = deviceLevel == 2 ? 3000 : deviceLevel == 1 ? 2560 : 1920;
        // Orientation 0 is horizontal, not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), 0, false);
        radioRecycler.setLayoutManager(linearLayoutManager);
        radioAdapter = new ScaleAdapter(getActivity());
        radioRecycler.setAdapter(radioAdapter);
        radioAdapter.listener = this;
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), 0, false);
        idRecycler.setLayoutManager(linearLayoutManager2);
        idAdapter = new RadioAdapter(getActivity());
        idRecycler.setAdapter(idAdapter);
        idAdapter.listener = this;
        // Tab colours and the visible list follow radioStyle, the same pairing onClick applies.
        if (radioStyle == 0) {
            scaleTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            radioRecycler.setVisibility(View.VISIBLE);
            idRecycler.setVisibility(View.GONE);
        } else {
            scaleTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            radioRecycler.setVisibility(View.GONE);
            idRecycler.setVisibility(View.VISIBLE);
        }
        // Reset before starting the task, which clears and rebuilds the lists.
        dataLoaded = false;
        new LoadRadioDataTask().execute(getResources().getStringArray(R.array.backgroundIdRadio));
    }

    /**
     * Builds a RadioSelection from the given positions and hands it to the editor fragment and,
     * when present, its cutout layer view. Items are looked up only for non-negative positions
     * after data has loaded. Otherwise the selection carries only style, positions and the current
     * aspectRatio. Does nothing without an editorCallback, which must be an EditorCallbackImpl for
     * the cast to succeed.
     */
    public final void applyRadioSelection(int radioPos, int idPos) {
        if (editorCallback != null) {
            RadioSelection radioSelection = new RadioSelection();
            if (idPos >= 0 && dataLoaded) {
                radioSelection.idItem = (RadioIdItem) idItems.get(idPos);
            }
            radioSelection.radioStyle = radioStyle;
            radioSelection.radioPosition = radioPos;
            radioSelection.idPosition = idPos;
            radioSelection.aspectRatio = aspectRatio;
            if (radioPos >= 0 && dataLoaded) {
                RadioItem radioItem = (RadioItem) radioItems.get(radioPos);
                // The custom-size entry takes the passed-in size when it has no valid one yet
                if (radioStyle == 0 && radioPos == 1 && radioHeight > 0.0f &&
                        (radioItem.width <= 0.0f || radioItem.height <= 0.0f || radioItem.aspectRatio == 0.0f)) {
                    // e.g. 800 by 600 gives 1.333, which also replaces the selection's ratio; the
                    // entry keeps these values for later calls.
                    float ratio = (radioWidth * 1.0f) / radioHeight;
                    radioItem.width = radioWidth;
                    radioItem.height = radioHeight;
                    radioItem.aspectRatio = ratio;
                    radioSelection.aspectRatio = ratio;
                }
                radioSelection.radioItem = (RadioItem) radioItems.get(radioPos);
            }
            EditorFragment editorFragment = ((EditorCallbackImpl) editorCallback).editorFragment;
            CutoutLayerView clv = editorFragment.cutoutLayerView;
            if (clv != null) {
                clv.cutoutParam = radioSelection;
            }
            // Stored on the editor fragment even when it has no layer view yet.
            editorFragment.selection = radioSelection;
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Both buttons take the same path: mark confirmed, apply the current positions and tell
        // the host.
        if (id == R.id.iv_radio_cancel) {
            confirmed = true;
            if (editorCallback != null) {
                applyRadioSelection(radioPosition, idPosition);
            }
            if (listener != null) {
                listener.onRadioSelected(this);
            }
        } else if (id == R.id.iv_radio_ok) {
            confirmed = true;
            if (editorCallback != null) {
                applyRadioSelection(radioPosition, idPosition);
            }
            if (listener != null) {
                listener.onRadioSelected(this);
            }
        } else if (id == R.id.tv_radio_scale) {
            // Switching tabs changes only radioStyle and visibility; the positions stay as they
            // were.
            radioStyle = 0;
            scaleTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            radioRecycler.setVisibility(View.VISIBLE);
            idRecycler.setVisibility(View.GONE);
        } else if (id == R.id.tv_radio_id_photo) {
            radioStyle = 1;
            scaleTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            radioRecycler.setVisibility(View.GONE);
            idRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Only a host implementing CutoutHost is kept; otherwise listener and editorCallback stay
        // null and the buttons only set confirmed.
        if (activity instanceof CutoutHost) {
            listener = (CutoutHost) activity;
        }
        if (listener != null) {
            editorCallback = listener.getEditorCallback();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_radio, viewGroup, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Leaving without either button still applies the current positions to the editor.
        if (!confirmed) {
            applyRadioSelection(radioPosition, idPosition);
        }
    }
}
