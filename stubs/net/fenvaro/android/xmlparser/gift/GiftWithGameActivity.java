package net.fenvaro.android.xmlparser.gift;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import collage.collagemaker.photoeditor.R;

/**
 * Stand-in for the promotion SDK's page of recommended apps and games, which can't be had: it loads
 * no app list, so it says that there are none to recommend.
 */
public class GiftWithGameActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView empty = new TextView(this);
        empty.setText(R.string.gift_no_apps);
        empty.setGravity(Gravity.CENTER);
        setContentView(empty);
    }
}
