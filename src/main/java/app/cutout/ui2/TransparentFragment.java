/*
 * Lets the user set transparency with a seek bar whose value is handed to the host activity's
 * TransparentController. onCreate fetches the host and controller, and onViewCreated wires the
 * buttons and bar and sets the starting value. Each progress change is applied immediately and
 * shown as a percentage. When a drag ends after the controller refused the last value, the bar
 * returns to where the drag began.
 */
package app.cutout.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.cutout.host.CutoutHost;
import app.cutout.host.TransparentController;

import collage.collagemaker.photoeditor.R;

public class TransparentFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public CutoutHost listener;
    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;
    public AppCompatSeekBar seekBar;
    public AppCompatTextView valueText;
    /**
     * Set to 255 unless the key_transparent_value argument says otherwise, and used as the bar's
     * starting progress.
     */
    public int transparentValue = 255;
    public TransparentController transparencyController;
    /**
     * Result of the last applyTransparency call. It stays true when there is no controller, so no
     * rollback happens then.
     */
    public boolean canAdjust = true;
    /**
     * Progress at the moment the current drag began; this is the value restored on rollback.
     */
    public int lastProgress = 0;

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transparent, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.cancelButton = (AppCompatImageView) view.findViewById(R.id.iv_transparent_cancel);
        this.okButton = (AppCompatImageView) view.findViewById(R.id.iv_transparent_ok);
        this.seekBar = (AppCompatSeekBar) view.findViewById(R.id.transparent_seekbar);
        this.valueText = (AppCompatTextView) view.findViewById(R.id.transparent_value);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        if (getArguments() != null) {
            this.transparentValue = getArguments().getInt("key_transparent_value", 255);
        }
        // The change listener is attached first, so when this value differs from the bar's current
        // progress, it passes through onProgressChanged and reaches the controller.
        this.seekBar.setProgress(this.transparentValue);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity has to implement CutoutHost. If it does not, listener and controller stay
        // null, and the buttons and bar only update the label.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof CutoutHost) {
            this.listener = (CutoutHost) activity;
        }
        if (this.listener != null) {
            this.transparencyController = this.listener.getTransparentController();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Cancel and OK both only ask the host to close this fragment. Nothing here restores or
        // confirms the applied value.
        switch (v.getId()) {
            case R.id.iv_transparent_cancel:
                if (this.listener != null) {
                    this.listener.closeFragment(this);
                    return;
                }
                return;
            case R.id.iv_transparent_ok:
                if (this.listener != null) {
                    this.listener.closeFragment(this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both user drags and setProgress calls reach the controller. For example, progress 128
        // shows 128*100/255 = 50 after integer division, and 255 shows 100.
        if (this.transparencyController != null) {
            this.canAdjust = this.transparencyController.applyTransparency(progress);
        }
        // Shows the alpha value as a percentage
        this.valueText.setText((progress * 100) / 255 + "");
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.lastProgress = seekBar.getProgress();
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Rolls back to the value from touch start. The label shows that value as a percentage.
        if (!this.canAdjust && getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
            // This setProgress fires onProgressChanged again, so the controller receives
            // lastProgress and canAdjust is updated from that call.
            this.seekBar.setProgress(this.lastProgress);
            this.valueText.setText((this.lastProgress * 100) / 255 + "");
        }
    }
}
