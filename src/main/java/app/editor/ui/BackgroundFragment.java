/*
 * Edits the collage background in three ways: a picture from a group page, a colour from the
 * colour row, or the blurred first photo with a radius from the seek bar. onCreate reads the
 * starting state from the arguments and copies it into openState. onViewCreated builds the colour
 * row and the picture row, and one tab per group when the PhotoEditorActivity already has
 * background groups. Each pick clears the selection marks of the others and is reported at once:
 * pictures go to PhotoEditorActivity, colours and blur to the EditorListener. Cancel sends
 * openState back through onFreeStateChanged before removing the fragment, while OK only removes
 * it.
 */
package app.editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;

import java.util.List;

import app.background.BackgroundGroup;
import app.background.BackgroundItem;
import app.color.CustomColorItem2;
import app.editor.adapter.BackgroundPictureAdapter;
import app.editor.adapter.ColorTabAdapter;
import collage.collagemaker.photoeditor.R;
import listener.EditorListener;
import model.FreeSettings;

/**
 * The collage's background panel: a picture of a page (a group of editor_backgrounds, one tab
 * each), a colour of the row, or the first photo blurred behind the cells. Each choice shows at
 * once; OK keeps it, cancel puts back the background the panel opened with.
 */
public class BackgroundFragment extends Fragment implements View.OnClickListener, ColorTabAdapter.ColorItemListener,
        SeekBar.OnSeekBarChangeListener, BackgroundPictureAdapter.PictureListener {
    public IController controller;
    public EditorListener editorListener;
    public ColorTabAdapter colorAdapter;
    public RecyclerView colorRecycler;
    public View blurButton;
    public SeekBar blurSeekBar;
    public View okButton;
    public View cancelButton;
    /**
     * Defaults to 5 when the arguments carry no radius, and is also the seek bar's starting
     * progress.
     */
    public int blurRadius = 5;
    public boolean isCustomImage;
    public int colorPosition = 0;
    public LinearLayout groupTabs;
    public RecyclerView pictureRecycler;
    public BackgroundPictureAdapter pictureAdapter;
    public List<BackgroundGroup> groups;
    /** The page (group) shown, and the picture picked on the page picked from (-1: none). */
    public int pageSelectPosition;
    /**
     * -1 means no picture is picked.
     */
    public int selectPosition = -1;
    /**
     * The page that selectPosition belongs to. showPage marks selectPosition only on this page, so
     * the same index on another page stays unframed.
     */
    public int selectedPage = -1;
    public boolean isShowColor = true;
    public boolean isCustomColor;
    public CustomColorItem2 hueInfo;
    /** The background as the panel found it, put back on cancel. */
    public final FreeSettings openState = new FreeSettings();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an IController host, controller and editorListener stay null, and every report
        // and close below is skipped.
        if (getActivity() instanceof IController) {
            controller = (IController) getActivity();
            editorListener = controller.getEditorListener();
        }
        Bundle args = getArguments();
        if (args != null) {
            blurRadius = args.getInt("blurRadius", blurRadius);
            isCustomImage = args.getBoolean("isCustomImage");
            colorPosition = args.getInt("colorPosition", colorPosition);
            // Defaults to 0, the first page.
            pageSelectPosition = args.getInt("pageSelectPosition");
            isShowColor = args.getBoolean("isShowColor", true);
            // Only a picture background (isShowColor false) restores a picked picture. With a
            // colour background, selectPosition and selectedPage stay -1.
            if (!isShowColor) {
                selectPosition = args.getInt("selectPosition", -1);
                selectedPage = pageSelectPosition;
            }
            isCustomColor = args.getBoolean("isCustomColor");
            // The custom colour item is rebuilt only when a hue was passed, and its colour is read
            // from selectColor with 0 as the default.
            if (args.containsKey("hue")) {
                hueInfo = new CustomColorItem2(args.getInt("selectColor"));
                hueInfo.hue = args.getFloat("hue");
                hueInfo.moveX = args.getFloat("moveX");
                hueInfo.moveY = args.getFloat("moveY");
            }
            // -1 when no colour was passed.
            openState.color = args.getInt("selectColor", -1);
        }
        // Copied after the arguments are read, so cancel restores the values the panel opened
        // with, including the defaults when no arguments came.
        openState.radius = blurRadius;
        openState.isCustomImage = isCustomImage;
        openState.colorPosition = colorPosition;
        openState.isCustomColor = isCustomColor;
        openState.hueInfo = hueInfo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        colorRecycler = view.findViewById(R.id.editor_background_color_recycler);
        blurButton = view.findViewById(R.id.editor_background_blur);
        blurSeekBar = view.findViewById(R.id.editor_background_blur_seek);
        okButton = view.findViewById(R.id.editor_backgroundOk);
        cancelButton = view.findViewById(R.id.editor_backgroundCancel);
        colorAdapter = new ColorTabAdapter(getActivity());
        colorAdapter.listener = this;
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
        // No colour is marked while the blurred photo or a custom colour is the background.
        colorAdapter.setSelectPosition(isCustomImage || isCustomColor ? -1 : colorPosition);
        groupTabs = view.findViewById(R.id.editor_background_group_tabs);
        pictureRecycler = view.findViewById(R.id.editor_background_picture_recycler);
        pictureAdapter = new BackgroundPictureAdapter(getActivity());
        pictureAdapter.listener = this;
        pictureRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        pictureRecycler.setAdapter(pictureAdapter);
        // Groups show only if the activity already holds them; otherwise the tabs and the picture
        // row stay empty until showGroups is called.
        if (getActivity() instanceof PhotoEditorActivity && ((PhotoEditorActivity) getActivity()).backgroundGroups != null) {
            showGroups(((PhotoEditorActivity) getActivity()).backgroundGroups);
        }
        blurButton.setSelected(isCustomImage);
        blurSeekBar.setProgress(blurRadius);
        // The radius can be changed only while the blurred photo is the background.
        blurSeekBar.setEnabled(isCustomImage);
        // The listener is attached after setProgress, so the starting value does not pass through
        // onProgressChanged.
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /** One tab a group; the page of the picked picture (else the first) shows. */
    public void showGroups(List<BackgroundGroup> groups) {
        this.groups = groups;
        // The tabs are rebuilt from scratch, so calling this again with new groups leaves no old
        // tabs behind.
        groupTabs.removeAllViews();
        for (int i = 0; i < groups.size(); i++) {
            TextView tab = new TextView(getActivity());
            tab.setText(groups.get(i).name);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            // The tag carries the group index that onClick hands to showPage.
            tab.setTag(i);
            tab.setOnClickListener(this);
            groupTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A saved page past the end of a shorter group list falls back to page 0.
        showPage(pageSelectPosition < groups.size() ? pageSelectPosition : 0);
    }

    /** Shows the pictures of the group at the index; its tab is marked. */
    public void showPage(int page) {
        // Ignores calls made before groups are set, and pages out of range.
        if (groups == null || page < 0 || page >= groups.size()) return;
        pageSelectPosition = page;
        for (int i = 0; i < groupTabs.getChildCount(); i++) {
            ((TextView) groupTabs.getChildAt(i)).setTextColor(getResources().getColor(i == page
                    ? R.color.editor_theme_color : R.color.editor_colorCategoryText));
        }
        // Example: picture 3 is picked on page 1. Showing page 2 passes -1, and going back to page
        // 1 passes 3, so the frame returns.
        pictureAdapter.setItems(groups.get(page).backgrounds, page == selectedPage ? selectPosition : -1);
    }

    @Override
    public void onPictureSelected(int position, BackgroundItem item) {
        selectPosition = position;
        // Ties the pick to the page it was made on, which showPage checks before marking it.
        selectedPage = pageSelectPosition;
        isShowColor = false;
        isCustomImage = false;
        isCustomColor = false;
        blurButton.setSelected(false);
        blurSeekBar.setEnabled(false);
        // Clears the colour mark; the blur button and seek bar were turned off just above.
        colorAdapter.setSelectPosition(-1);
        if (getActivity() instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) getActivity()).onBackgroundSelected(position, item);
        }
    }

    @Override
    public void onColorChanged(int color, int position) {
        // A colour replaces any picture or blur, so both of their marks are cleared.
        pictureAdapter.setSelectPosition(-1);
        selectPosition = -1;
        colorPosition = position;
        isCustomImage = false;
        isCustomColor = false;
        blurButton.setSelected(false);
        blurSeekBar.setEnabled(false);
        if (editorListener != null) editorListener.onColorChanged(color, position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tabs are checked first, by their parent, because they are built in code without an id.
        if (v.getParent() == groupTabs) {
            showPage((Integer) v.getTag());
        } else if (id == R.id.editor_background_blur) {
            // The first photo, blurred, fills the background.
            isCustomImage = true;
            blurButton.setSelected(true);
            blurSeekBar.setEnabled(true);
            colorAdapter.setSelectPosition(-1);
            pictureAdapter.setSelectPosition(-1);
            selectPosition = -1;
            if (editorListener != null) {
                // Sends the current radius, then a path of -1 and null, the same pair that
                // onStopTrackingTouch sends.
                editorListener.onRadiusChanged(blurRadius);
                editorListener.onPathChanged(-1, null);
            }
        } else if (id == R.id.editor_backgroundCancel) {
            // Puts back the state copied in onCreate before closing. OK has nothing to put back,
            // because every pick was reported when it was made.
            if (editorListener != null) editorListener.onFreeStateChanged(openState);
            if (controller != null) controller.removeFragment(this);
        } else if (id == R.id.editor_backgroundOk) {
            if (controller != null) controller.removeFragment(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only stored while the bar is dragged; the editor hears the radius once the drag ends.
        blurRadius = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports only while the blurred photo is the background.
        if (editorListener != null && isCustomImage) {
            editorListener.onRadiusChanged(blurRadius);
            editorListener.onPathChanged(-1, null);
        }
    }
}
