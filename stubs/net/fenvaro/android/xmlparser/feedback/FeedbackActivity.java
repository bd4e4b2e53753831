package net.fenvaro.android.xmlparser.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import collage.collagemaker.photoeditor.R;

/**
 * Stand-in for the maker's app framework's feedback page, which can't be had (its feedback server
 * neither): the user writes a message and "Send" hands it to an e-mail app, then the page closes.
 * An empty message is refused with a toast.
 */
public class FeedbackActivity extends AppCompatActivity {
    public EditText messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText(R.string.feedback_title);
        title.setTextSize(20);
        root.addView(title);
        messageView = new EditText(this);
        messageView.setId(R.id.feedback_message);
        messageView.setHint(R.string.feedback_hint);
        messageView.setMinLines(4);
        root.addView(messageView, -1, -2);
        Button send = new Button(this);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(v -> send());
        root.addView(send, -2, -2);
        setContentView(root);
    }

    private void send() {
        String message = messageView.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback_title));
        mail.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(mail);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
