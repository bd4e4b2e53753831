/*
 * Hosts the photo editor's tune panel, which offers a horizontal menu of twelve adjustment filters
 * with one slider for most of them and two sliders for grain. At view creation a background task
 * builds the menu items from the preset tables, taking each item's starting value from the edits
 * already in the controller's history, and then selects and shows the remembered filter. Slider
 * moves turn into a FilterEdit that is merged into the shared edits list and handed to the
 * controller, either as new steps or as a re-apply of the session's results. The OK button writes
 * a TUNE history record and commits, while cancel or a plain teardown re-applies the session's
 * results. All state lives in the fragment's fields, which the task, the listeners and the helper
 * methods share.
 */
package app.editor.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pipeline.EditResult;
import app.pipeline.HistoryRecord;
import app.pipeline.EditStep;
import app.pipeline.EditorSession;
import app.editor.util.ActionUtils;
import app.pipeline.FilterEdit;
import app.pipeline.FilterItem;
import app.filter.presets.FilterPresets;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import app.pipeline.StepOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TuneFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TuneAdapter.TuneListener {

    /**
     * Menu position selected when no TUNE history record supplies another index.
     */
    public static final int INITIAL_INDEX = 0;

    public RecyclerView menuRecycler;
    public TuneAdapter menuAdapter;
    public SeekBar seekBar;
    public AppCompatSeekBar grainFilmSeekBar;
    public AppCompatSeekBar grainRoughnessSeekBar;
    public TextView titleView;
    public TextView seekValueView;
    public AppCompatTextView grainFilmTitle;
    public AppCompatTextView grainFilmValue;
    public AppCompatTextView grainRoughnessTitle;
    public AppCompatTextView grainRoughnessValue;
    public ImageButton resetButton;
    public ImageButton cancelButton;
    public ImageButton okButton;
    public LinearLayout tuneContainer;
    public LinearLayout tuneLayout;
    public LinearLayoutCompat grainLayout;
    public AppCompatImageButton grainResetButton;
    public LinearLayout bottomLayout;
    /**
     * Set by OK and by applyFilters, so onDestroyView does not re-apply the session's results a
     * second time after the panel has already closed through a button.
     */
    public boolean applied = false;
    /**
     * Becomes true on the first finished slider drag. It decides whether cancel asks for
     * confirmation and whether saveHistory writes a record, and it is passed along with every
     * applyResults call.
     */
    public boolean changed = false;
    public IController controller;
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    @ColorInt
    public int primaryColor = 0xFF000000;
    @ColorInt
    public int backgroundColor = 0xFFFFFFFF;
    @ColorInt
    public int thumbColor = 0xFF000000;
    @ColorInt
    public int seekBarColor = 0xFF000000;
    /**
     * Menu items in preset order, filled by LoadFiltersTask and copied into the adapter's list
     * whenever a value changes. Slider values are stored here scaled by 100, and grain values as
     * fractions from 0 to 1.
     */
    public ArrayList<FilterItem> filters = new ArrayList<>();
    /**
     * One FilterEdit per filter that has been touched, seeded from the current history record and
     * updated in place by updateEdit.
     */
    public ArrayList<FilterEdit> edits = new ArrayList<>();
    /**
     * Edit built from the last slider change; saveHistory stores it in the TUNE record and
     * LoadFiltersTask restores it.
     */
    public FilterEdit pendingEdit = new FilterEdit();
    public HistorySteps historySteps;
    /**
     * Position of the shown filter in both filters and the adapter; every write-back indexes
     * filters with it.
     */
    public int currentIndex = INITIAL_INDEX;
    public FilterItem currentFilter;
    /**
     * Mirrors the controller's embedded flag: it hides the OK/cancel bar, suppresses the commit in
     * saveHistory and the re-apply in onDestroyView, and arms skipNextApply.
     */
    public boolean skipHistory = false;
    // Avoid applying the filter when the panel has just opened
    public boolean skipNextApply = false;

    /**
     * Builds the menu items off the main thread and binds them to the adapter once they are ready.
     */
    public final class LoadFiltersTask extends AsyncTask<String, Integer, List<FilterItem>> {

        public final List<FilterItem> doInBackground(String... params) {
            ImageProcess.FilterIds[] filterIds = FilterPresets.FILTER_IDS;
            int[] iconIds = FilterPresets.ICON_IDS;
            int[] titleIds = FilterPresets.TITLE_IDS;
            // The bound of 12 assumes the three preset arrays each have at least twelve entries
            // and line up by index.
            for (int i = 0; i < 12; i++) {
                ImageProcess.FilterIds filterId = filterIds[i];
                FilterItem item = new FilterItem();
                item.setFilterId(filterId);
                item.title = titleIds[i];
                item.icon = iconIds[i];
                // Start from the stored edit of this filter, or from a blank one
                FilterEdit storedEdit = null;
                for (FilterEdit edit : edits) {
                    if (filterId == edit.filterId) {
                        storedEdit = edit;
                        break;
                    }
                }
                if (storedEdit == null) {
                    storedEdit = new FilterEdit();
                }
                // Stored edits hold fractions, so a stored 0.25 appears as 25 on the slider scale
                // used by FilterItem.value.
                item.value = storedEdit.value * 100f;
                // Sharpen and blur only go upward from zero, while every other filter is centred
                // on zero and can go negative.
                if (filterId != ImageProcess.FilterIds.SHARPEN && filterId != ImageProcess.FilterIds.BLUR) {
                    item.minValue = -1f;
                } else {
                    item.minValue = 0f;
                }
                item.grainRoughness = storedEdit.grainRoughness;
                item.grainFilm = storedEdit.grainFilm;
                filters.add(item);
            }
            // Restores the filter position and the pending edit from the controller's TUNE history
            // record, if the controller has history.
            if (controller != null) {
                HistorySteps history = controller.getHistorySteps();
                if (history != null) {
                    HistoryRecord data = history.getRecord(HistorySteps.HistoryIds.TUNE);
                    currentIndex = data.index;
                    pendingEdit = data.pendingEdit;
                }
            }
            return filters;
        }

        public final void onPostExecute(List<FilterItem> items) {
            super.onPostExecute(items);

            if (filters != null) {
                // Replaces the adapter's contents wholesale instead of adding rows, so any rows it
                // already held are dropped.
                ArrayList<FilterItem> adapterItems = menuAdapter.items;
                if (adapterItems != null) {
                    adapterItems.clear();
                    menuAdapter.items.addAll(filters);
                    menuAdapter.notifyDataSetChanged();
                }
                // Both the old row and the new row are refreshed so that the selection highlight
                // moves.
                int previousPosition = menuAdapter.selectedPosition;
                menuAdapter.selectedPosition = currentIndex;
                menuAdapter.notifyItemChanged(previousPosition);
                menuAdapter.notifyItemChanged(menuAdapter.selectedPosition);
                if (items.size() > 0) {
                    // When embedded, the first showFilter call must not push the restored value to
                    // the session again, so the next applySeekValue only consumes this flag.
                    if (skipHistory) {
                        skipNextApply = true;
                    }
                    showFilter(currentIndex, items.get(currentIndex));
                }
            }

            // Recolours the controls for non-default styles, using the colours picked in onCreate.
            if (style != IController.TypeStyle.DEFAULT) {
                tuneContainer.setBackgroundColor(backgroundColor);
                resetButton.setColorFilter(primaryColor);
                grainResetButton.setColorFilter(primaryColor);
                seekValueView.setTextColor(primaryColor);
                cancelButton.setColorFilter(primaryColor);
                okButton.setColorFilter(primaryColor);
                titleView.setTextColor(primaryColor);
                if (currentFilter != null) {
                    ImageProcess.FilterIds filterId = currentFilter.filterId;
                    // Hue and temperature keep their gradient track, which a tint would flatten to
                    // a single colour.
                    if (ImageProcess.FilterIds.HUE != filterId && ImageProcess.FilterIds.TEMPERATURE != filterId) {
                        tintSeekBar(seekBar);
                    }
                }
                tintSeekBar(grainFilmSeekBar);
                grainFilmTitle.setTextColor(primaryColor);
                grainFilmValue.setTextColor(primaryColor);
                tintSeekBar(grainRoughnessSeekBar);
                grainRoughnessTitle.setTextColor(primaryColor);
                grainRoughnessValue.setTextColor(primaryColor);
            }
        }
    }

    /**
     * Tints the thumb and the track separately with SRC_ATOP, which keeps each drawable's shape
     * and alpha and replaces its colour.
     */
    public final void tintSeekBar(SeekBar seek) {
        Drawable drawThumb = seek.getThumb();
        if (drawThumb != null) {
            drawThumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable drawLine = seek.getProgressDrawable();
        if (drawLine != null) {
            drawLine.setColorFilter(seekBarColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The controller is available only when the host activity implements IController;
        // otherwise every controller-driven path below does nothing.
        if (activity instanceof IController) {
            controller = (IController) activity;
        }

        if (controller != null) {
            style = controller.getTypeStyle();
            historySteps = controller.getHistorySteps();
            // Read here, before onViewCreated, because that method uses it to hide the bottom bar.
            skipHistory = controller.isEmbedded();
            if (historySteps != null) {
                HistoryRecord data = historySteps.getCurrentRecord();
                // Copies the edits of the current history record, so LoadFiltersTask can seed each
                // item's value from them.
                edits.addAll(data.filterEdits);
            }
        }

        // Only the WHITE style replaces the default black-on-white colours; any other style keeps
        // the field defaults.
        if (style == IController.TypeStyle.WHITE) {
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            seekBarColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = R.layout.editor_fragment_tunes2;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tuneContainer = view.findViewById(R.id.editor_tuneContainer);
        menuRecycler = view.findViewById(R.id.editor_tuneMenuRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        menuRecycler.setLayoutManager(layoutManager);
        // The adapter receives the same filters list that the task fills later; the rows appear
        // once onPostExecute copies them and notifies.
        menuAdapter = new TuneAdapter(getContext(), filters);
        menuAdapter.style = style;
        menuAdapter.iconColor = primaryColor;
        menuAdapter.listener = this;
        menuRecycler.setAdapter(menuAdapter);

        tuneLayout = view.findViewById(R.id.ll_tune);
        titleView = view.findViewById(R.id.editor_tuneTitle);
        seekValueView = view.findViewById(R.id.editor_tuneSeekValue);
        resetButton = view.findViewById(R.id.editor_tuneReset);
        seekBar = view.findViewById(R.id.editor_tuneSeekBar);
        // The fragment is the listener for all three sliders and all four buttons, and the
        // handlers tell them apart by view id.
        seekBar.setOnSeekBarChangeListener(this);
        resetButton.setOnClickListener(this);
        grainLayout = view.findViewById(R.id.ll_tune_grain);
        grainResetButton = view.findViewById(R.id.btn_grain_reset);
        grainFilmTitle = view.findViewById(R.id.tv_tune_grain_film_title);
        grainFilmValue = view.findViewById(R.id.tv_tune_grain_film_value);
        grainFilmSeekBar = view.findViewById(R.id.tune_grain_film_progress);
        grainRoughnessTitle = view.findViewById(R.id.tv_tune_grain_roughness_title);
        grainRoughnessValue = view.findViewById(R.id.tv_tune_grain_roughness_value);
        grainRoughnessSeekBar = view.findViewById(R.id.tune_grain_roughness_progress);
        bottomLayout = view.findViewById(R.id.editor_tune_bottom);
        grainResetButton.setOnClickListener(this);
        grainFilmSeekBar.setOnSeekBarChangeListener(this);
        grainRoughnessSeekBar.setOnSeekBarChangeListener(this);
        cancelButton = view.findViewById(R.id.editor_tuneMenuCancel);
        cancelButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.editor_tuneMenuOk);
        okButton.setOnClickListener(this);

        if (skipHistory) {
            bottomLayout.setVisibility(View.GONE);
        }

        // Views must exist before this runs, because onPostExecute writes straight into them.
        new LoadFiltersTask().execute();
    }

    /**
     * Switches the panel to the given item: grain gets its two 0–100 sliders, and every other
     * filter gets the single slider, whose range is compressed by four.
     */
    public final void showFilter(int index, final FilterItem filterItem) {
        this.currentIndex = index;
        if (filterItem != null) {
            if (filterItem.filterId == ImageProcess.FilterIds.GRAIN) {
                currentFilter = filterItem;
                tuneLayout.setVisibility(View.GONE);
                grainLayout.setVisibility(View.VISIBLE);
                // Grain values are fractions, so 0.35 shows as 35 and sets progress 35.
                int grainRoughness = (int) (currentFilter.grainRoughness * 100);
                int grainFilm = (int) (currentFilter.grainFilm * 100);
                String grainFilmStr = grainFilm + "";
                grainFilmValue.setText(grainFilmStr);
                String grainRoughnessStr = grainRoughness + "";
                grainRoughnessValue.setText(grainRoughnessStr);
                grainFilmSeekBar.setProgress(grainFilm);
                grainRoughnessSeekBar.setProgress(grainRoughness);
            } else {
                tuneLayout.setVisibility(View.VISIBLE);
                grainLayout.setVisibility(View.GONE);
                int value = (int) (filterItem.value);
                int maxValue = (int) (filterItem.maxValue * 100);
                int minValue = (int) (filterItem.minValue * 100);
                // The slider counts from minValue in steps of 4 on the ×100 scale. With minValue
                // -1 and maxValue 1, max is 200/4 = 50, and a value of 20 gives progress
                // (20+100)/4 = 30.
                seekBar.setMax((maxValue - minValue) / 4);
                seekBar.setProgress((value - minValue) / 4);
                seekValueView.setText("" + value);
                // The reset button is enabled only when the filter is away from its neutral value
                // of zero.
                boolean enabled = value != 0;
                if (resetButton.isEnabled() != enabled) {
                    resetButton.setEnabled(enabled);
                }
                currentFilter = filterItem;
                if (seekBar.getProgressDrawable() != null) {
                    // The bounds are saved first because a freshly set progress drawable starts
                    // without the laid-out bounds and would otherwise draw at the wrong size.
                    Rect bounds = seekBar.getProgressDrawable().getBounds();
                    Context context = getContext();
                    if (bounds != null && context != null) {
                        if (ImageProcess.FilterIds.HUE == currentFilter.filterId) {
                            seekBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.editor_tone_gradient_seek_bar_selector));
                        } else if (ImageProcess.FilterIds.TEMPERATURE == currentFilter.filterId) {
                            seekBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.editor_temperature_gradient_seek_bar_selector));
                        } else if (style != IController.TypeStyle.DEFAULT) {
                            seekBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.editor_white_seek_bar_selector));
                        } else {
                            seekBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.editor_default_seek_bar_selector));
                        }
                        seekBar.getProgressDrawable().setBounds(bounds);
                    }
                }
                // Sends the shown value to the session without touching the reset button. Since
                // integer division dropped the remainder, a stored 22 comes back as 30*4-100 = 20.
                applySeekValue(seekBar.getProgress() * 4, false, true);
            }
            titleView.setText(filterItem.title);
        }
    }

    /**
     * Returns the shown filter to neutral: grain sets both amounts to zero, and the other filters
     * move the slider to the point where the value is zero.
     */
    public final void resetCurrent() {
        if (currentFilter != null) {
            if (currentFilter.filterId == ImageProcess.FilterIds.GRAIN) {
                if (filters != null) {
                    FilterItem current = filters.get(currentIndex);
                    current.grainFilm = 0f;
                    current.grainRoughness = 0f;
                }
                currentFilter.grainFilm = 0f;
                currentFilter.grainRoughness = 0f;
                grainFilmSeekBar.setProgress(0);
                grainRoughnessSeekBar.setProgress(0);
                // Called with apply true, so the zeroed grain is pushed to the session even in
                // non-Single editors.
                updateGrain(true);
            } else {
                // This is the progress offset of zero. With minValue -1 it is 100, giving slider
                // progress 25, and applySeekValue maps it back to the value 100-100 = 0.
                int defValue = 0 - (int) (currentFilter.minValue * 100);
                seekBar.setProgress(defValue / 4);
                // Passing push true refreshes the reset button and marks the built steps
                // accordingly.
                applySeekValue(defValue, true, true);
                if (menuAdapter != null && filters != null) {
                    FilterItem current = filters.get(currentIndex);
                    // Written after applySeekValue, which has already stored the same value; this
                    // keeps the item at exactly zero.
                    current.value = 0f;
                    ArrayList<FilterItem> adapterItems = menuAdapter.items;
                    if (adapterItems != null && filters != null) {
                        adapterItems.clear();
                        menuAdapter.items.addAll(filters);
                    }
                    menuAdapter.notifyItemChanged(menuAdapter.selectedPosition);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers the panel being torn down without OK or cancel. The session's results are
        // re-applied so the preview matches them, except when embedded.
        if (!applied && !skipHistory) {
            if (this.controller != null) {
                EditorSession session = this.controller.getEditorSession();
                if (session != null) {
                    List<EditResult> results = session.getResults();
                    this.controller.applyResults(results, changed);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_tuneMenuCancel) {
            cancelEdit();
        } else if (id == R.id.editor_tuneMenuOk) {
            applied = true;
            if (controller != null) {
                // History is saved before removal, while currentIndex, pendingEdit and edits still
                // describe the panel.
                saveHistory();
                controller.removeFragment(this);
            }
        } else if (id == R.id.editor_tuneReset) {
            if (currentFilter != null) {
                resetCurrent();
            }
        } else if (id == R.id.btn_grain_reset) {
            if (currentFilter != null) {
                resetCurrent();
            }
        }
    }

    /**
     * Unchanged panels close at once; after changes, closing goes through a discard dialog, and
     * nothing happens if it is dismissed another way.
     */
    public final void cancelEdit() {
        if (changed) {
            CancelDialog dialog = new CancelDialog(getActivity(), this.style);
            dialog.discardListener = new CancelDialog.DiscardListener() {
                @Override
                public void onDiscard() {
                    dialog.dismiss();
                    applyFilters();
                }
            };
            dialog.show();
        } else {
            applyFilters();
        }
    }

    /**
     * Re-applies the session's results, which drops the live preview steps pushed by this panel,
     * and then removes the fragment.
     */
    public final void applyFilters() {
        applied = true;
        if (controller != null) {
            EditorSession session = controller.getEditorSession();
            if (session != null) {
                List<EditResult> results = session.getResults();
                controller.applyResults(results, changed);
            }
            controller.removeFragment(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only touches from the user count. In a Single editor every drag tick is applied live,
        // while other editors only update the label and list here and apply when the drag ends.
        if (seekBar.getId() == R.id.editor_tuneSeekBar) {
            if (fromUser && controller != null) {
                if (controller.getTypeOfEditor() == IController.TypeOfEditor.Single) {
                    applySeekValue(progress * 4, false, true);
                } else {
                    applySeekValue(progress * 4, false, false);
                }
            }
        } else if (seekBar.getId() == R.id.tune_grain_film_progress) {
            if (fromUser && controller != null && currentFilter != null) {
                // Progress 0–100 becomes a 0–1 fraction, so 42 gives 0.42.
                float grainFilm = (float) progress / 100;
                currentFilter.grainFilm = grainFilm;
                if (controller.getTypeOfEditor() == IController.TypeOfEditor.Single) {
                    updateGrain(true);
                } else {
                    updateGrain(false);
                }
            }
        } else if (seekBar.getId() == R.id.tune_grain_roughness_progress) {
            if (fromUser && controller != null && currentFilter != null) {
                float grainRoughness = (float) progress / 100;
                currentFilter.grainRoughness = grainRoughness;
                if (controller.getTypeOfEditor() == IController.TypeOfEditor.Single) {
                    updateGrain(true);
                } else {
                    updateGrain(false);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Any finished drag counts as a change, even one that returns the slider to its starting
        // value.
        changed = true;
        if (seekBar.getId() == R.id.editor_tuneSeekBar) {
            // The main slider always applies on release, with push true, which also refreshes the
            // reset button.
            applySeekValue(seekBar.getProgress() * 4, true, true);
        } else if (seekBar.getId() == R.id.tune_grain_film_progress) {
            // In a Single editor the grain change was already applied during the drag, so it is
            // applied here only for other editor types.
            if (controller != null && controller.getTypeOfEditor() != IController.TypeOfEditor.Single && currentFilter != null) {
                float grainFilm = (float) seekBar.getProgress() / 100;
                currentFilter.grainFilm = grainFilm;
                updateGrain(true);
            }
        } else if (seekBar.getId() == R.id.tune_grain_roughness_progress) {
            if (controller != null && controller.getTypeOfEditor() != IController.TypeOfEditor.Single && currentFilter != null) {
                float grainRoughness = (float) seekBar.getProgress() / 100;
                currentFilter.grainRoughness = grainRoughness;
                updateGrain(true);
            }
        }
    }

    /**
     * Shows the current grain amounts, mirrors them into the menu item and, when apply is set,
     * turns them into a FilterEdit sent to the controller. Any exception on the way is caught and
     * ignored.
     */
    public final void updateGrain(boolean apply) {
        try {
            if (currentFilter != null) {
                float grainRoughness = currentFilter.grainRoughness;
                float grainFilm = currentFilter.grainFilm;
                // Grain reset is enabled only while either amount is non-zero.
                grainResetButton.setEnabled(grainRoughness != 0f || grainFilm != 0f);
                grainFilmValue.setText(String.valueOf((int) (grainFilm * 100)));
                grainRoughnessValue.setText(String.valueOf((int) (grainRoughness * 100)));
                if (filters != null) {
                    FilterItem current = filters.get(currentIndex);
                    current.grainFilm = grainFilm;
                    current.grainRoughness = grainRoughness;
                }
                if (controller != null && apply) {
                    EditorSession session = controller.getEditorSession();
                    // A new object each time, because updateEdit may store this exact instance in
                    // edits on its first use.
                    pendingEdit = new FilterEdit();
                    pendingEdit.grainRoughness = grainRoughness;
                    pendingEdit.grainFilm = grainFilm;
                    pendingEdit.setFilterId(currentFilter.filterId);
                    updateEdit(currentFilter.filterId, pendingEdit);
                    if (edits.size() > 0) {
                        // Only the new grain edit is built into steps; the StepOptions flags are
                        // all false here.
                        List<EditStep> steps = session.buildSteps(Collections.singletonList(pendingEdit), new StepOptions(false, false, false));
                        controller.applySteps(steps);
                    } else {
                        List<EditResult> results = session.getResults();
                        controller.applyResults(results, changed);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes a TUNE record only when something changed, then commits the session's results to the
     * controller unless the panel is embedded.
     */
    public final void saveHistory() {
        if (changed && controller != null) {
            HistoryRecord data = new HistoryRecord();
            data.historyId = HistorySteps.HistoryIds.TUNE;
            data.index = currentIndex;
            data.pendingEdit = pendingEdit;
            data.setEdits(edits);
            controller.addHistory(data);
        }
        if (!skipHistory) {
            EditorSession session = controller.getEditorSession();
            if (session != null) {
                List<EditResult> results = session.getResults();
                controller.commitResults(results);
            }
        }
    }

    /**
     * Turns a raw offset (slider progress times 4) into a signed value, shows it and stores it in
     * the menu item. With polish set it also sends it to the session, and push controls the reset
     * button and the last StepOptions flag. Any exception is caught and ignored.
     */
    public final void applySeekValue(int startProgress, boolean push, boolean polish) {
        try {
            if (currentFilter != null) {
                // This undoes the offset from showFilter. With minValue -1, an offset of 120 gives
                // 120-100 = 20.
                int value = startProgress + (int) (currentFilter.minValue * 100);
                boolean enabled = value != 0;
                if (push) {
                    if (resetButton.isEnabled() != enabled) {
                        resetButton.setEnabled(enabled);
                    }
                }
                String progressStr = String.valueOf(value);
                seekValueView.setText(progressStr);
                if (menuAdapter != null && filters != null) {
                    // Guards indexing filters, which stays empty until LoadFiltersTask has run.
                    if (currentIndex >= 0) {
                        FilterItem current = filters.get(currentIndex);
                        current.value = value;
                        ArrayList<FilterItem> adapterItems = menuAdapter.items;
                        if (adapterItems != null && filters != null) {
                            adapterItems.clear();
                            menuAdapter.items.addAll(filters);
                        }
                        menuAdapter.notifyItemChanged(menuAdapter.selectedPosition);
                    }
                }
                if (controller != null && polish) {
                    EditorSession session = controller.getEditorSession();
                    pendingEdit = new FilterEdit();
                    // The session works in fractions, so 20 is sent as 0.2.
                    pendingEdit.value = value / 100f;
                    pendingEdit.setFilterId(currentFilter.filterId);
                    updateEdit(currentFilter.filterId, pendingEdit);
                    if (edits.size() > 0) {
                        // The flag set by LoadFiltersTask swallows exactly one apply, and it is
                        // cleared whether or not it was set.
                        if (!skipNextApply) {
                            List<EditStep> steps = session.buildSteps(Collections.singletonList(pendingEdit), new StepOptions(false, false, push));
                            controller.applySteps(steps);
                        }
                        skipNextApply = false;
                    } else {
                        List<EditResult> results = session.getResults();
                        controller.applyResults(results, changed);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps at most one entry per filter: a matching entry is overwritten field by field,
     * otherwise the given object itself is appended.
     */
    public final void updateEdit(ImageProcess.FilterIds filterId, FilterEdit update) {
        if (ActionUtils.containsFilter(filterId, edits)) {
            for (FilterEdit edit : edits) {
                if (edit.filterId == filterId) {
                    edit.setFilterId(filterId);
                    edit.value = update.value;
                    edit.grainRoughness = update.grainRoughness;
                    edit.grainFilm = update.grainFilm;
                    break;
                }
            }
        } else {
            edits.add(update);
        }
        if (historySteps != null && controller != null) {
            // Outside Single editors the history object shares this same list, so later edits show
            // up there without another assignment.
            if (controller.getTypeOfEditor() != IController.TypeOfEditor.Single) {
                historySteps.edits = edits;
            }
        }
    }
}
