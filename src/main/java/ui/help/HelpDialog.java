/*
 * Shows a help dialog with a pager of three bundled help images, a horizontal thumbnail strip that
 * follows the pager, and one image loaded from the network. onCreate builds the views and
 * registers a connectivity receiver. On each connectivity broadcast with a network present, the
 * receiver loads the image from a primary address. A failed load posts message 2 to HelpHandler,
 * which retries from a backup address, and a second failure posts message 1, which shows the
 * bundled pages. dismiss unregisters the receiver and drops the handler, and onStart recreates
 * both when the dialog is shown again.
 */
package ui.help;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import util.NetworkUtils;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import adapter.HelpImageAdapter;
import adapter.HelpPagerAdapter;

import model.HelpImageItem;

public final class HelpDialog extends Dialog implements HelpImageAdapter.ItemListener {
    public Context context;
    public String fallbackUrl;
    public HelpImageAdapter helpAdapter;
    public AppCompatImageView helpImage;
    /**
     * Holds one HelpImageItem per entry of helpImageResIds. It is filled in onCreate and used by
     * both the pager adapter and the thumbnail adapter.
     */
    public ArrayList helpItems = new ArrayList();
    public int[] helpImageResIds = {
            collage.collagemaker.photoeditor.R.drawable.cutout_help_1,
            collage.collagemaker.photoeditor.R.drawable.cutout_help_2,
            collage.collagemaker.photoeditor.R.drawable.cutout_help_3
    };
    public String helpUri;
    public HelpHandler handler;
    /**
     * Updated by each connectivity broadcast and starts as true until the first broadcast arrives.
     */
    public boolean networkAvailable = true;
    public NetworkReceiver networkReceiver;
    public LayoutInflater inflater;
    public RequestOptions requestOptions;
    public RecyclerView recyclerView;
    public View rootView;
    public ViewPager viewPager;

