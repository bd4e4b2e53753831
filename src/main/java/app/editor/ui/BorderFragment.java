/*
 * A settings page with three sliders for the outer, inner and fillet border widths. Each width the
 * user drags is sent to a BorderController, which comes from the hosting activity when that
 * activity implements IController. onCreate runs first: it finds the controller and chooses the
 * colour scheme. onViewCreated then binds the views, fills in starting values from the arguments,
 * attaches the listeners and tints the views. onDestroyView drops the controller reference, and
 * the next onViewCreated fetches it again.
 */
package app.editor.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.control.BorderController;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.geom.ShapeType;

public class BorderFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    public SeekBar outerSeekBar;
    public SeekBar innerSeekBar;
    public SeekBar filletSeekBar;
    public TextView outerValueText;
    public TextView innerValueText;
    public TextView filletValueText;
    public LinearLayout filletLayout;
    public LinearLayout innerLayout;
    /**
     * Gets every width change the user makes. Cleared in onDestroyView, so onProgressChanged does
     * nothing until onViewCreated restores it from controller.
     */
    public BorderController shapeController;
    public Group innerGroup;
    public IController controller;
    public LinearLayout mainLayout;
    /**
     * DEFAULT keeps the layout's own colours. onCreate replaces textColor and backgroundColor only
     * for the WHITE style.
     */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int textColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public AppCompatImageView outerImage, innerImage, filletImage;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        outerSeekBar = view.findViewById(R.id.editor_borderOuterSeekBar);
        innerSeekBar = view.findViewById(R.id.editor_borderInnerSeekBar);
        filletSeekBar = view.findViewById(R.id.editor_borderFilletSeekBar);
        innerGroup = view.findViewById(R.id.editor_borderInnerGroup);
        outerValueText = view.findViewById(R.id.editor_borderOuterValue);
        innerValueText = view.findViewById(R.id.editor_borderInnerValue);
        filletValueText = view.findViewById(R.id.editor_borderFilletValue);
        filletLayout = view.findViewById(R.id.ll_border_fillet);
        innerLayout = view.findViewById(R.id.ll_border_inner);
        mainLayout = view.findViewById(R.id.editor_border_main);
        outerImage = view.findViewById(R.id.editor_borderOuter);
        innerImage = view.findViewById(R.id.editor_borderInner);
        filletImage = view.findViewById(R.id.editor_borderFillet);
        // Needed when the view is recreated after onDestroyView cleared the field while controller
        // is still set.
        if (shapeController == null && controller != null) {
            shapeController = controller.getBorderController();
        }

        if(shapeController != null) {
            // The inner-width row is shown only for QUADRANGLE shapes. With no controller,
            // visibility stays as the layout defines it.
            boolean showSeekBar = shapeController.getShapeType() == ShapeType.QUADRANGLE;
            innerGroup.setVisibility(showSeekBar ? View.VISIBLE : View.GONE);
            innerLayout.setVisibility(showSeekBar ? View.VISIBLE : View.GONE);
        }
        // Starting values come from the arguments. Missing keys read as 0 or false through Bundle
        // defaults. The listeners are attached only afterwards, so these setProgress calls never
        // reach the controller.
        if(getArguments() != null) {
            int outerBorderWidth = getArguments().getInt("outerBorderWidth");
            int innerBorderWidth = getArguments().getInt("innerBorderWidth");
            int filletBorderWidth = getArguments().getInt("filletBorderWidth");
            boolean isRegular = getArguments().getBoolean("isRegular");
            outerSeekBar.setProgress(outerBorderWidth);
            outerValueText.setText(outerBorderWidth + "");
            innerSeekBar.setProgress(innerBorderWidth);
            // The label shows progress scaled by 100/37 with integer division. For example, 37
            // gives 100 and 10 gives 1000/37 = 27.
            innerValueText.setText(innerBorderWidth * 100 / 37 + "");
            filletSeekBar.setProgress(filletBorderWidth);
            filletValueText.setText(filletBorderWidth + "");
            // When isRegular is false, or the key is absent, the fillet row is hidden.
            filletLayout.setVisibility(isRegular?View.VISIBLE:View.GONE);
        }
        outerSeekBar.setOnSeekBarChangeListener(this);
        innerSeekBar.setOnSeekBarChangeListener(this);
        filletSeekBar.setOnSeekBarChangeListener(this);
        // Only non-default styles recolour the panel. It uses the colours chosen in onCreate,
        // which must run before this method.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            outerImage.setColorFilter(textColor);
            outerValueText.setTextColor(textColor);

            innerImage.setColorFilter(textColor);
            innerValueText.setTextColor(textColor);

            filletImage.setColorFilter(textColor);
            filletValueText.setTextColor(textColor);

            tintSeekBar(filletSeekBar);
            tintSeekBar(innerSeekBar);
            tintSeekBar(outerSeekBar);
        }
    }

    /**
     * Tints both the thumb and the progress track with textColor using SRC_ATOP, so the drawable's
     * shape is kept but its colour is replaced. A drawable that is null is skipped.
     */
    public void tintSeekBar(SeekBar seekBar) {
        final Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }

        final Drawable bar = seekBar.getProgressDrawable();
        if (bar != null) {
            bar.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code are ignored, and so is input after onDestroyView. Only
        // user drags with a live controller go through.
        if(!fromUser || shapeController == null) return;
        if(seekBar == outerSeekBar){
            outerValueText.setText(progress + "");
            shapeController.setOuterBorderWidth(progress);
        }else if(seekBar == innerSeekBar){
            // The label uses the same 100/37 scaling as the starting value, while the controller
            // gets the raw progress.
            innerValueText.setText((progress * 100 / 37) + "");
            shapeController.setInnerBorderWidth(progress);
        }else if (seekBar == filletSeekBar){
            filletValueText.setText(progress + "");
            shapeController.setFilletBorderWidth(progress);
        }
    }

    /**
     * Empty because the interface requires it; the width is already pushed on every progress
     * change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs before onViewCreated, so typeStyle and the colours are ready when the views are bound.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            controller = (IController) activity;
            shapeController = controller.getBorderController();
        }

        if (controller != null) {
            typeStyle = controller.getTypeStyle();
        }
        // Only WHITE loads resource colours. Any other non-default style still recolours the
        // views, but with the default black text and white background.
        if (typeStyle == IController.TypeStyle.WHITE) {
            textColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Not attached to the container; the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.editor_fragment_border_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shapeController != null) {
            shapeController = null;
        }
    }
}
