package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mediastore.FolderMediaStore;

/**
 * The start command's device part: a stand-in for the phone, not the program's code. Under
 * Robolectric (the host on these machines) it starts the manifest's launcher activity, follows
 * the activities the program starts (and hands their results back to the activity that asked),
 * lets a user tap, type, press back and wait, allows the permissions the program asks for, and
 * after each step prints the screen (activity, visible texts, toasts) and saves a screenshot.
 * The media store (FolderMediaStore over a folder) and the network are the device's too.
 */
public final class Device {
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Screen caller;

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final File out;
    private final PrintStream log;
    private int steps;
    private int toasts;
    private ShadowActivity.PermissionsRequest lastPermissions;

    /** Screenshots go to out (none when null); the report to log. */
    public Device(File out, PrintStream log) {
        this.out = out;
        this.log = log;
        if (out != null) out.mkdirs();
    }

    /** The device's media store lists the images and videos under folder (null: external storage). */
    public static void serveMedia(File folder) {
        FolderMediaStore.setRoot(folder);
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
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
        open(main, -1, null);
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
     * Runs one user step, then reports the screen: "tap:X" (X a view id, "id#n" for its n-th view,
     * or a text or content description), "type:text" (into the focused or first text field),
     * "back", "wait:seconds".
     */
    public void step(String step) {
        String s = step.trim();
        String arg = s.contains(":") ? s.substring(s.indexOf(':') + 1).trim() : "";
        switch (s.contains(":") ? s.substring(0, s.indexOf(':')).trim() : s) {
            case "tap":
                View view = find(arg);
                if (view == null) throw new IllegalArgumentException("nothing to tap: " + arg);
                while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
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
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    sleep(100);
                    follow();
                }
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

    /** The texts the user sees: the top activity's, then those of its open dialogs. */
    public List<String> texts() {
        Set<String> texts = new LinkedHashSet<>();
        for (View root : roots()) collect(root, texts);
        return new ArrayList<>(texts);
    }

    private void collect(View view, Set<String> texts) {
        if (!view.isShown()) return;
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

    private List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) open.add(dialog);
        return open;
    }

    /** The windows from the top down: open dialogs (latest first), then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> open = dialogs();
        for (int i = open.size() - 1; i >= 0; i--) roots.add(open.get(i).getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private View find(String target) {
        String name = target;
        int nth = 1;
        if (target.matches(".+#\\d+")) {
            name = target.substring(0, target.lastIndexOf('#'));
            nth = Integer.parseInt(target.substring(target.lastIndexOf('#') + 1));
        }
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            if (id != 0) byId(root, id, found);
            if (!found.isEmpty()) break;
        }
        if (found.size() >= nth) return found.get(nth - 1);
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : roots()) {
                byText(root, target.toLowerCase(Locale.ROOT), exact, found);
                if (!found.isEmpty()) return found.get(0);
            }
        }
        return null;
    }

    private static void byId(View view, int id, List<View> found) {
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) byId(group.getChildAt(i), id, found);
        }
    }

    private static void byText(View view, String text, boolean exact, List<View> found) {
        if (!view.isShown()) return;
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

    private EditText field() {
        for (View root : roots()) {
            View focused = root.findFocus();
            if (focused instanceof EditText) return (EditText) focused;
            List<View> fields = new ArrayList<>();
            editTexts(root, fields);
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

    /** The back key goes to the top window: an open dialog, else the top activity. */
    private void back() {
        List<Dialog> open = dialogs();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (!open.isEmpty()) {
            Dialog dialog = open.get(open.size() - 1);
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
    }

    /** Lets the main thread and the program's background work run, following every screen change. */
    private void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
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
                if (asked != null && asked != lastPermissions) {
                    lastPermissions = asked;
                    allow(top, asked);
                    changed = true;
                }
            }
            ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, started.requestCode, stack.peek());
                changed = true;
                continue;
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

    /** The user allows what the program asks for. */
    private void allow(Activity activity, ShadowActivity.PermissionsRequest asked) {
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        log.println("  (permissions allowed: " + String.join(", ", asked.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode, Screen caller) {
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
            if (component == null) log.println("  -> outside the program: " + intent);
            if (requestCode >= 0 && caller != null) shadowOf(caller.activity()).receiveResult(intent, Activity.RESULT_CANCELED, null);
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
        if (screen.requestCode >= 0 && screen.caller != null && stack.contains(screen.caller)) {
            ShadowActivity finished = shadowOf(activity);
            shadowOf(screen.caller.activity()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
        }
        Screen below = stack.peek();
        if (wasTop && below != null) {
            below.controller.restart().resume();
            below.controller.windowFocusChanged(true);
        }
        destroy(screen);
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

    /** Draws the top activity and its open dialogs (centred, over a dim) into a PNG. */
    public void screenshot(File png) throws IOException {
        View decor = top().getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth());
        int height = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            int save = canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