    public final class NetworkReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are acted on, matching the single action the receiver
            // is registered for.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                HelpDialog.this.networkAvailable = NetworkUtils.isNetworkAvailable(context);
                Log.e("HelpDialog", "onReceive =" + HelpDialog.this.networkAvailable);
                // Without a network, the bundled pages and thumbnails are shown and the user is
                // told to check the connection.
                if (!HelpDialog.this.networkAvailable) {
                    HelpDialog.this.recyclerView.setVisibility(View.VISIBLE);
                    HelpDialog.this.viewPager.setVisibility(View.VISIBLE);
                    Toast.makeText(HelpDialog.this.context, "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                } else {
                    String uri = "https://cdn-primary.example/helplib/" + HelpDialog.this.helpUri;
                    // While loading, the placeholder shows the first bundled help image.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(HelpDialog.this.context).load(uri).apply(HelpDialog.this.requestOptions)
                            .placeholder(collage.collagemaker.photoeditor.R.drawable.cutout_help_1);
                    Context appContext = HelpDialog.this.getContext();
                    PackageManager packageManager = appContext.getPackageManager();
                    String versionName;
                    try {
                        PackageInfo info = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                        versionName = info.versionName;
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                        versionName = "";
                    }
                    // the app version is used as the cache signature of the loaded image
                    requestBuilder.signature(new ObjectKey(versionName)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The handler is null after dismiss, so a failure that arrives then
                            // schedules no retry. Otherwise the backup address is stored and any
                            // pending retry is replaced by a new one due in 10 ms, so repeated
                            // failures leave only one retry queued.
                            if (HelpDialog.this.handler != null) {
                                HelpDialog.this.fallbackUrl = "https://cdn-backup.example/helplib/" + HelpDialog.this.helpUri;
                                HelpDialog.this.handler.removeMessages(HelpHandler.FETCH_FALLBACK_BACKUP_URL);
                                HelpDialog.this.handler.sendEmptyMessageDelayed(HelpHandler.FETCH_FALLBACK_BACKUP_URL, 10);
                            }
                            // Returning false lets Glide go on to notify the target as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Drawable resource = (Drawable) obj;
                            // Returning false lets Glide set the drawable into helpImage.
                            return false;
                        }
                    }).into(HelpDialog.this.helpImage);
                }
            }
        }
    }

    public HelpDialog(FragmentActivity activity) {
        super(activity);
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final void dismiss() {
        // The receiver and handler are cleared here and recreated in onStart, so a dismissed
        // dialog that is shown again registers again and gets a fresh handler.
        super.dismiss();
        // The receiver exists only while it is registered with a non-null context.
        if (!(this.networkReceiver == null || this.context == null)) {
            this.context.unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
        if (this.handler != null) {
            // Passing null removes every pending callback and message, so no retry or fallback
            // runs against the dismissed dialog.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.rootView = this.inflater.inflate(collage.collagemaker.photoeditor.R.layout.dialog_help, null);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.rootView);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog is 85% of the screen width: on a display 1080 pixels wide, 1080 * 0.85 gives
        // 918 pixels.
        layoutParams.width = (int) (this.context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        // With a transparent window background, the layout's own shape shows instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.recyclerView = this.rootView.findViewById(collage.collagemaker.photoeditor.R.id.cutout_help_recycler);
        this.viewPager = this.rootView.findViewById(collage.collagemaker.photoeditor.R.id.cutout_help_view_pager);
        this.helpImage = this.rootView.findViewById(collage.collagemaker.photoeditor.R.id.iv_help);
        // The corner radius for the network images comes from a dimension resource and is applied
        // through requestOptions.
        this.requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(this.context.getResources().getDimensionPixelOffset(collage.collagemaker.photoeditor.R.dimen.cutout2_help_radius)));
        // The handler is created here and also in onStart. onStart only creates one when this
        // field is null, so the first show keeps this one.
        this.handler = new HelpHandler(this);
        this.helpUri = getContext().getString(collage.collagemaker.photoeditor.R.string.ai_help_uri);

        // Each bundled resource id is wrapped in a HelpImageItem, giving three items in id order.
        int i = 0;
        while (true) {
            int[] iArr = this.helpImageResIds;
            int length = iArr.length;
            if (i >= length) {
                break;
            }
            int i2 = iArr[i];
            HelpImageItem item = new HelpImageItem(0, i2);
            this.helpItems.add(item);
            i++;
        }
        HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(getContext(), this.helpItems);
        this.viewPager.setAdapter(pagerAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        this.helpAdapter = new HelpImageAdapter(this.context);
        this.recyclerView.setAdapter(this.helpAdapter);
        HelpImageAdapter helpImageAdapter = this.helpAdapter;
        ArrayList list = this.helpItems;
        // The thumbnail adapter keeps its own copy of the items: its list is cleared, refilled and
        // then refreshed.
        if (list != null) {
            helpImageAdapter.items.clear();
            helpImageAdapter.items.addAll(list);
            helpImageAdapter.refresh();
        }
        // Tapping a thumbnail calls onItemClick, which moves the pager. Page changes flow back
        // through HelpPageChangeListener to update the thumbnail selection.
        this.helpAdapter.itemListener = this;
        this.viewPager.addOnPageChangeListener(new HelpPageChangeListener(this));
        // Registering here sets networkReceiver, so the check in onStart that follows does not
        // register it a second time.
        if (this.context != null) {
            this.networkReceiver = new NetworkReceiver();
            NetworkReceiver receiver = this.networkReceiver;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.handler == null) {
            this.handler = new HelpHandler(this);
        }
        // A receiver is registered only when none is present, which after the first show means
        // after dismiss has cleared it.
        if (this.networkReceiver == null && this.context != null) {
            this.networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this.networkReceiver, filter);
        }
    }

    /** A tapped thumbnail shows its page. */
    @Override
    public void onItemClick(int position) {
        this.viewPager.setCurrentItem(position);
    }

    /**
     * The handler runs on the main looper, so the Glide loads and visibility changes it makes
     * happen on the UI thread. The weak reference lets the dialog be collected while messages are
     * pending, and messages are ignored once the dialog is gone.
     */
    public static final class HelpHandler extends Handler {
        private static final int FETCH_FALLBACK_BACKUP_URL = 2;
        public final WeakReference<HelpDialog> dialogRef;

        public HelpHandler(HelpDialog helpDialog) {
            super(Looper.getMainLooper());
            this.dialogRef = new WeakReference<>(helpDialog);
        }

        @Override
        public final void handleMessage(Message msg) {
            HelpDialog helpDialog = this.dialogRef.get();
            if (helpDialog != null) {
                int i = msg.what;
                if (i != 1) {
                    // 2: load the image from the fallback address
                    if (i == 2 && !TextUtils.isEmpty(helpDialog.fallbackUrl)) {
                        RequestBuilder<Drawable> requestBuilder = Glide.with(helpDialog.context).load(helpDialog.fallbackUrl).placeholder(collage.collagemaker.photoeditor.R.drawable.cutout_help_1);
                        // If this second load fails, HelpImageRequestListener posts message 1 so
                        // the bundled pages are shown instead.
                        requestBuilder.apply(helpDialog.requestOptions).listener(new HelpImageRequestListener(helpDialog)).into(helpDialog.helpImage);
                    }
                } else {
                    // 1: show the local help pages
                    helpDialog.recyclerView.setVisibility(View.VISIBLE);
                    helpDialog.viewPager.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
