/*
 * Keeps the dialog's width field in step with the width text box, capped at the dialog's maxSize.
 */
package app.layer.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

public final class WidthWatcher implements TextWatcher {

    public final CustomRadioDialog dialog;

    public WidthWatcher(CustomRadioDialog dialog) {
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
        // Empty text leaves the last width in place. Text of six or more characters skips parsing
        // and takes maxSize directly. Shorter text is parsed, and a value above the cap, e.g. 2500
        // with maxSize 1920, is stored and shown as 1920 with the cursor at the end.
        if(!TextUtils.isEmpty(editable)&&!TextUtils.isEmpty(editable.toString())){
            try{
                if(editable.toString().length()<6){
                    dialog.width=Integer.parseInt(editable.toString());
                }else{
                    dialog.width=dialog.maxSize;
                }
                if(dialog.width>dialog.maxSize){
                    dialog.width=dialog.maxSize;
                    dialog.widthEdit.setText(String.valueOf(dialog.maxSize));
                    dialog.widthEdit.setSelection(dialog.widthEdit.getText().length());
                }
            }catch (NumberFormatException e){
                Log.e("CustomRadioDialog", "afterTextChanged e="+e.getMessage());
            }
        }
    }

}
