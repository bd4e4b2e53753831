package device;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.transition.Transition;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import mediastore.FolderMediaStore;

/**
 * The start command's device part: a stand-in for the phone, not the program's code. Under
 * Robolectric (the host on these machines) it starts the manifest's launcher activity, follows
 * the activities the program starts (and hands their results back to the activity that asked),
 * lets a user tap, long press, swipe, scroll, drag, slide, type, press back and wait (touches go
 * to the windows as a finger's MotionEvents), sends other apps' VIEW and PICK intents, allows the
 * permissions and media store requests the program asks for, and after each step prints the
 * screen (activity, visible texts, toasts) and saves a screenshot. The media store
 * (FolderMediaStore over the emulated storage) and the network are the device's too.
 */
public final class Device {
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Screen caller;
        /** Started with a scene transition whose shared-element enter transition has not run yet. */
        boolean entering;

        Activity activity() {
            return controller.get();
        }
    }

    /** A window the user sees: its root view, where it lies on the screen and its flags. */
    private static final class Pane {
        final View root;
        final Rect frame;
        final WindowManager.LayoutParams params;

        Pane(View root, Rect frame) {
            this.root = root;
            this.frame = frame;
            this.params = (WindowManager.LayoutParams) root.getLayoutParams();
        }

        /** Takes every touch, also outside it (a focusable window not marked NOT_TOUCH_MODAL). */
        boolean modal() {
            int passing = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            return (params.flags & passing) == 0;
        }
    }

    /** A shown view, the window it is in, and its part on the screen (window coordinates). */
    private static final class Hit {
        final Pane pane;
        final View view;
        final Rect shown = new Rect();

        Hit(Pane pane, View view) {
            this.pane = pane;
            this.view = view;
        }
    }

    /** The other app that sent an intent to the program (view:, pick:). */
    private static final Screen OUTSIDE = new Screen();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final File out;
    private final PrintStream log;
    private int steps;
    private int toasts;
    /** The display's frame. */
    private Bitmap screen;
    /** Permission and consent requests already answered. */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Screenshots go to out (none when null); the report to log. */
    public Device(File out, PrintStream log) {
        this.out = out;
        this.log = log;
        if (out != null) out.mkdirs();
    }

    /**
     * The device's media store lists its emulated storage. The photos (a folder; none when null)
     * are copied onto it first, so that the program leaves that folder as it was: its files into
     * DCIM/Camera, each of its folders as an album under Pictures.
     */
    public static void serveMedia(File photos) {
        File storage = Environment.getExternalStorageDirectory();
        if (photos != null) copy(photos, new File(storage, "DCIM/Camera"), new File(storage, Environment.DIRECTORY_PICTURES));
        FolderMediaStore.setRoot(null);
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
    }

    /** Copies the files under from into to, and its folders into albums (to itself when null). */
    private static void copy(File from, File to, File albums) {
        File[] files = from.listFiles();
        if (files == null) throw new IllegalArgumentException("no photo folder " + from);
        to.mkdirs();
        for (File file : files) {
            File target = new File(file.isDirectory() && albums != null ? albums : to, file.getName());
            try {
                if (file.isDirectory()) {
                    copy(file, target, null);
                } else {
                    Files.copy(file.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The network is up and validated, and the program's network listeners hear of it. */
    public void connectNetwork() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, capabilities);
        }
    }

    /** Starts the launcher activity of the manifest, as the home screen would. */
    public void launch() {
        serveServices();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) throw new IllegalStateException("the manifest names no launcher activity");
        main.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(main, -1, null, null);
        settle();
        report("launch");
    }

    /** The program's own services (the manifest's) answer its binds. */
    private void serveServices() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) return;
            for (ServiceInfo service : info.services) {
                Service created = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class)).create().get();
                ComponentName name = new ComponentName(app, service.name);
                IBinder binder = created.onBind(new Intent().setComponent(name));
                if (binder != null) shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs one user step, then reports the screen. X names a shown view: a view id, "id#n" for its
     * n-th shown view, or a text or content description (also "text#n"). Steps: "tap:X" ("tap:X@0.5,0.1": that point of X),
     * "longpress:X", "swipe:X:left" (right, up, down), "scroll:X:n" (n strokes on, negative: back),
     * "seek:X:0.7" (a slider to that fraction), "drag:X>Y" (X held and moved just past Y),
     * "type:text" (into the focused or first text field), "back", "wait:seconds", and another
     * app's "view:FILE" (a photo on the device) and "pick:image/*". A step that a finger can't do
     * (a view not shown, disabled or under another window) fails with a message.
     */
    public void step(String step) {
        String s = step.trim();
        String arg = s.contains(":") ? s.substring(s.indexOf(':') + 1).trim() : "";
        String target = arg.contains(":") ? arg.substring(0, arg.lastIndexOf(':')) : arg;
        String how = arg.substring(arg.lastIndexOf(':') + 1);
        switch (s.contains(":") ? s.substring(0, s.indexOf(':')).trim() : s) {
            case "tap":
                // "@x,y": at that point of X (fractions of its width and height), else its centre.
                String[] at = arg.matches(".+@[\\d.]+,[\\d.]+") ? arg.substring(arg.lastIndexOf('@') + 1).split(",") : new String[] {"0.5", "0.5"};
                Hit hit = reach(arg.replaceFirst("@[\\d.]+,[\\d.]+$", ""), true, Float.parseFloat(at[0]), Float.parseFloat(at[1]));
                stroke(hit.pane, new PointF(hit.shown.left + Float.parseFloat(at[0]) * hit.shown.width(), hit.shown.top + Float.parseFloat(at[1]) * hit.shown.height()), null, 60, 0, 0);
                break;
            case "longpress":
                stroke(reach(arg, true), null, ViewConfiguration.getLongPressTimeout() + 300, 0, 0);
                break;
            case "swipe":
                swipe(reach(target, false), how);
                break;
            case "scroll":
                scroll(reach(target, false), Integer.parseInt(how));
                break;
            case "seek":
                seek(reach(target, false), Float.parseFloat(how));
                break;
            case "drag":
                drag(arg.substring(0, arg.indexOf('>')), arg.substring(arg.indexOf('>') + 1));
                break;
            case "type":
                EditText field = field();
                if (field == null) throw new IllegalArgumentException("no text field to type into");
                field.requestFocus();
                field.setText(arg);
                break;
            case "back":
                back();
                break;
            case "wait":
                // The seconds pass both for the main thread and for the program's background work.
                long millis = (long) (Double.parseDouble(arg) * 1000);
                long end = System.currentTimeMillis() + millis;
                for (long passed = 0; passed < millis || System.currentTimeMillis() < end; passed += 100) {
                    pass(100);
                    sleep(100);
                    follow();
                }
                break;
            case "view":
                File photo = stored(arg);
                String type = FolderMediaStore.Companion.mimeType(photo);
                Uri media = type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri uri = ContentUris.withAppendedId(media, FolderMediaStore.Companion.idOf(photo));
                outside(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), -1);
                break;
            case "pick":
                outside(new Intent(Intent.ACTION_PICK).setType(arg), 1);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle();
        report(s);
    }

    /** The activity on top, or null once the program has closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    /** The texts the user sees: the top activity's, then those of its windows above it. */
    public List<String> texts() {
        Set<String> texts = new LinkedHashSet<>();
        List<Pane> panes = panes();
        for (int i = panes.size() - 1; i >= 0; i--) collect(panes.get(i).root, texts);
        return new ArrayList<>(texts);
    }

    private void collect(View view, Set<String> texts) {
        if (!onScreen(view)) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /**
     * The windows of the top activity from the top down: its dialogs and popup windows (the latest
     * first), then its own. Windows of the activities below are hidden under it.
     */
    private List<Pane> panes() {
        List<Pane> panes = new ArrayList<>();
        Activity top = top();
        if (top == null) return panes;
        View decor = top.getWindow().getDecorView();
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(windows)) {
            if (root == decor || !root.isShown() || owner(root) != top) continue;
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            Rect frame = new Rect();
            int gravity = Gravity.getAbsoluteGravity(params.gravity, root.getLayoutDirection());
            Gravity.apply(gravity, root.getWidth(), root.getHeight(), screen, params.x, params.y, frame);
            panes.add(0, new Pane(root, frame));
        }
        panes.add(new Pane(decor, screen));
        return panes;
    }

    private static Activity owner(View root) {
        Context context = root.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown view that target names, in the topmost window that shows one. */
    private Hit find(String target) {
        String name = target;
        int nth = 1;
        if (target.matches(".+#\\d+")) {
            name = target.substring(0, target.lastIndexOf('#'));
            nth = Integer.parseInt(target.substring(target.lastIndexOf('#') + 1));
        }
        // A name that is no resource name (a digit, a text) is matched as a text only.
        int id = name.matches("[A-Za-z_]\\w*") ? app.getResources().getIdentifier(name, "id", app.getPackageName()) : 0;
        List<Pane> panes = panes();
        for (int pass = id != 0 ? 0 : 1; pass < 3; pass++) {
            for (Pane pane : panes) {
                List<View> found = new ArrayList<>();
                if (pass == 0) {
                    byId(pane.root, id, found);
                } else {
                    byText(pane.root, name.toLowerCase(Locale.ROOT), pass == 1, found);
                }
                if (found.isEmpty()) continue;
                if (found.size() < nth) {
                    throw new IllegalArgumentException(name + " is shown " + found.size() + " time(s), there is no #" + nth);
                }
                return new Hit(pane, found.get(nth - 1));
            }
        }
        return null;
    }

    /**
     * The view that target names, where a finger can touch it: shown on the screen, not under
     * another window and, when clicking, enabled (itself or the view that takes its clicks).
     */
    private Hit reach(String target, boolean clicking) {
        return reach(target, clicking, 0.5f, 0.5f);
    }

    /** The same, touched at the point fx, fy of the view (fractions of its width and height). */
    private Hit reach(String target, boolean clicking, float fx, float fy) {
        Hit hit = find(target);
        if (hit == null) throw new IllegalArgumentException("nothing on the screen is " + target);
        hit.view.getGlobalVisibleRect(hit.shown);
        View taker = hit.view;
        while (!taker.isClickable() && !taker.isLongClickable() && taker.getParent() instanceof View) {
            taker = (View) taker.getParent();
        }
        if (clicking && !(taker.isClickable() ? taker : hit.view).isEnabled()) {
            throw new IllegalArgumentException(target + " is disabled");
        }
        int x = hit.pane.frame.left + hit.shown.left + (int) (fx * hit.shown.width());
        int y = hit.pane.frame.top + hit.shown.top + (int) (fy * hit.shown.height());
        for (Pane pane : panes()) {
            if (pane.root == hit.pane.root) break;
            if ((pane.params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            if (pane.modal() || pane.frame.contains(x, y)) {
                boolean popup = pane.params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && pane.params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
                throw new IllegalArgumentException(target + " is under " + (popup ? "a popup window" : "a dialog") + " (close it first)");
            }
        }
        return hit;
    }

    /** Shown and on the screen (not see-through, scrolled away, nor a pager's page beside the one in view). */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getAlpha() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    private static void byId(View view, int id, List<View> found) {
        if (!onScreen(view)) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) byId(group.getChildAt(i), id, found);
        }
    }

    private static void byText(View view, String text, boolean exact, List<View> found) {
        if (!onScreen(view)) return;
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : null;
        for (CharSequence candidate : new CharSequence[] {shown, view.getContentDescription()}) {
            if (candidate == null) continue;
            String value = candidate.toString().trim().toLowerCase(Locale.ROOT);
            if (exact ? value.equals(text) : value.contains(text)) {
                found.add(view);
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) byText(group.getChildAt(i), text, exact, found);
        }
    }

    /**
     * A finger on the hit's centre: held for hold ms (reporting its place every 100 ms), then moved
     * to end (null: it stays) in moves steps of 20 ms, rested there for rest ms (so that it lifts
     * without a fling), and lifted; then a moment passes.
     */
    private void stroke(Hit hit, PointF end, long hold, int moves, long rest) {
        stroke(hit.pane, new PointF(hit.shown.exactCenterX(), hit.shown.exactCenterY()), end, hold, moves, rest);
    }

    private void stroke(Pane pane, PointF start, PointF end, long hold, int moves, long rest) {
        if (end == null) end = start;
        // The user's steps lie further apart than a double tap.
        pass(ViewConfiguration.getDoubleTapTimeout() + 100);
        // While the finger is down, frames come only as time passes (Robolectric would otherwise
        // run at once, without end, the frames of a list that scrolls under a held drag).
        ShadowChoreographer.setPaused(true);
        long down = SystemClock.uptimeMillis();
        touch(pane, MotionEvent.ACTION_DOWN, down, start.x, start.y);
        for (long left = hold; left > 0; left -= 100) {
            pass(Math.min(100, left));
            // A held finger still reports where it is.
            if (left > 100) touch(pane, MotionEvent.ACTION_MOVE, down, start.x, start.y);
        }
        for (int i = 1; i <= moves; i++) {
            float part = i / (float) moves;
            touch(pane, MotionEvent.ACTION_MOVE, down, start.x + (end.x - start.x) * part, start.y + (end.y - start.y) * part);
            pass(20);
        }
        if (rest > 0) {
            pass(rest);
            touch(pane, MotionEvent.ACTION_MOVE, down, end.x, end.y);
        }
        touch(pane, MotionEvent.ACTION_UP, down, end.x, end.y);
        ShadowChoreographer.setPaused(false);
        // A list shows the pressed item a moment before it takes the click.
        pass(ViewConfiguration.getPressedStateDuration() + 50);
    }

    private static void touch(Pane pane, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        pane.root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Time passes on the main thread, and the display shows the frame. */
    private void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        show();
    }

    /** A quick stroke across 70% of the view, the way the finger moves (left: from right to left). */
    private void swipe(Hit hit, String direction) {
        Rect r = hit.shown;
        float dx = 0.35f * r.width();
        float dy = 0.35f * r.height();
        PointF start;
        PointF end;
        switch (direction) {
            case "left":
                start = new PointF(r.centerX() + dx, r.centerY());
                end = new PointF(r.centerX() - dx, r.centerY());
                break;
            case "right":
                start = new PointF(r.centerX() - dx, r.centerY());
                end = new PointF(r.centerX() + dx, r.centerY());
                break;
            case "up":
                start = new PointF(r.centerX(), r.centerY() + dy);
                end = new PointF(r.centerX(), r.centerY() - dy);
                break;
            case "down":
                start = new PointF(r.centerX(), r.centerY() - dy);
                end = new PointF(r.centerX(), r.centerY() + dy);
                break;
            default:
                throw new IllegalArgumentException("swipe left, right, up or down, not " + direction);
        }
        stroke(hit.pane, start, end, 10, 8, 0);
    }

    /**
     * X is pressed until it lifts (a long press), moved a quarter of Y past Y's middle (so that
     * its far edge passes Y's) and let go.
     */
    private void drag(String x, String y) {
        Hit from = reach(x, false);
        Hit to = reach(y, false);
        if (to.pane.root != from.pane.root) {
            throw new IllegalArgumentException("drag: " + x + " and " + y + " are in two windows");
        }
        float dx = Math.signum(to.shown.centerX() - from.shown.centerX()) * to.shown.width() / 4f;
        float dy = Math.signum(to.shown.centerY() - from.shown.centerY()) * to.shown.height() / 4f;
        PointF end = new PointF(to.shown.exactCenterX() + dx, to.shown.exactCenterY() + dy);
        stroke(from, end, ViewConfiguration.getLongPressTimeout() + 300, 20, 250);
    }

    /** Slow strokes over 80% of the view, or of the list around it, that scroll it on (negative: back). */
    private void scroll(Hit hit, int strokes) {
        View view = hit.view;
        while (!scrolls(view) && view.getParent() instanceof View) view = (View) view.getParent();
        if (!scrolls(view)) throw new IllegalArgumentException("nothing scrolls there");
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        boolean vertical = view.canScrollVertically(1) || view.canScrollVertically(-1);
        float d = 0.4f * Math.signum(strokes) * (vertical ? r.height() : r.width());
        for (int i = 0; i < Math.abs(strokes); i++) {
            PointF start = vertical ? new PointF(r.centerX(), r.centerY() + d) : new PointF(r.centerX() + d, r.centerY());
            PointF end = vertical ? new PointF(r.centerX(), r.centerY() - d) : new PointF(r.centerX() - d, r.centerY());
            stroke(hit.pane, start, end, 10, 20, 250);
        }
    }

    private static boolean scrolls(View view) {
        return view.canScrollVertically(1) || view.canScrollVertically(-1)
                || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
    }

    /**
     * The finger takes the slider's thumb (or, on a slider without one, touches it) to the fraction
     * of its track; where the slider's track moved under the finger, it corrects once or twice.
     */
    private void seek(Hit hit, float fraction) {
        View view = hit.view;
        if (!view.isEnabled()) throw new IllegalArgumentException("the slider is disabled");
        for (int tries = 0; tries < 3; tries++) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float left = at[0] + view.getPaddingLeft();
            float track = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            float from = fraction;
            if (view instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) view;
                from = (bar.getProgress() - bar.getMin()) / (float) Math.max(1, bar.getMax() - bar.getMin());
                if (tries > 0 && Math.abs(from - fraction) * (bar.getMax() - bar.getMin()) < 1) return;
            } else if (tries > 0) {
                return;
            }
            float y = hit.shown.exactCenterY();
            stroke(hit.pane, new PointF(left + from * track, y), new PointF(left + fraction * track, y), 50, 10, 0);
        }
    }

    private EditText field() {
        for (Pane pane : panes()) {
            View focused = pane.root.findFocus();
            if (focused instanceof EditText) return (EditText) focused;
            List<View> fields = new ArrayList<>();
            editTexts(pane.root, fields);
            if (!fields.isEmpty()) return (EditText) fields.get(0);
        }
        return null;
    }

    private static void editTexts(View view, List<View> found) {
        if (!view.isShown()) return;
        if (view instanceof EditText) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) editTexts(group.getChildAt(i), found);
        }
    }

    /** The back key goes to the top window: a popup or dialog, else the top activity. */
    private void back() {
        List<Pane> panes = panes();
        if (panes.isEmpty()) return;
        View window = panes.get(0).root;
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A photo or video on the device, by its name or its path's end (DCIM/Camera/a.jpg). */
    private static File stored(String name) {
        try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            return files.filter(path -> path.endsWith(name) && FolderMediaStore.Companion.mimeType(path.toFile()) != null)
                    .map(Path::toFile).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no photo or video " + name + " on the device"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another app sends the intent to the program; a result it asked for is printed when it comes. */
    private void outside(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            throw new IllegalArgumentException("no activity of the program takes " + intent);
        }
        String data = intent.getData() != null ? intent.getData() + " " : "";
        log.println("  (another app sends " + intent.getAction() + " " + data + intent.getType() + ")");
        open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), requestCode, OUTSIDE, null);
    }

    /**
     * Lets the main thread and the program's background work run, following every screen change
     * and showing frames (views that load as they are drawn start their loads); work on
     * AsyncTask's threads is waited for up to 10 s.
     */
    private void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        for (int i = 0; i < 25 || (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            show();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void follow() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Activity top = top();
            if (top != null) {
                ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                if (asked != null && answered.add(asked)) {
                    allow(top, asked);
                    changed = true;
                }
                ShadowActivity.IntentSenderRequest sent = shadowOf(top).getLastIntentSenderRequest();
                if (sent != null && answered.add(sent)) {
                    consent(top, sent);
                    changed = true;
                }
            }
            ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, started.requestCode, stack.peek(), started.options);
                changed = true;
                continue;
            }
            Screen shown = stack.peek();
            if (shown != null && shown.entering && !postponed(shown.activity())) {
                shown.entering = false;
                enter(shown.activity());
                changed = true;
            }
            for (Screen screen : new ArrayList<>(stack)) {
                if (screen.activity().isFinishing()) {
                    close(screen);
                    changed = true;
                    break;
                }
            }
        }
    }

    private static boolean postponed(Activity activity) {
        Object state = ReflectionHelpers.getField(activity, "mActivityTransitionState");
        return ReflectionHelpers.getField(state, "mIsEnterPostponed");
    }

    /**
     * The window's shared-element enter transition runs, as on a phone once the activity's enter
     * transition is no longer postponed: its listeners hear it start and end.
     */
    private static void enter(Activity activity) {
        Transition transition = activity.getWindow().getSharedElementEnterTransition();
        List<Transition.TransitionListener> listeners = transition == null ? null : ReflectionHelpers.getField(transition, "mListeners");
        if (listeners == null) return;
        for (Transition.TransitionListener listener : new ArrayList<>(listeners)) listener.onTransitionStart(transition);
        for (Transition.TransitionListener listener : new ArrayList<>(listeners)) listener.onTransitionEnd(transition);
    }

    /** The user allows what the program asks for. */
    private void allow(Activity activity, ShadowActivity.PermissionsRequest asked) {
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        log.println("  (permissions allowed: " + String.join(", ", asked.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /**
     * The media store's consent screen that the activity sent (delete, trash, write): the user
     * allows it, the store carries it out, and the activity has RESULT_OK under its request code.
     */
    private void consent(Activity activity, ShadowActivity.IntentSenderRequest sent) {
        if (!(sent.intentSender instanceof RoboIntentSender)) {
            throw new IllegalStateException("an intent sender the device does not know");
        }
        PendingIntent pending = ((RoboIntentSender) sent.intentSender).getPendingIntent();
        Intent request = shadowOf(pending).getSavedIntent();
        ShadowActivity.IntentForResult shown = shadowOf(app).peekNextStartedActivityForResult();
        if (shown != null && shown.intent.filterEquals(request)) shadowOf(app).getNextStartedActivityForResult();
        log.println("  (consent allowed: " + FolderMediaStore.allow(app, request) + ")");
        shadowOf(activity).internalCallDispatchActivityResult(null, sent.requestCode, Activity.RESULT_OK, null);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode, Screen caller, Bundle options) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Class<? extends Activity> type = null;
        try {
            if (component != null) type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            log.println("  -> " + component.getClassName() + " is not in this build");
        }
        if (type == null) {
            // A chooser's intent is printed too, each with its extras (what is handed on).
            for (Intent shown = component == null ? intent : null; shown != null; shown = shown.getParcelableExtra(Intent.EXTRA_INTENT)) {
                log.println("  -> outside the program: " + shown + " " + shown.getExtras());
            }
            if (requestCode >= 0 && caller != null && caller != OUTSIDE) {
                shadowOf(caller.activity()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.pop());
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Screen screen : stack) {
                if (screen.activity().getClass() == type) {
                    while (stack.peek() != screen) destroy(stack.pop());
                    destroy(stack.pop());
                    break;
                }
            }
        }
        Screen below = stack.peek();
        if (below != null) below.controller.windowFocusChanged(false).pause();
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.caller = caller;
        screen.entering = options != null && ActivityOptions.fromBundle(options).getAnimationType() == ActivityOptions.ANIM_SCENE_TRANSITION;
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(screen);
        shadowOf(Looper.getMainLooper()).idle();
        screen.controller.windowFocusChanged(true);
        if (below != null) below.controller.stop();
    }

    private void close(Screen screen) {
        boolean wasTop = stack.peek() == screen;
        stack.remove(screen);
        Activity activity = screen.activity();
        if (wasTop) screen.controller.windowFocusChanged(false).pause();
        ShadowActivity finished = shadowOf(activity);
        if (screen.requestCode >= 0 && screen.caller != null && stack.contains(screen.caller)) {
            shadowOf(screen.caller.activity()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
        } else if (screen.requestCode >= 0 && screen.caller == OUTSIDE) {
            log.println("  (back to the other app: " + result(finished.getResultCode(), finished.getResultIntent()) + ")");
        }
        Screen below = stack.peek();
        if (wasTop && below != null) {
            below.controller.restart().resume();
            below.controller.windowFocusChanged(true);
        }
        destroy(screen);
    }

    private static String result(int code, Intent data) {
        String name = code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : "result " + code;
        StringBuilder text = new StringBuilder(name);
        if (data == null) return text.toString();
        if (data.getData() != null) text.append(", ").append(data.getData());
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                text.append(", clip ").append(data.getClipData().getItemAt(i).getUri());
            }
        }
        if (data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                text.append(", ").append(key).append('=').append(data.getExtras().get(key));
            }
        }
        return text.toString();
    }

    private static void destroy(Screen screen) {
        ActivityController<? extends Activity> controller = screen.controller;
        Activity activity = controller.get();
        if (activity.isDestroyed()) return;
        try {
            controller.pause();
        } catch (RuntimeException ignored) {
            // already paused
        }
        try {
            controller.stop();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        controller.destroy();
    }

    private void report(String step) {
        steps++;
        log.println("== " + steps + ". " + step);
        Activity top = top();
        log.println("activity: " + (top == null ? "(none: the program has closed)" : top.getClass().getName()));
        if (top != null) log.println("texts: " + String.join(" | ", texts()));
        int shown = shadowOf(app).getShownToasts().size();
        if (shown > toasts) log.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = shown;
        if (out != null && top != null) {
            File png = new File(out, String.format(Locale.ROOT, "%02d-%s.png", steps, step.replaceAll("[^A-Za-z0-9]+", "-")));
            try {
                screenshot(png);
                log.println("screenshot: " + png);
            } catch (IOException e) {
                log.println("screenshot failed: " + e);
            }
        }
        log.flush();
    }

    /** Saves the screen as it is shown now into a PNG. */
    public void screenshot(File png) throws IOException {
        Bitmap shown = show();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * The display shows a frame: the top activity and its windows above it (where they lie,
     * dialogs over a dim) are drawn. Views that scroll, fling or spring back move on as they are
     * drawn, as on a phone (Robolectric draws no window itself).
     */
    private Bitmap show() {
        List<Pane> panes = panes();
        Rect size = panes.isEmpty() ? new Rect(0, 0, 1, 1) : panes.get(panes.size() - 1).frame;
        int width = Math.max(1, size.width());
        int height = Math.max(1, size.height());
        if (screen == null || screen.getWidth() != width || screen.getHeight() != height) {
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        for (int i = panes.size() - 1; i >= 0; i--) {
            Pane pane = panes.get(i);
            if ((pane.params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(255 * pane.params.dimAmount), 0, 0, 0));
            }
            int save = canvas.save();
            canvas.translate(pane.frame.left, pane.frame.top);
            pane.root.draw(canvas);
            canvas.restoreToCount(save);
        }
        return screen;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The device shows a popup window (PopupWindow, and so PopupMenu and ListPopupWindow) as a
     * window of its own, as a phone does; Robolectric's own shadow only notes the latest one. The
     * start command names it in its @Config.
     */
    @Implements(PopupWindow.class)
    public static class PopupWindows extends ShadowPopupWindow {
        @RealObject
        private PopupWindow popup;

        @Implementation
        @Override
        protected void invokePopup(WindowManager.LayoutParams params) {
            super.invokePopup(params);
            reflector(PopupWindowReflector.class, popup).invokePopup(params);
        }
    }

    @ForType(PopupWindow.class)
    interface PopupWindowReflector {
        @Direct
        void invokePopup(WindowManager.LayoutParams params);
    }
}
