package com.lorsafen.mammary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorsafen.mammary.ui2.ActivitySplash_;
import com.lorsafen.mammary.utils.MyPrefs_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's screens as a person would: opens them as the app starts them, reads what they
 * show, taps views and follows the screens they open.
 */
public final class Screens {

    private Screens() {
    }

    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The live instance of a screen opened before, e.g. after it recreated itself. */
    public static <T extends Activity> T current(Class<T> cls) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (cls.isInstance(activity)) return cls.cast(activity);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * A later launch: the shop, account and password stored as a login leaves them, then the app
     * opened from its launcher. Returns the screen Splash opens (Welcome).
     */
    public static Activity launchStored(MammaryApp app, String shopCode, String userName, String password) throws Exception {
        MyPrefs_ prefs = new MyPrefs_(app);
        prefs.edit().shopString().put("{\"idCode\":\"" + shopCode + "\"}").apply();
        prefs.account().put(userName);
        prefs.countryCode().put("86");
        prefs.password().put(password);
        open(ActivitySplash_.class);
        return follow();
    }

    /** The screen the app started last, if any (consumed), or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Like follow, but null when the app starts no screen within a few seconds. */
    public static Activity followOrNull() throws Exception {
        Intent[] started = new Intent[1];
        try {
            TestBackend.await(() -> (started[0] = nextStarted()) != null);
        } catch (AssertionError timeout) {
            return null;
        }
        return open(started[0]);
    }

    /** Waits for the app to start a screen and opens it, as the system would. */
    public static Activity follow() throws Exception {
        Intent[] started = new Intent[1];
        TestBackend.await(() -> (started[0] = nextStarted()) != null);
        return open(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The texts a person sees: the screen's visible TextViews, then a showing dialog's. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            // A page's text: the HTML or the address it was given.
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadDataWithBaseURL() != null) {
                out.add(web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            } else if (web.getLastLoadedUrl() != null) {
                out.add(web.getLastLoadedUrl());
            }
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
            CharSequence h = ((TextView) view).getHint();
            if ((t == null || t.length() == 0) && h != null && h.length() > 0) out.add("[" + h + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** A view of the screen, or of a showing dialog (newest first) when the screen has no such id. */
    private static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; view == null && i >= 0; i--) {
            if (dialogs.get(i).isShowing()) view = dialogs.get(i).findViewById(id);
        }
        return view;
    }

    /** Taps a view of the screen or of a showing dialog. */
    public static void tap(Activity activity, int id) {
        View view = view(activity, id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the first visible view of the screen or its dialog that shows the text. */
    public static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("nothing shows " + text);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Moves the focus to a field of the screen or its dialog and types into it. */
    public static void type(Activity activity, int id, String text) {
        View view = view(activity, id);
        view.requestFocus();
        ((TextView) view).setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Draws the screen (and a showing dialog over it) into a PNG. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate(0, Math.max(0, (root.getHeight() - d.getHeight()) / 2f));
            d.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
