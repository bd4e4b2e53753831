/*
 * Shows a custom top-aligned toast with a save-success icon and message, using the owner's
 * fragment for resources, activity and vertical offset. It acts only when a drawable is given and
 * success is false.
 */
package app.cutout.ui2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import collage.collagemaker.photoeditor.R;
import common.ContextHolder;

public final class SaveSuccessToastRunnable implements Runnable {

    public final ImageLoadListener owner;
    public final boolean success;
    public final Drawable drawable;

    public SaveSuccessToastRunnable(ImageLoadListener owner, Drawable drawable, boolean success) {
        this.owner = owner;
        this.drawable = drawable;
        this.success = success;
    }

    @Override
    public final void run() {
        if (drawable != null && !success) {
            // Top-aligned toast, shifted down by half the image height plus the fragment's offset
            int sbHeight = (drawable.getIntrinsicHeight() / 2) + owner.fragment.statusBarOffset;
            String text = owner.fragment.getResources().getString(R.string.background_save_successfully);
            // Also stores the activity in the shared ContextHolder.context, replacing whatever was
            // there.
            ContextHolder.context = owner.fragment.getActivity();
            View toastView = LayoutInflater.from(ContextHolder.context).inflate(R.layout.toast_view, null);
            ImageView imageView = toastView.findViewById(R.id.toast_image);
            imageView.setBackgroundResource(R.drawable.ic_save_success);
            TextView textView = toastView.findViewById(R.id.toast_text);
            textView.setText(text);
            Toast toast = new Toast(ContextHolder.context);
            // 0 is Toast.LENGTH_SHORT.
            toast.setDuration(0);
            // 48 is Gravity.TOP; e.g. a drawable 96 pixels high with offset 60 puts the toast 108
            // pixels below the top.
            toast.setGravity(48, 0, sbHeight);
            toast.setView(toastView);
            toast.show();
        }
    }
}
