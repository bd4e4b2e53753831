/*
 * Keeps the dialog's height field in step with the height text box, capped at the dialog's
 * maxSize.
 */
package app.layer.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

public final class HeightWatcher implements TextWatcher {

    public final CustomRadioDialog dialog;

    public HeightWatcher(CustomRadioDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Empty text leaves the last height in place. Typing 2500 with maxSize 1920 stores 1920
        // and rewrites the box to "1920" with the cursor at the end. That rewrite fires this
        // method again, but 1920 is not above the cap, so it stops there.
        if(!TextUtils.isEmpty(editable)){
            try{
                dialog.height=Integer.parseInt(editable.toString());
                if(dialog.height>dialog.maxSize){
                    dialog.height=dialog.maxSize;
                    dialog.heightEdit.setText(String.valueOf(dialog.maxSize));
                    dialog.heightEdit.setSelection(dialog.heightEdit.getText().length());
                }
            }catch (NumberFormatException e){
                // Unparsable text, such as a number beyond int range, falls back to the picture's
                // own height, capped the same way.
                dialog.height=(int)dialog.pictureInfo.height;
                if(dialog.height>dialog.maxSize){
                    dialog.height=dialog.maxSize;
                    dialog.heightEdit.setText(String.valueOf(dialog.maxSize));
                    dialog.heightEdit.setSelection(dialog.heightEdit.getText().length());
                }
                Log.e("CustomRadioDialog", "afterTextChanged e="+e.getMessage());
            }
        }
    }
}
