/*
 * Shows a dialog that asks for a custom canvas width and height and, on confirmation, turns them
 * into an aspect ratio for the editor. Two text watchers copy the typed numbers into the public
 * width and height fields, capping them at maxSize. The OK handler raises either value below 100
 * to 100. It then stores the size and ratio in the radio item and the fragment, and passes the
 * ratio to the editor callback. The edit fields are bound only in onCreate, so hideKeyboard and
 * the watchers depend on it having run.
 */
package app.layer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import callback.EditorCallback;

import app.cutout.listeners.EditorFragment;

import app.cutout.ui2.RadioFragment;
import app.cutout.ui2.RadioItemListener;

import model.RadioItem;

import collage.collagemaker.photoeditor.R;

public final class CustomRadioDialog extends Dialog implements View.OnClickListener{

    public SizeListener listener;
    /**
     * Upper bound for both sides; the constructor always replaces this default with the caller's
     * value.
     */
    public int maxSize=1920;
    /**
     * The size OK will apply: seeded from pictureInfo in onCreate, then overwritten by the
     * watchers as the user types.
     */
    public int width,height;
    public View contentView;
    public Context context;
    public LayoutInflater inflater;
    public AppCompatEditText widthEdit,heightEdit;
    public AppCompatTextView cancelText;
    public RadioItem pictureInfo;

    public CustomRadioDialog(FragmentActivity fragment, int maxSize, RadioItem info){
        super(fragment);
        inflater=LayoutInflater.from(fragment);
        context=fragment;
        this.maxSize=maxSize;
        pictureInfo=info;
    }

    /**
     * Uses both fields' window tokens, so it needs onCreate to have bound them first.
     */
    public final void hideKeyboard() {
        InputMethodManager inputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(widthEdit.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(heightEdit.getWindowToken(), 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.dialog_custom_radio, null);
        setContentView(contentView);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        // The transparent window background lets the layout's own background show, and the dialog
        // spans 85% of the screen width, e.g. 918 px on a 1080 px display.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        params.width=(int)(context.getResources().getDisplayMetrics().widthPixels*0.85F);
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
        widthEdit=findViewById(R.id.et_custom_radio_width);
        heightEdit=findViewById(R.id.et_custom_radio_height);

        cancelText=findViewById(R.id.tv_custom_radio_cancel);
        AppCompatTextView okText=findViewById(R.id.tv_custom_radio_ok);
        okText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        width=(int)pictureInfo.width;
        height=(int)pictureInfo.height;
        // A zero dimension means there is no size yet, so the hint shows the allowed range instead
        // of a number.
        if(pictureInfo.width==0){
            widthEdit.setHint("100-"+maxSize);
        }else{
            widthEdit.setHint(String.valueOf(width));
        }
        if(pictureInfo.height==0){
            heightEdit.setHint("100-"+maxSize);
        }else{
            heightEdit.setHint(String.valueOf(height));
        }

        widthEdit.addTextChangedListener(new WidthWatcher(this));
        heightEdit.addTextChangedListener(new HeightWatcher(this));

    }

    @Override
    public final void onClick(View view) {
        int id=view.getId();
        if(id==R.id.tv_custom_radio_cancel){
            hideKeyboard();
            dismiss();
        }else if(id==R.id.tv_custom_radio_ok){
            // Without a listener, OK only closes the dialog. Otherwise the listener must be a
            // RadioItemListener, since it is cast to one to reach the item and the fragment.
            if(listener!=null){
                boolean flag=false;
                // Values still under 100, including a zero size the user never typed over, are
                // raised to 100, and a single toast reports it.
                if(width<100){
                    width=100;
                    flag=true;
                }
                if(height<100){
                    height=100;
                    flag=true;
                }
                if(flag){
                    Toast.makeText(getContext(),getContext().getString(R.string.background_radio_tip),Toast.LENGTH_SHORT)
                            .show();
                }
                // store the chosen size and ratio, then pass the ratio on to the editor
                RadioItemListener radioListener=(RadioItemListener) listener;
                float newWidth=width;
                float newHeight=height;
                // Example: 1920 by 1080 gives about 1.778; height is at least 100 at this point,
                // so the division never divides by zero.
                float ratio=1.0F*newWidth/newHeight;
                RadioItem item=radioListener.item;
                item.width=newWidth;
                item.height=newHeight;
                item.aspectRatio=ratio;
                RadioFragment radioFragment=radioListener.parent;
                radioFragment.aspectRatio=ratio;
                EditorCallback callback=radioFragment.editorCallback;
                // With no editor callback, the ratio is only stored in the item and fragment, not
                // applied.
                if(callback!=null){
                    ((EditorFragment.EditorCallbackImpl) callback).applyRatio(ratio);
                }
            }
            hideKeyboard();
            dismiss();
        }
    }

    public interface SizeListener {

    }

}
