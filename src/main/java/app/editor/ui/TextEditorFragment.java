package app.editor.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.EditorCallbackImpl;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.widget.CircleImageView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import app.editor.adapter.BackgroundAdapter;
import app.editor.adapter.ColorTabAdapter;
import app.editor.adapter.FontAdapter;
import app.pipeline.Controllable;
import app.zoom.DrawableElement;
import app.zoom.SelectableElement;
import com.alibaba.fastjson.JSON;
import app.galneza.TextLayerEditor;
import listener.EditorCallback3;
import listener.TextChangeListener;
import app.color.CustomColorItem2;
import model.TextStyle;
import androidx.room.RoomSQLiteQuery;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.MosaicListQuery;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.Font;

/**
 * One instance receives clicks, seek bar changes, tab changes, palette, font and background picks,
 * progress-view taps and text-change events. Each handler tells its sources apart by view identity
 * or view id, then branches on currentTab where a control is shared between color tabs.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TabLayout.OnTabSelectedListener,
        ColorTabAdapter.ColorItemListener, FontAdapter.OnFontSelectedListener, BackgroundAdapter.BackgroundListener, TextProgressView.OnSeekBarProgressClickListener, TextChangeListener {
    /**
     * One palette adapter serves all four color tabs; onColorChanged routes a pick to text,
     * stroke, shadow or background color according to currentTab.
     */
    public ColorTabAdapter colorAdapter;

    /**
     * Set in onCreate only when the host activity implements IController, and nulled in onDestroy;
     * every use is null-checked, so a host without it simply never removes this fragment.
     */
    public IController mTextController;
    public FontAdapter fontAdapter;
    public BackgroundAdapter backgroundAdapter;

    public LinearLayout mainPanel;
    public LinearLayout operateTabs;
    public AppCompatImageButton keyboardButton, confirmButton, cancelButton;
    public AppCompatRadioButton fontRadio, colorRadio, spacingRadio, copyRadio;
    public RecyclerView fontListView;
    public LinearLayout colorPanel;
    public TabLayout colorTabLayout;
    public RecyclerView colorListView;
    public AppCompatImageView colorDisableButton;
    public TextView offsetLabel;
    public SeekBar shadowXSeek, shadowYSeek, colorSeek;
    public TextView shadowXValue, shadowYValue, seekTitle, seekValue;
    public LinearLayout shadowPanel;
    public RecyclerView backgroundListView;
    public TextProgressView shadowXProgress, shadowYProgress;
    public LinearLayout mainPanel3;
    public SeekBar spacingSeek, lineSpacingSeek, transparencySeek;
    public TextView spacingLabel, lineLabel, spacingValue, lineSpacingValue, transparencyValue;
    public AppCompatImageButton alignLeftButton, alignCenterButton, alignRightButton;
    public AppCompatImageButton alignHorizontalButton, alignVerticalButton;
    public AppCompatImageButton selectedAlignButton;
    public AppCompatImageView customColorView;
    public AppCompatTextView customColorBorder;

    /**
     * The last custom color item chosen in the popup for each tab; it is handed back to the popup
     * the next time that tab opens it, and stays null until the first custom pick.
     */
    public CustomColorItem2 savedTextColor;
    public CustomColorItem2 savedStrokeColor;
    public CustomColorItem2 savedBgColor;
    public CustomColorItem2 savedShadowColor;
    public AssetManager assetManager;
    public EditorCallback3 callback;

    /**
     * One entry per color tab in tab order, filled in onViewCreated; onTabSelected finds the
     * selected tab by comparing custom views by identity and uses each dotView to mark the
     * selection.
     */
    public ArrayList<ColorTab> colorTabs;
    /**
     * The three mutually exclusive panels (font list, color panel, spacing panel); showPanel
     * leaves exactly the one with the matching id visible.
     */
    public ArrayList<View> panelViews;

    /**
     * The shadow offset seek bars run from 0 to 2 * OFFSET = 20 and label themselves with progress
     * minus OFFSET, so progress 10 reads 0 and progress 13 reads 3; the tappable progress views
     * use OFFSET itself as their max.
     */
    private static final int OFFSET = 10;

    /**
     * Upper bound for alpha; colorSeek uses it as its max on the text and background tabs.
     */
    private static final int MAX_ALPHA = 255;
    private static final int DEFAULT_ALPHA = 255;

    /**
     * The fields from here to backgroundIndex hold the current style: handlers update them as the
     * user edits, getTextStyle copies them out and applyTextStyle loads them in.
     */
    public int shadowX = 0;
    public int shadowY = 0;
    public int alpha = MAX_ALPHA;
    public int strokeWidth = 0;
    /**
     * Background alpha edited on tab 3 through colorSeek, range 0..MAX_ALPHA.
     */
    public int bgAlpha = 150;
    public int shadowBlur = 0;


    /**
     * Colors as ARGB ints, pushed to the layer through the callback's setTextColor,
     * setStrokeColor, setBgColor and setShadowColor.
     */
    public int textColor = Color.WHITE;
    public int strokeColor = Color.BLACK;
    public int bgColor = -15536129;
    public int shadowColor = Color.WHITE;

    /**
     * 1 means horizontal and 2 vertical, as set by the two layout buttons; applyTextStyle treats
     * any value other than 1 as vertical.
     */
    public int layoutMode = 1;
    /**
     * Max of colorSeek while it edits stroke width (tab 1) or shadow blur (tab 2).
     */
    public int strokeMax = 25;

    /**
     * spacing holds the font size seek bar's progress, and spacingOffset is subtracted to get the
     * font size offset. The default 50 therefore means offset 0, progress 80 means +30 and
     * progress 20 means -30.
     */
    public int spacing = 50;
    public int spacingOffset = 50;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public String fontName = "default";
    /**
     * Read only in onViewCreated to pick the first selected alignment button; any value other than
     * "center" or "left" selects the right button.
     */
    public String alignName = "center";

    public int letterSpacing = 0;
    public int lineSpacing = 0;

    /**
     * Icons for the four color tabs in tab index order; by onTabSelected's branches index 0 edits
     * text color, 1 stroke, 2 shadow and 3 background.
     */
    public int[] tabIconIds = {
            R.drawable.editor_ic_text_text,
            R.drawable.editor_ic_text_stroke,
            R.drawable.editor_ic_text_shadow,
            R.drawable.editor_ic_text_bg,
    };
    /**
     * Filled from backgroundIds in onAttach and handed to BackgroundAdapter as its item list.
     */
    public ArrayList<Integer> backgroundItems = new ArrayList<>();
    public int[] backgroundIds = new int[]{
            R.drawable.editor_text_bg_one_selector,
            R.drawable.editor_text_bg_two_selector,
            R.drawable.editor_text_bg_three_selector,
            R.drawable.editor_text_bg_four_selector,
            R.drawable.editor_text_bg_five_selector,
    };

    /**
     * Index of the selected color tab; every color, colorSeek, disable and eyedropper handler
     * branches on it.
     */
    public int currentTab = 0;

    /**
     * Chosen text background; 0 means none, and the adapter's selected position is this value
     * minus one.
     */
    public int backgroundIndex = 0;

    /**
     * Theme taken from the controller; any value other than DEFAULT makes onViewCreated and the
     * tint helpers recolor icons, labels and seek bars.
     */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    /**
     * These stay black and white unless onCreate finds the WHITE style and loads the white-mode
     * resource colors.
     */
    public int mainColor = Color.BLACK;
    public int whiteColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int barColor = Color.BLACK;
    /**
     * Names handed to FontAdapter: "default" first, then the asset config fonts, then downloaded
     * font entries; FontListLoader rebuilds it.
     */
    public ArrayList<String> fontNames = new ArrayList<>();
    /** The fonts of the font config, as last read. */
    public List<Font> downloadFonts = new ArrayList<>();


    /// 拾色相关

    public boolean isTextPicking = false;
    /**
     * isTextPicking and these three become true when that tab's color came from the custom color
     * popup; a palette pick clears them, and onTabSelected then shows no palette entry as
     * selected.
     */
    public boolean isStrokePicking = false;
    public boolean isBgPicking = false;
    public boolean isShadowPicking = false;

    /**
     * isColorPicking is true while eyedropper mode is on; the four flags below record which tab
     * the eyedropper was started for and are cleared by a palette pick, not by finishColorPicking.
     */
    public boolean isColorPicking = false;
    public boolean isTextColorPicking = false;
    public boolean isStrokeColorPicking = false;
    public boolean isBgColorPicking = false;
    public boolean isShadowColorPicking = false;

    /**
     * Colors pushed to the layer when the eyedropper starts and shown in the absorb button's
     * circle per tab. Field initializers run top to bottom, so defaultStrokeColor and
     * defaultBgColor take the initial strokeColor and bgColor values.
     */
    public int defaultTextColor = Color.BLACK;
    public int defaultStrokeColor = strokeColor;
    public int defaultBgColor = bgColor;
    public int defaultShadowColor = Color.BLACK;

    /**
     * Eyedropper button; it is made visible only for the Single editor type, and its image
     * switches between the start and finish absorb icons.
     */
    public CircleImageView absorbColorView;


    /**
     * Builds the tab and panel lists and the palette adapter before any view exists, since
     * onViewCreated adds to them. backgroundItems is cleared first so attaching again does not
     * append the ids a second time.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        colorTabs = new ArrayList<>();
        panelViews = new ArrayList<>();
        colorAdapter = new ColorTabAdapter(context);
        colorAdapter.listener = this;
        getResources().getDimensionPixelSize(R.dimen.editor_text_color_top_size);

        backgroundItems.clear();
        int i = 0;
        // Copies each id in order and returns once the index passes the array, so five ids give
        // five entries.
        while (true) {
            int[] ids = this.backgroundIds;
            if (i >= ids.length) {
                return;
            }
            backgroundItems.add(ids[i]);
            i++;
        }
    }

    /**
     * Resolves the controller and text callback from the host activity. If the activity does not
     * implement IController both stay null, no edit reaches a layer, and handlers only update
     * on-screen values.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            mTextController = (IController) activity;
            callback = mTextController.getTextCallback();
        }
        if (mTextController != null) {
            typeStyle = mTextController.getTypeStyle();
        }
        // Only the WHITE style replaces the default black theme colors; other non-default styles
        // still tint with the defaults.
        if (typeStyle == IController.TypeStyle.WHITE) {
            mainColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            barColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    /**
     * Nothing happens on release, because values are applied in onProgressChanged while the thumb
     * moves.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Links a color tab's index to its custom view and its selection dot.
     */
    public final class ColorTab {
        public int index;
        public View tabView;
        public View dotView;

        public ColorTab(int index, View tabView, View dotView) {
            this.index = index;
            this.tabView = tabView;
            this.dotView = dotView;
        }
    }

    /**
     * Builds the font name list on a background thread and hands it to fontAdapter on the main
     * thread. It must run after fontAdapter exists: doInBackground returns null without it, and
     * onPostExecute then changes nothing.
     */
    public final class FontListLoader extends AsyncTask<String, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(String... strings) {
            if (fontAdapter != null) {
                fontNames.clear();
                fontNames.add("default");
                if (assetManager != null) {
                    // The asset path is "editor_font/font.json", joined with the platform
                    // separator.
                    String jsonFile = "editor_font" + File.separatorChar + "font" + ".json";
                    try (InputStream isData = assetManager.open(jsonFile)) {
                        String jsonText = IOUtils.toString(isData, "UTF-8");
                        JSONObject jsonObject = JSON.parseObject(jsonText);
                        if (jsonObject != null) {
                            // Reads keys font1..fontN, where N is the number of entries in the
                            // object; with 3 entries it asks for font1, font2 and font3, and any
                            // key that is absent is skipped.
                            for (int i = 1; i < jsonObject.size() + 1; i++) {
                                String value = jsonObject.getString("font" + i);
                                if (value != null) {
                                    fontNames.add(value);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An asset that cannot be opened or read ends the task with null, so
                        // onPostExecute leaves the adapter's current items in place.
                        return null;
                    }
                }
                // The fonts of the font config follow, by position: a downloaded one by its file.
                StickerDaoImpl dao = (StickerDaoImpl) DownloadDatabaseManager.getInstance(fontAdapter.inflater.getContext()).getDownloadDao();
                // The Room query runs here on the worker thread and replaces downloadFonts; the
                // rows are appended after the asset names, so name positions follow "default",
                // asset fonts, then rows by position.
                downloadFonts = (List<Font>) new MosaicListQuery(dao, RoomSQLiteQuery.acquire("SELECT * FROM Font ORDER BY position", 0)).call();
                for (Font font : downloadFonts) {
                    fontNames.add(font.downloaded ? font.localPath : font.downloadPath);
                }
                return fontNames;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> fonts) {
            super.onPostExecute(fonts);
            // Copies the names into the adapter's own list rather than sharing fontNames, and
            // passes the Font rows along before notifying the adapter.
            if (fontAdapter != null && fonts != null) {
                fontAdapter.items.clear();
                fontAdapter.items.addAll(fonts);
                fontAdapter.fonts = downloadFonts;
                fontAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only inflates the layout; all binding happens in onViewCreated.
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_text_fragment, container, false);
        return view;
    }


    /**
     * Binds every control and registers this fragment as its listener, sets up the three adapters,
     * builds the color tabs, and sets the first seek bar values and theme tint. Font loading
     * starts last. It relies on onAttach's lists and onCreate's theme colors.
     */
    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        mainPanel = view.findViewById(R.id.ll_text_main);
        operateTabs = view.findViewById(R.id.ll_text_operate_tab);

        cancelButton = view.findViewById(R.id.editor_text_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = view.findViewById(R.id.editor_text_confirm);
        confirmButton.setOnClickListener(this);

        keyboardButton = view.findViewById(R.id.editor_text_keyboard);
        keyboardButton.setOnClickListener(this);

        fontRadio = view.findViewById(R.id.editor_text_font);
        fontRadio.setOnClickListener(this);

        colorRadio = view.findViewById(R.id.editor_text_color);
        colorRadio.setOnClickListener(this);

        spacingRadio = view.findViewById(R.id.editor_text_spacing);
        spacingRadio.setOnClickListener(this);

        copyRadio = view.findViewById(R.id.editor_text_copy);
        copyRadio.setOnClickListener(this);

        fontListView = view.findViewById(R.id.editor_text_font_list);
        // panelViews ends up holding the font list, color panel and spacing panel, in that order;
        // showPanel matches them by view id.
        panelViews.add(fontListView);

        colorPanel = view.findViewById(R.id.editor_text_color_layout);
        colorTabLayout = view.findViewById(R.id.editor_text_color_tab);
        // The listener is registered before the tabs are added, so adding the first tab as
        // selected calls onTabSelected from inside the loop below.
        colorTabLayout.addOnTabSelectedListener(this);

        colorListView = view.findViewById(R.id.editor_text_color_recycler_view);

        offsetLabel = view.findViewById(R.id.tv_offset);
        shadowXSeek = view.findViewById(R.id.editor_text_shadowx_seek);
        shadowXSeek.setOnSeekBarChangeListener(this);
        shadowYSeek = view.findViewById(R.id.editor_text_shadowy_seek);
        shadowYSeek.setOnSeekBarChangeListener(this);
        shadowXValue = view.findViewById(R.id.tv_text_shadow_x_value);
        shadowYValue = view.findViewById(R.id.tv_text_shadow_y_value);

        seekTitle = view.findViewById(R.id.editor_text_seek_title);
        colorSeek = view.findViewById(R.id.editor_text_color_seek);
        colorSeek.setOnSeekBarChangeListener(this);
        seekValue = view.findViewById(R.id.editor_text_seek_value);

        shadowPanel = view.findViewById(R.id.ll_shadow);
        LinearLayout colorLayout = view.findViewById(R.id.ll_text_color);

        colorDisableButton = view.findViewById(R.id.editor_text_color_disable);
        colorDisableButton.setOnClickListener(this);
        backgroundListView = view.findViewById(R.id.editor_text_bg_recycler);
        shadowXProgress = view.findViewById(R.id.text_shadowx_seek);
        shadowXProgress.setSeekBarProgressClickListener(this);
        shadowYProgress = view.findViewById(R.id.text_shadowy_seek);
        shadowYProgress.setSeekBarProgressClickListener(this);

        panelViews.add(colorPanel);

        LinearLayout spacingLayout = view.findViewById(R.id.editor_text_spacing_linear);
        spacingSeek = view.findViewById(R.id.editor_text_spacing_seekbar);
        spacingSeek.setOnSeekBarChangeListener(this);
        spacingValue = view.findViewById(R.id.tv_text_spacing_value);

        lineSpacingSeek = view.findViewById(R.id.editor_text_line_spacing_seekbar);
        lineSpacingSeek.setOnSeekBarChangeListener(this);
        lineSpacingValue = view.findViewById(R.id.tv_text_line_spacing_value);

        transparencySeek = view.findViewById(R.id.editor_text_transparency_seekbar);
        transparencySeek.setOnSeekBarChangeListener(this);
        transparencyValue = view.findViewById(R.id.tv_text_transparency_value);

        alignLeftButton = view.findViewById(R.id.editor_text_align_left);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton = view.findViewById(R.id.editor_text_align_center);
        alignCenterButton.setOnClickListener(this);
        alignRightButton = view.findViewById(R.id.editor_text_align_right);
        alignRightButton.setOnClickListener(this);
        alignHorizontalButton = view.findViewById(R.id.editor_text_align_horizontal);
        alignHorizontalButton.setOnClickListener(this);
        alignVerticalButton = view.findViewById(R.id.editor_text_align_vertical);
        alignVerticalButton.setOnClickListener(this);

        RelativeLayout relativeLayout = view.findViewById(R.id.ll_adjust_top);
        LinearLayout linearLayout = view.findViewById(R.id.ll_adjust_bottom);
        mainPanel3 = view.findViewById(R.id.ll_adjust);

        panelViews.add(mainPanel3);
        spacingLabel = view.findViewById(R.id.editor_text_spacing_text);
        lineLabel = view.findViewById(R.id.tv_text_line);

        customColorView = view.findViewById(R.id.editor_text_custom_color);
        AppCompatImageView iv_select = view.findViewById(R.id.editor_text_custom_color_select);
        customColorBorder = view.findViewById(R.id.editor_text_custom_color_select_border);

        customColorView.setOnClickListener(this);
        customColorBorder.setOnClickListener(this);

        absorbColorView = view.findViewById(R.id.editor_text_absorb_color);
        absorbColorView.setOnClickListener(this);

        // The assets come from the activity; FontListLoader reads the font config through this
        // manager.
        assetManager = getActivity().getAssets();
        fontAdapter = new FontAdapter(getActivity(), assetManager);
        fontAdapter.listener = this;

        // Builds one custom tab view per icon. Non-default themes tint the drawable with mainColor
        // via SRC_ATOP and set it as the image, while the default theme uses the icon as the
        // background.
        for (int i = 0; i < tabIconIds.length; i++) {
            TabLayout.Tab tab = colorTabLayout.newTab();
            View tabLayout = LayoutInflater.from(getContext()).inflate(R.layout.editor_new_text_tab_color_item, null);
            ImageView tabIcon = tabLayout.findViewById(R.id.editor_text_tab_img);
            if (this.typeStyle != IController.TypeStyle.DEFAULT) {
                Drawable drawable = getResources().getDrawable(tabIconIds[i]);
                if (drawable != null) {
                    drawable.setColorFilter(this.mainColor, PorterDuff.Mode.SRC_ATOP);
                    tabIcon.setImageDrawable(drawable);
                }
            } else {
                tabIcon.setBackgroundResource(tabIconIds[i]);
            }

            // Only the first tab's icon starts in the selected state.
            if (i == 0) {
                tabIcon.setSelected(true);
            }
            View point = tabLayout.findViewById(R.id.editor_new_text_tab_point);
            ColorTab colorTab = new ColorTab(i, tabLayout, point);
            colorTabs.add(colorTab);


            tab.setCustomView(tabLayout);
            // Only the tab added while the count is 0 is selected. That fires onTabSelected for
            // tab 0, which needs colorSeek, the panels and absorbColorView already looked up
            // above.
            colorTabLayout.addTab(tab, colorTabLayout.getTabCount() == 0);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorListView.setLayoutManager(linearLayoutManager);
        colorListView.setAdapter(colorAdapter);
        colorListView.setNestedScrollingEnabled(false);
        // The palette starts with position 1 highlighted.
        colorAdapter.setSelectedPosition(1);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        fontListView.setLayoutManager(linearLayoutManager2);
        fontListView.setAdapter(fontAdapter);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        backgroundListView.setLayoutManager(linearLayoutManager3);
        // The adapter receives the backgroundItems list built in onAttach, along with the theme
        // used to draw its items.
        backgroundAdapter = new BackgroundAdapter(getActivity(), backgroundItems);
        backgroundAdapter.typeStyle = this.typeStyle;
        backgroundAdapter.themeColor = this.mainColor;
        backgroundListView.setAdapter(backgroundAdapter);
        backgroundAdapter.listener = this;

        // Shadow offset bars span 0..20 and start at shadowX and shadowY.
        shadowXSeek.setMax(OFFSET * 2);
        shadowXSeek.setProgress(shadowX);
        shadowXValue.setText(shadowX + "");
        shadowYSeek.setMax(OFFSET * 2);
        shadowYSeek.setProgress(shadowY);
        shadowYValue.setText(shadowY + "");

        // colorSeek starts as the text alpha control at full opacity, 255.
        colorSeek.setMax(MAX_ALPHA);
        colorSeek.setProgress(colorSeek.getMax());

        // The font size bar starts at spacing (50) and shows 50 - 50 = 0.
        transparencySeek.setProgress(spacing);
        transparencyValue.setText("" + (spacing - spacingOffset));

        // selectedAlignButton is set here so that selectAlignButton always has a previous button
        // to clear later.
        if (alignName.equals("center")) {
            alignCenterButton.setSelected(true);
            selectedAlignButton = alignCenterButton;
        } else if (alignName.equals("left")) {
            alignLeftButton.setSelected(true);
            selectedAlignButton = alignLeftButton;
        } else {
            alignRightButton.setSelected(true);
            selectedAlignButton = alignRightButton;
        }

        alignVerticalButton.setSelected(false);
        alignHorizontalButton.setSelected(true);

        // The tappable shadow progress views range over 0..OFFSET.
        shadowXProgress.setMax(OFFSET);
        shadowXProgress.setProgress(shadowX);
        shadowYProgress.setMax(OFFSET);
        shadowYProgress.setProgress(shadowY);

        fontAdapter.typeStyle = this.typeStyle;
        fontAdapter.textColor = this.mainColor;
        // The eyedropper button is shown only when the controller reports the Single editor type.
        if (mTextController != null && mTextController.getTypeOfEditor() == IController.TypeOfEditor.Single) {
            absorbColorView.setVisibility(View.VISIBLE);
        }
        // For non-default themes, recolors the panel background, buttons, labels, radio icons,
        // progress views and seek bars with the theme colors.
        if (this.typeStyle != IController.TypeStyle.DEFAULT) {
            mainPanel.setBackgroundColor(whiteColor);
            cancelButton.setColorFilter(this.mainColor);
            confirmButton.setColorFilter(this.mainColor);
            keyboardButton.setColorFilter(this.mainColor);
            tintRadioIcon(fontRadio);
            tintRadioIcon(spacingRadio);
            tintRadioIcon(copyRadio);

            fontRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            spacingRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            colorRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);

            colorDisableButton.setColorFilter(this.mainColor);
            offsetLabel.setTextColor(this.mainColor);
            shadowXValue.setTextColor(this.mainColor);
            shadowYValue.setTextColor(this.mainColor);

            styleProgressView(shadowXProgress);
            styleProgressView(shadowYProgress);

            seekTitle.setTextColor(this.mainColor);
            seekValue.setTextColor(this.mainColor);
            tintSeekBar(colorSeek);

            alignHorizontalButton.setColorFilter(this.mainColor);
            spacingLabel.setTextColor(this.mainColor);
            alignCenterButton.setColorFilter(this.mainColor);
            alignLeftButton.setColorFilter(this.mainColor);
            alignRightButton.setColorFilter(this.mainColor);

            tintSeekBar(spacingSeek);
            tintSeekBar(lineSpacingSeek);
            lineLabel.setTextColor(this.mainColor);
            spacingValue.setTextColor(this.mainColor);
            lineSpacingValue.setTextColor(this.mainColor);

            // The center alignment button gets the selected tint at start.
            tintButton(alignCenterButton, true);

        }
        // Started last, after fontAdapter is assigned, since the loader reads fontAdapter in the
        // background.
        new FontListLoader().execute(new String[0]);
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onReset() {
    }


    /**
     * Loads a TextStyle into the fields and resyncs every control without pushing anything to a
     * layer; seek bar changes made here do not reach the layer, because onProgressChanged acts
     * only on user moves. It must run after onViewCreated, as it writes to adapters and views
     * assigned there. Float values are truncated by the int casts, e.g. 2.7 becomes 2.
     */
    public final void applyTextStyle(TextStyle textStyle) {
        fontName = textStyle.fontName;
        shadowX = (int) textStyle.shadowX;
        shadowY = (int) textStyle.shadowY;
        alpha = textStyle.alpha;
        strokeWidth = (int) textStyle.strokeWidth;
        bgAlpha = textStyle.bgAlpha;
        shadowBlur = (int) textStyle.shadowBlur;

        textColor = textStyle.textColor;
        strokeColor = textStyle.strokeColor;
        bgColor = textStyle.bgColor;
        shadowColor = textStyle.shadowColor;

        layoutMode = textStyle.layoutMode;
        alignment = textStyle.alignment;
        lineSpacing = (int) textStyle.lineSpacing;
        letterSpacing = (int) textStyle.letterSpacing;
        // Reverses getTextStyle: a fontSizeOffset of -10 gives spacing 40, the font size bar's
        // progress.
        spacing = (int) textStyle.fontSizeOffset + spacingOffset;
        this.backgroundIndex = textStyle.backgroundIndex;


        // backgroundIndex 0 becomes adapter position -1 (none), and 3 becomes position 2.
        backgroundAdapter.selectedIndex = backgroundIndex - 1;
        backgroundAdapter.notifyDataSetChanged();
        shadowXProgress.setProgress(shadowX);
        shadowYProgress.setProgress(shadowY);
        shadowXValue.setText(shadowX + "");
        shadowYValue.setText(shadowY + "");
        spacingValue.setText(letterSpacing + "");
        lineSpacingValue.setText(lineSpacing + "");
        transparencyValue.setText(alpha + "");

        // Shows the current tab's value on colorSeek. Its max is not changed here, so the value is
        // clamped by the max onTabSelected last set, e.g. 25 on the stroke tab.
        if (currentTab == 0) {
            colorSeek.setProgress(alpha);
            colorAdapter.setSelectedColor(textColor);
            seekValue.setText(alpha + "");
        } else if (currentTab == 1) {
            colorSeek.setProgress(strokeWidth);
            colorAdapter.setSelectedColor(strokeColor);
            seekValue.setText(strokeWidth + "");
        } else if (currentTab == 3) {
            colorSeek.setProgress(bgAlpha);
            colorAdapter.setSelectedColor(bgColor);
            seekValue.setText(bgAlpha + "");
        } else if (currentTab == 2) {
            colorSeek.setProgress(shadowBlur);
            colorAdapter.setSelectedColor(shadowColor);
            seekValue.setText(shadowBlur + "");
        }

        // ALIGN_NORMAL selects left, ALIGN_CENTER selects center, and any other value, including
        // ALIGN_OPPOSITE, selects right.
        if (this.alignment == Layout.Alignment.ALIGN_NORMAL) {
            selectAlignButton(alignLeftButton);
            selectedAlignButton = alignLeftButton;
        } else if (this.alignment == Layout.Alignment.ALIGN_CENTER) {
            selectAlignButton(alignCenterButton);
            selectedAlignButton = alignCenterButton;
        } else {
            selectAlignButton(alignRightButton);
            selectedAlignButton = alignRightButton;
        }

        spacingSeek.setProgress(letterSpacing);
        lineSpacingSeek.setProgress(lineSpacing);
        transparencySeek.setProgress(spacing);
        transparencyValue.setText((spacing - spacingOffset) + "");

        // layoutMode 1 highlights the horizontal button; any other value highlights the vertical
        // one.
        if (layoutMode == 1) {
            alignVerticalButton.setSelected(false);
            alignHorizontalButton.setSelected(true);
        } else {
            alignVerticalButton.setSelected(true);
            alignHorizontalButton.setSelected(false);
        }
    }

    /**
     * Drops the controller reference once the fragment is destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        mTextController = null;
    }

    /**
     * When the view is torn down, turns off eyedropper mode on the selected text layer editor and
     * resets every element's absorb flags, whether or not isColorPicking was set. An element's
     * absorbBitmap is recycled and nulled only when the element owns it and it is not already
     * recycled.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (callback != null) {
            // The selected layer is reached by casting the callback to EditorCallbackImpl and
            // going through its this$0 activity's controllerHost; other layer types are left
            // alone.
            Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
            if (activeController instanceof TextLayerEditor) {
                TextLayerEditor textEditor = (TextLayerEditor) activeController;
                textEditor.setAbsorbMode(false);

                ArrayList<SelectableElement> layers = textEditor.elements;
                for (DrawableElement layer : layers) {
                    SelectableElement selectable = (SelectableElement) layer;
                    if (selectable != null) {
                        selectable.hasAbsorbed = false;
                        selectable.isAbsorbing = false;
                        Bitmap absorbBitmap = selectable.absorbBitmap;
                        if (absorbBitmap != null && !absorbBitmap.isRecycled() && selectable.ownsAbsorbBitmap) {
                            selectable.absorbBitmap.recycle();
                            selectable.absorbBitmap = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new TextStyle from the fields; fontSizeOffset is spacing minus spacingOffset, so
     * progress 70 stores 20, which applyTextStyle turns back into 70.
     */
    public final TextStyle getTextStyle() {
        TextStyle style = new TextStyle();
        style.fontName = fontName;
        style.shadowX = shadowX;
        style.shadowY = shadowY;
        style.alpha = alpha;
        style.strokeWidth = strokeWidth;
        style.bgAlpha = bgAlpha;
        style.shadowBlur = shadowBlur;

        style.textColor = textColor;
        style.strokeColor = strokeColor;
        style.bgColor = bgColor;
        style.shadowColor = shadowColor;

        style.layoutMode = layoutMode;
        style.alignment = alignment;
        style.lineSpacing = lineSpacing;
        style.letterSpacing = letterSpacing;
        style.fontSizeOffset = (spacing - spacingOffset);
        style.backgroundIndex = this.backgroundIndex;

        return style;
    }

    /**
     * Shows the panel with the matching id and sets the others to GONE; null does nothing, and a
     * view not in panelViews hides all three.
     */
    public final void showPanel(ViewGroup panelView) {
        if (panelView == null) {
            return;
        }

        for (View view : panelViews) {
            if (view.getId() == panelView.getId()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the selected state to button. It does nothing when button is already selected or when
     * no button was selected before; applyTextStyle assigns selectedAlignButton itself after
     * calling this.
     */
    public final void selectAlignButton(AppCompatImageButton button) {
        if (selectedAlignButton == button) {
            return;
        }
        if (selectedAlignButton != null) {
            selectedAlignButton.setSelected(false);
            button.setSelected(true);
            selectedAlignButton = button;
        }
    }


    /**
     * Touching any seek bar ends eyedropper mode before the value changes.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        finishColorPicking();
    }

    /**
     * A tap on a shadow progress view sets that offset to the tapped value (0..OFFSET) and pushes
     * it through the callback; the field and label change even without a callback.
     */
    @Override
    public final void onProgressClick(TextProgressView seekProgressView, int i) {
        if (seekProgressView == shadowXProgress) {
            shadowX = i;
            if (callback != null) {
                ((EditorCallbackImpl) callback).setShadowXValue(i);
            }
            shadowXValue.setText("" + i);

        } else if (seekProgressView == shadowYProgress) {
            shadowY = i;
            if (callback != null) {
                ((EditorCallbackImpl) callback).setShadowYValue(i);
            }
            shadowYValue.setText("" + i);
        }
    }

    /**
     * Any touch reported through this listener ends eyedropper mode.
     */
    @Override
    public final void onTouchStarted() {
        finishColorPicking();
    }

    /**
     * Ends eyedropper mode only if it was started. It switches absorb mode off on the selected
     * text editor, clears each element's absorb flags and restores the icon. Unlike onDestroyView
     * it leaves bitmaps alone, and it keeps the per-tab color-picking flags so onTabSelected can
     * still tell the color did not come from the palette.
     */
    public final void finishColorPicking() {
        if (isColorPicking) {
            isColorPicking = false;

            if (callback != null) {
                Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    TextLayerEditor textEditor = (TextLayerEditor) activeController;
                    textEditor.setAbsorbMode(false);

                    ArrayList<SelectableElement> layers = textEditor.elements;
                    for (DrawableElement layer : layers) {
                        SelectableElement selectable = (SelectableElement) layer;
                        if (selectable != null) {
                            selectable.hasAbsorbed = false;
                            selectable.isAbsorbing = false;
                        }
                    }
                }
            }

            absorbColorView.setImageResource(R.drawable.pe_ic_color_absorption);
        }
    }

    /**
     * Sets currentTab from the tab whose custom view matches and reconfigures the shared controls
     * for it. colorSeek's range, title and value, the absorb circle color and the visibility of
     * the shadow, offset, disable and background views all follow the tab. It then moves the dot
     * marker and ends eyedropper mode.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView == null) {
            return;
        }
        ImageView tabIcon = tabView.findViewById(R.id.editor_text_tab_img);
        if (tabIcon != null && this.typeStyle != IController.TypeStyle.DEFAULT) {
            // In non-default themes the selected icon takes the theme color; onTabUnselected puts
            // mainColor back.
            tabIcon.setColorFilter(getResources().getColor(R.color.editor_theme_color));
        }

        for (ColorTab colorTab : colorTabs) {
            if (tabView != colorTab.tabView) {
                continue;
            }
            currentTab = colorTab.index;
            if (currentTab == 0) {
                // A textColor of 0 (fully transparent) leaves the palette selection as it was.
                if (textColor != 0) {
                    colorAdapter.setSelectedColor(textColor);
                }
                // The max is set before the progress because setProgress clamps to the current
                // max; alpha 200 would become 25 if the stroke tab's max were still set.
                colorSeek.setMax(DEFAULT_ALPHA);
                absorbColorView.setCircleBackgroundColor(defaultTextColor);
                colorSeek.setProgress(alpha);
                seekValue.setText(alpha + "");
                seekTitle.setText(R.string.font_alpha);

                shadowPanel.setVisibility(View.GONE);
                offsetLabel.setVisibility(View.GONE);
                colorDisableButton.setVisibility(View.GONE);
                backgroundListView.setVisibility(View.GONE);
                // The color came from the popup or the eyedropper, so no palette entry is
                // highlighted.
                if (isTextPicking || isTextColorPicking) {
                    colorAdapter.setSelectedPosition(-1);
                }
            } else if (currentTab == 1) {
                if (strokeColor != 0) {
                    // A white stroke selects palette position 0 directly instead of looking the
                    // color up.
                    if (strokeColor == Color.WHITE) {
                        colorAdapter.setSelectedPosition(0);
                    } else {
                        colorAdapter.setSelectedColor(strokeColor);
                    }
                }
                absorbColorView.setCircleBackgroundColor(defaultStrokeColor);
                colorSeek.setMax(strokeMax);
                colorSeek.setProgress(strokeWidth);
                seekValue.setText(strokeWidth + "");
                seekTitle.setText(R.string.width);

                shadowPanel.setVisibility(View.GONE);
                offsetLabel.setVisibility(View.GONE);
                backgroundListView.setVisibility(View.GONE);
                colorDisableButton.setVisibility(View.VISIBLE);

                if (isStrokePicking || isStrokeColorPicking) {
                    colorAdapter.setSelectedPosition(-1);
                }
            } else if (currentTab == 3) {
                // The background tab shows the background list and disable button, and selects its
                // color in the palette even when it is 0.
                absorbColorView.setCircleBackgroundColor(defaultBgColor);
                colorAdapter.setSelectedColor(bgColor);
                colorSeek.setMax(MAX_ALPHA);
                colorSeek.setProgress(bgAlpha);
                seekValue.setText(bgAlpha + "");
                seekTitle.setText(R.string.font_alpha);
                shadowPanel.setVisibility(View.GONE);
                offsetLabel.setVisibility(View.GONE);
                colorDisableButton.setVisibility(View.VISIBLE);
                backgroundListView.setVisibility(View.VISIBLE);
                if (isBgPicking || isBgColorPicking) {
                    colorAdapter.setSelectedPosition(-1);
                }
            } else if (currentTab == 2) {
                // The shadow tab puts blur on colorSeek over 0..strokeMax and shows the offset
                // controls.
                if (shadowColor != 0) colorAdapter.setSelectedColor(shadowColor);
                absorbColorView.setCircleBackgroundColor(defaultShadowColor);
                seekTitle.setText(R.string.editor_text_shadow_seek_title);
                colorSeek.setMax(strokeMax);
                colorSeek.setProgress(shadowBlur);
                seekValue.setText(shadowBlur + "");
                shadowPanel.setVisibility(View.VISIBLE);
                offsetLabel.setVisibility(View.VISIBLE);
                colorDisableButton.setVisibility(View.VISIBLE);
                backgroundListView.setVisibility(View.GONE);
                if (isShadowPicking || isShadowColorPicking) {
                    colorAdapter.setSelectedPosition(-1);
                }
            }

            // Only the selected tab's dot is visible; INVISIBLE keeps the other dots' space in the
            // layout.
            int selectedPos = colorTab.index;
            for (ColorTab tab2 : colorTabs) {
                if (tab2.index == selectedPos) {
                    tab2.dotView.setVisibility(View.VISIBLE);
                } else {
                    tab2.dotView.setVisibility(View.INVISIBLE);
                }
            }
            // Stops after the matching tab so later entries are not checked.
            break;
        }
        finishColorPicking();
    }

    /**
     * Restores the mainColor tint on the icon of the tab being left, in non-default themes only.
     */
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView == null) {
            return;
        }
        if (this.typeStyle != IController.TypeStyle.DEFAULT) {
            ImageView tabIcon = tabView.findViewById(R.id.editor_text_tab_img);
            if (tabIcon != null) {
                tabIcon.setColorFilter(mainColor);
            }
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Applies a palette color to the current tab's property, clears that tab's popup and
     * eyedropper flags, and pushes the color through the callback. Without a callback nothing is
     * stored. It ends eyedropper mode afterwards.
     */
    @Override
    public final void onColorChanged(int i, int i2) {
        if (currentTab == 0) {
            if (callback != null) {
                isTextPicking = false;
                isTextColorPicking = false;
                textColor = i;
                ((EditorCallbackImpl) callback).setTextColor(i);
            }
        } else if (currentTab == 1) {
            if (callback != null) {
                isStrokePicking = false;
                isStrokeColorPicking = false;
                strokeColor = i;
                ((EditorCallbackImpl) callback).setStrokeColor(i);
            }
        } else if (currentTab == 3) {
            if (callback != null) {
                isBgPicking = false;
                isBgColorPicking = false;
                bgColor = i;
                ((EditorCallbackImpl) callback).setBgColor(i);
            }
        } else if (currentTab == 2) {
            if (callback != null) {
                isShadowPicking = false;
                isShadowColorPicking = false;
                shadowColor = i;
                ((EditorCallbackImpl) callback).setShadowColor(i);
            }
        }

        finishColorPicking();
    }

    /**
     * Acts only when the user moved the bar (z), so setProgress calls from applyTextStyle,
     * onTabSelected and onClick never reach a layer. Each branch writes the value to a field,
     * applies it to the selected element directly or through the callback, then updates the label.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (seekBar == spacingSeek && z) {
            letterSpacing = i;
            if (callback != null) {
                float value = i;
                Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                    if (element != null) {
                        element.textStyle.letterSpacing = value;
                        // Paint letter spacing is the value / 500, so 100 gives 0.2 em, and
                        // letterSpacingScaled is 100 / 350 ≈ 0.286. The layout is rebuilt before
                        // refresh because spacing changes the text width.
                        float spacingValueF = element.letterSpacing = value / 500.0F;
                        element.letterSpacingScaled = value / 350.0F;
                        element.textPaint.setLetterSpacing(spacingValueF);
                        element.strokePaint.setLetterSpacing(element.letterSpacing);
                        element.updateLayout();
                        element.refresh();
                    }
                }
            }
            spacingValue.setText("" + i);
        } else if (seekBar == lineSpacingSeek && z) {
            lineSpacing = i;
            if (callback != null) {
                float value = i;
                Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                    if (element != null) {
                        // The line spacing progress is stored on both the style and the element
                        // unchanged.
                        element.textStyle.lineSpacing = value;
                        element.lineSpacing = value;
                        element.updateLayout();
                        element.refresh();
                    }
                }
            }
            lineSpacingValue.setText("" + i);
        } else if (seekBar == transparencySeek && z) {
            if (callback != null) {
                spacing = i;
                int offset = i - spacingOffset;
                Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                    if (element != null) {
                        float value = offset;
                        float size = element.textSize = element.baseTextSize + value;
                        element.textStyle.fontSizeOffset = value;
                        element.textPaint.setTextSize(size);
                        element.strokePaint.setTextSize(element.textSize);
                        element.updateLayout();
                        element.refresh();
                    }
                }
            }
            transparencyValue.setText("" + (i - spacingOffset));
        } else if (seekBar == colorSeek && z) {
            // What colorSeek edits depends on currentTab: text alpha, stroke width, background
            // alpha or shadow blur.
            if (currentTab == 0) {
                if (callback != null) {
                    alpha = i;
                    Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                    if (activeController instanceof TextLayerEditor) {
                        SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                        if (element != null) {
                            TextStyle style = element.textStyle;
                            // Text alpha is applied to textPaint only; the stroke paint is not
                            // touched here.
                            element.textAlpha = i;
                            style.alpha = i;
                            element.textPaint.setAlpha(i);
                            element.refresh();
                        }
                    }
                }
                seekValue.setText(alpha + "");
            } else if (currentTab == 1) {
                if (callback != null) {
                    strokeWidth = i;
                    ((EditorCallbackImpl) callback).setStrokeWidth(i);
                }
                seekValue.setText(strokeWidth + "");
            } else if (currentTab == 3) {
                if (callback != null) {
                    bgAlpha = i;
                    Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                    if (activeController instanceof TextLayerEditor) {
                        SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                        if (element != null) {
                            element.textStyle.bgAlpha = i;
                            // The background alpha is stored on the style in any case but applied
                            // to the paint only when the element has text.
                            if (element.text.length() > 0) {
                                element.backgroundAlphaChanged = true;
                                element.backgroundAlpha = i;
                                element.backgroundPaint.setAlpha(i);
                                element.refresh();
                            }
                        }
                    }
                }
                seekValue.setText(bgAlpha + "");
            } else if (currentTab == 2) {
                if (callback != null) {
                    shadowBlur = i;
                    Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                    if (activeController instanceof TextLayerEditor) {
                        SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                        if (element != null) {
                            float value = i;
                            element.textStyle.shadowBlur = value;
                            element.shadowChanged = true;
                            // The shadow radius is blur + 1, so blur 4 draws radius 5, keeping the
                            // element's current shadow offset and color.
                            float radius = element.shadowRadius = value + 1.0F;
                            element.textPaint.setShadowLayer(radius, element.shadowDx, element.shadowDy, element.shadowColor);
                            element.refresh();
                        }
                    }
                }
                seekValue.setText(shadowBlur + "");
            }
        } else if (seekBar == shadowXSeek && z) {
            if (callback != null) {
                ((EditorCallbackImpl) callback).setShadowXValue(i);
            }
            shadowXValue.setText("" + (i - OFFSET));
        } else if (seekBar == shadowYSeek && z) {
            if (callback != null) {
                ((EditorCallbackImpl) callback).setShadowYValue(i);
            }
            shadowYValue.setText("" + (i - OFFSET));
        }
    }

    @Override
    public final void onTextChanged(int i, int i2, String str) {
    }

    /**
     * Dispatches on the clicked view's id; most branches end eyedropper mode.
     */
    @Override
    public final void onClick(View view) {
        CustomColorItem2 colorItem = null;
        // Cancel removes this fragment and clears the activity's text-editing state. In the
        // Splicing editor it re-enables scrolling unless scrolling is locked, then puts the
        // selected element in mode 16 and restores the last menu.
        if (view.getId() == R.id.editor_text_cancel) {
            if (mTextController != null) {
                mTextController.removeFragment(this);
            }
            if (callback != null) {
                EditorCallbackImpl callbackImpl = (EditorCallbackImpl) callback;
                PhotoEditorActivity activity = callbackImpl.this$0;
                activity.textEditing = false;
                activity.textEditingTarget = null;
                if (activity.editorType == IController.TypeOfEditor.Splicing) {
                    EditorScrollView scrollView = activity.scrollView;
                    if (!scrollView.scrollLocked) {
                        scrollView.setCanScroll(true);
                    }
                }
                Controllable activeController = callbackImpl.this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                    if (element != null) {
                        element.setMode(16);
                    }
                }
                PhotoEditorActivity editorActivity = callbackImpl.this$0;
                editorActivity.restoreMenu(editorActivity.lastMenuType);
            }
        } else if (view.getId() == R.id.editor_text_confirm) {
            if (mTextController != null) {
                mTextController.removeFragment(this);
            }
            if (callback != null) {
                EditorCallbackImpl callbackImpl = (EditorCallbackImpl) callback;
                PhotoEditorActivity activity = callbackImpl.this$0;
                activity.textEditing = false;
                activity.textEditingTarget = null;
                if (activity.editorType == IController.TypeOfEditor.Splicing) {
                    EditorScrollView scrollView = activity.scrollView;
                    if (!scrollView.scrollLocked) {
                        scrollView.setCanScroll(true);
                    }
                }
                Controllable activeController = callbackImpl.this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                    if (element != null) {
                        element.setMode(16);
                    }
                }
                PhotoEditorActivity editorActivity = callbackImpl.this$0;
                editorActivity.restoreMenu(editorActivity.lastMenuType);
            }
        } else if (view.getId() == R.id.editor_text_keyboard) {
            if (callback != null) {
                EditorCallbackImpl callbackImpl = (EditorCallbackImpl) callback;
                PhotoEditorActivity activity = callbackImpl.this$0;
                activity.editingExisting = true;
                Controllable activeController = activity.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                    if (element != null) {
                        String text = element.text.toString();
                        callbackImpl.this$0.textInput.setText(text);
                        // An out-of-range selection is logged instead of thrown.
                        try {
                            callbackImpl.this$0.textInput.setSelection(text.length());
                        } catch (IndexOutOfBoundsException e) {
                            Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());
                        }
                    }
                }
                // The input row shows over the keyboard, as for a new text.
                activity.textInputPanel.setAlpha(1.0f);
                activity.textInputPanel.setVisibility(View.VISIBLE);
                callbackImpl.this$0.textInput.setFocusable(true);
                callbackImpl.this$0.textInput.setFocusableInTouchMode(true);
                callbackImpl.this$0.textInput.requestFocus();
                PhotoEditorActivity editorActivity = callbackImpl.this$0;
                editorActivity.inputMethodManager.showSoftInput(editorActivity.textInput, 0);
            }
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_font) {
            // The three radios are checked by hand: the clicked one on, the other two off.
            fontRadio.setChecked(true);
            colorRadio.setChecked(false);
            spacingRadio.setChecked(false);
            showPanel(fontListView);
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_color) {
            colorRadio.setChecked(true);
            spacingRadio.setChecked(false);
            fontRadio.setChecked(false);
            showPanel(colorPanel);
            // On the text tab the 255 max is restored before the alpha, since colorSeek may still
            // hold another tab's max of 25.
            if (currentTab == 0) {
                colorSeek.setMax(255);
                colorSeek.setProgress(alpha);
            }
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_spacing) {
            spacingRadio.setChecked(true);
            fontRadio.setChecked(false);
            colorRadio.setChecked(false);
            showPanel(mainPanel3);
            // Resyncs the font size bar to spacing when the panel opens.
            transparencySeek.setProgress(spacing);

            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_copy) {
            if (callback != null) {
                TextStyle style = new TextStyle();
                style.fontName = fontName;
                style.shadowX = shadowX;
                style.shadowY = shadowY;
                style.alpha = alpha;
                style.strokeWidth = strokeWidth;
                style.bgAlpha = bgAlpha;
                style.shadowBlur = shadowBlur;

                style.textColor = textColor;
                style.strokeColor = strokeColor;
                style.bgColor = bgColor;
                style.shadowColor = shadowColor;

                style.layoutMode = layoutMode;
                style.alignment = alignment;
                style.lineSpacing = lineSpacing;
                style.letterSpacing = letterSpacing;
                style.fontSizeOffset = (spacing - spacingOffset);
                style.backgroundIndex = backgroundIndex;
                EditorCallbackImpl callbackImpl = (EditorCallbackImpl) callback;
                Controllable activeController = callbackImpl.this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                    if (element != null) {
                        element.setMode(16);
                        SpannableStringBuilder builder = element.text;
                        element.refresh();
                        callbackImpl.this$0.addTextLayer(builder, style);
                    }
                }
            }
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_align_horizontal) {
            // Horizontal layout is 1 and vertical is 2, the same codes applyTextStyle reads.
            layoutMode = 1;
            if (callback != null) {
                ((EditorCallbackImpl) callback).setLayoutMode(1);
            }
            alignVerticalButton.setSelected(false);
            alignHorizontalButton.setSelected(true);
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_align_vertical) {
            layoutMode = 2;
            if (callback != null) {
                ((EditorCallbackImpl) callback).setLayoutMode(2);
            }
            alignVerticalButton.setSelected(true);
            alignHorizontalButton.setSelected(false);
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_align_left) {
            // Left alignment is ALIGN_NORMAL; tints are set before selectAlignButton moves the
            // selected state.
            alignment = Layout.Alignment.ALIGN_NORMAL;
            if (callback != null) {
                ((EditorCallbackImpl) callback).setAlignment(Layout.Alignment.ALIGN_NORMAL);
            }
            tintButton(alignLeftButton, true);
            tintButton(alignRightButton, false);
            tintButton(alignCenterButton, false);
            selectAlignButton(alignLeftButton);
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_align_center) {
            alignment = Layout.Alignment.ALIGN_CENTER;
            if (callback != null) {
                ((EditorCallbackImpl) callback).setAlignment(Layout.Alignment.ALIGN_CENTER);
            }
            tintButton(alignLeftButton, false);
            tintButton(alignRightButton, false);
            tintButton(alignCenterButton, true);
            selectAlignButton(alignCenterButton);
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_align_right) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (callback != null) {
                ((EditorCallbackImpl) callback).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            }
            tintButton(alignLeftButton, false);
            tintButton(alignRightButton, true);
            tintButton(alignCenterButton, false);
            selectAlignButton(alignRightButton);
            finishColorPicking();
        } else if (view.getId() == R.id.iv_text_keyboard_ok) {
            // Shows the tab row and color panel directly rather than through showPanel, so the
            // other panels keep their visibility.
            operateTabs.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.VISIBLE);
            colorRadio.setChecked(true);
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_color_disable) {
            // The disable button clears the current tab's effect: on the text tab it only
            // refreshes the label, while the stroke tab sets width 0, the background tab sets
            // index 0 and the shadow tab zeroes blur and offsets.
            if (currentTab == 0) {
                seekValue.setText(alpha + "");

            } else if (currentTab == 1) {
                strokeWidth = 0;
                colorSeek.setProgress(0);
                seekValue.setText(strokeWidth + "");
                if (callback != null) {
                    ((EditorCallbackImpl) callback).setStrokeWidth(strokeWidth);
                }
            } else if (currentTab == 3) {
                // Index 0 means no background; the adapter shows no selection with -1, and
                // applyBackground gets 0.
                backgroundIndex = 0;
                backgroundAdapter.selectedIndex = -1;
                backgroundAdapter.notifyDataSetChanged();
                if (callback != null) {
                    int index = backgroundIndex;
                    Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                    if (activeController instanceof TextLayerEditor) {
                        SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                        if (element != null) {
                            element.textStyle.backgroundIndex = index;
                            element.backgroundIndex = index;
                            element.applyBackground(index);
                            element.refresh();
                        }
                    }
                }
            } else if (currentTab == 2) {
                shadowBlur = 0;
                shadowX = 0;
                shadowY = 0;
                colorSeek.setProgress(0);
                seekValue.setText(shadowBlur + "");
                shadowXProgress.setProgress(shadowX);
                shadowYProgress.setProgress(shadowY);
                shadowYValue.setText(shadowX + "");
                shadowXValue.setText(shadowY + "");
                if (callback != null) {
                    int x = shadowX;
                    int y = shadowY;
                    int blur = shadowBlur;
                    Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                    if (activeController instanceof TextLayerEditor) {
                        SelectableElement element = ((TextLayerEditor) activeController).getSelectedElement();
                        if (element != null) {
                            // Offsets are doubled before reaching the paint (0 * 2 = 0).
                            // shadowRadius becomes 1, but the paint receives radius 0, which per
                            // Paint.setShadowLayer removes the shadow layer.
                            float dx = element.shadowDx = x * 2;
                            float dy = element.shadowDy = y * 2;
                            float radius = blur;
                            element.shadowRadius = 1.0F + radius;
                            TextStyle style = element.textStyle;
                            style.shadowX = 0.0F;
                            style.shadowY = 0.0F;
                            style.shadowBlur = radius;
                            element.textPaint.setShadowLayer(radius, dx, dy, element.shadowColor);
                            element.refresh();
                        }
                    }
                }
            }
        } else if (view.getId() == R.id.editor_text_custom_color || view.getId() == R.id.editor_text_custom_color_select_border) {
            FragmentActivity activity = getActivity();
            // colorItem stays null for a tab that has never had a custom pick.
            if (currentTab == 0) colorItem = savedTextColor;
            else if (currentTab == 1) colorItem = savedStrokeColor;
            else if (currentTab == 3) colorItem = savedBgColor;
            else if (currentTab == 2) colorItem = savedShadowColor;
            ColorPickerPopup addColorPopup = new ColorPickerPopup(activity, colorItem, this.typeStyle);
            addColorPopup.colorPickListener = new ColorPickerPopup.ColorPickListener() {
                @Override
                public final void onColorPicked(int color, CustomColorItem2 colorItem) {
                    // The listener reads currentTab when the color is picked, not when the popup
                    // was opened.
                    if (currentTab == 0) {
                        if (callback != null) {
                            isTextPicking = true;
                            isTextColorPicking = false;
                            savedTextColor = colorItem;
                            textColor = color;
                            ((EditorCallbackImpl) callback).setTextColor(color);
                        }
                    } else if (currentTab == 1) {
                        if (callback != null) {
                            isStrokePicking = true;
                            isStrokeColorPicking = false;
                            savedStrokeColor = colorItem;
                            strokeColor = color;
                            ((EditorCallbackImpl) callback).setStrokeColor(color);
                        }
                    } else if (currentTab == 3) {
                        if (callback != null) {
                            isBgPicking = true;
                            isBgColorPicking = false;
                            savedBgColor = colorItem;
                            bgColor = color;
                            ((EditorCallbackImpl) callback).setBgColor(color);
                        }
                    } else if (currentTab == 2) {
                        if (callback != null) {
                            isShadowPicking = true;
                            isShadowColorPicking = false;
                            savedShadowColor = colorItem;
                            shadowColor = color;
                            ((EditorCallbackImpl) callback).setShadowColor(color);
                        }
                    }
                    colorAdapter.setSelectedPosition(-1);
                }

                @Override
                public final void onDismiss() {
                }
            };
            addColorPopup.showAtLocation(addColorPopup.rootView, Gravity.BOTTOM, 0, 0);
            finishColorPicking();
        } else if (view.getId() == R.id.editor_text_absorb_color) {
            // Starts eyedropper mode. It marks isColorPicking and the tab's flag, pushes the tab's
            // default color, clears the palette selection and switches the icon to the finish
            // image. It then turns on absorb mode on the text editor and marks the selected
            // element as absorbing for this tab. Without a callback nothing happens.
            if (callback != null) {
                isColorPicking = true;
                if (currentTab == 0) {
                    isTextPicking = false;
                    isTextColorPicking = true;
                    ((EditorCallbackImpl) callback).setTextColor(defaultTextColor);
                } else if (currentTab == 1) {
                    isStrokePicking = false;
                    isStrokeColorPicking = true;
                    ((EditorCallbackImpl) callback).setStrokeColor(defaultStrokeColor);
                } else if (currentTab == 3) {
                    isBgPicking = false;
                    isBgColorPicking = true;
                    ((EditorCallbackImpl) callback).setBgColor(defaultBgColor);
                } else if (currentTab == 2) {
                    isShadowPicking = false;
                    isShadowColorPicking = true;
                    ((EditorCallbackImpl) callback).setShadowColor(defaultShadowColor);
                }
                colorAdapter.setSelectedPosition(-1);
                absorbColorView.setImageResource(R.drawable.pe_ic_color_absorption_finish);

                // The tab index is captured as the element's absorbTarget: 0 text, 1 stroke, 2
                // shadow, 3 background.
                int finalCurrentTab = currentTab;
                Controllable activeController = ((EditorCallbackImpl) callback).this$0.controllerHost.selectedLayer;
                if (activeController instanceof TextLayerEditor) {
                    TextLayerEditor textEditor = (TextLayerEditor) activeController;
                    textEditor.setAbsorbMode(true);

                    SelectableElement drawableElement = textEditor.getSelectedElement();
                    if (drawableElement != null) {
                        drawableElement.isAbsorbing = true;
                        drawableElement.absorbTarget = finalCurrentTab;
                    }
                }
            }
        }
    }

    /**
     * In non-default themes the selected alignment button gets the select color and the others
     * mainColor; the default theme leaves the icons untinted.
     */
    public final void tintButton(AppCompatImageButton button, boolean selected) {
        if (this.typeStyle != IController.TypeStyle.DEFAULT) {
            if (selected) {
                button.setColorFilter(getResources().getColor(R.color.editor_text_top_icon_select_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                button.setColorFilter(this.mainColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom), which is
     * tinted with mainColor when present.
     */
    public final void tintRadioIcon(AppCompatRadioButton radioButton) {
        Drawable drawable = radioButton.getCompoundDrawables()[1];
        if (drawable != null) {
            drawable.setColorFilter(this.mainColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints the thumb with thumbColor and the track with barColor, each only when the drawable
     * exists.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(this.thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(barColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Gives a shadow progress view the theme color for progress and thumb, with mainColor as its
     * background.
     */
    public final void styleProgressView(TextProgressView progressView) {
        progressView.setProgressColor(getResources().getColor(R.color.editor_theme_color));
        progressView.setBgColor(this.mainColor);
        progressView.setThumbColor(getResources().getColor(R.color.editor_theme_color));
    }
}
