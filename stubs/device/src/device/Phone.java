// Stand-in of the device for the app under Robolectric (no phone or emulator here): a launcher,
// an activity manager that follows every started activity, dialog and popup, the screen as text
// and as a PNG, taps, typing, the back key, and the other apps an intent reaches (a gallery pick is
// answered with a file; calls and views are printed). Used by the console (Console) and by tests.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.interfaces.IMarker;
import com.amap.api.maps2d.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class Phone {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity starter, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Set<MapView> listenedMaps = Collections.newSetFromMap(new WeakHashMap<MapView, Boolean>());
    private final Set<MapView> loadedMaps = Collections.newSetFromMap(new WeakHashMap<MapView, Boolean>());
    private final StringBuilder log = new StringBuilder();
    private final List<Intent> outsideIntents = new ArrayList<>();
    private int toastsSeen;
    private Activity pickStarter;
    private int pickRequestCode = -1;

    /** Gives the device a network location fix (the geocoder's city comes from DeviceGeocoder). */
    public static void setLocation(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Switches every location provider off. */
    public static void setNoLocation() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(provider, false);
    }

    /** Starts the app's launcher activity, as the launcher does; again after it closed, its storage kept. */
    public Phone launch() {
        // the app's files under "mnt/sdcard/..." land in the device's storage, relative to here
        new File("mnt/sdcard").mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, null, -1);
        settle();
        return this;
    }

    // ---- what is on the screen ------------------------------------------------------------

    /** The activity in front; for a tab screen, its current tab's activity. */
    public Activity activity() {
        if (stack.isEmpty()) return null;
        Activity top = stack.peek().controller.get();
        if (top instanceof ActivityGroup) {
            Activity child = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
            if (child != null) return child;
        }
        return top;
    }

    public boolean closed() {
        return stack.isEmpty();
    }

    /** The latest popup while it shows over the activity in front. */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && ownedByFront(popup.getContentView().getContext()) ? popup : null;
    }

    /** The latest dialog while it shows over the activity in front. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && ownedByFront(dialog.getContext()) ? dialog : null;
    }

    private boolean ownedByFront(Context context) {
        if (stack.isEmpty()) return false;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity() || context == stack.peek().controller.get();
    }

    /** The root view of what is in front: a popup, a dialog, or the top activity's window. */
    public View root() {
        PopupWindow popup = popup();
        // A showing popup is taken before a dialog whichever appeared last; on a phone a dialog
        // shown after a popup anchored in the activity's window lies above it.
        if (popup != null) return popup.getContentView();
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return stack.isEmpty() ? null : stack.peek().controller.get().getWindow().getDecorView();
    }

    /** The foreground as text: one line a shown view, its id name, class and text. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        if (stack.isEmpty()) return "(app closed)\n";
        Activity activity = activity();
        sb.append("== ").append(activity.getClass().getSimpleName());
        if (dialog() != null) sb.append(" + dialog");
        if (popup() != null) sb.append(" + popup");
        sb.append('\n');
        print(root(), 0, sb);
        for (Marker marker : markers()) sb.append("  marker ").append(marker.getTitle()).append(' ').append(marker.getPosition()).append('\n');
        return sb.toString();
    }

    private void print(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String text = text(view);
        if (id != null || !text.isEmpty()) {
            sb.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (!text.isEmpty()) sb.append(" \"").append(text).append('"');
            sb.append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof MapView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1, sb);
        }
    }

    private static String text(View view) {
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            return edit.getText().length() > 0 ? edit.getText().toString() : "[" + (edit.getHint() == null ? "" : edit.getHint()) + "]";
        }
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
        return "";
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first shown view with that id name, or with that text when written "text:...". */
    public View find(String name) {
        View root = root();
        View found = root == null ? null : find(root, name);
        if (found == null) throw new IllegalArgumentException("no view " + name + " on the screen\n" + screen());
        return found;
    }

    private View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (name.startsWith("text:") ? text(view).equals(name.substring(5)) : name.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a view with that id name (or "text:...") is shown. */
    public boolean shows(String name) {
        View root = root();
        return root != null && find(root, name) != null && find(root, name).isShown();
    }

    public String text(String name) {
        return text(find(name));
    }

    // ---- input ----------------------------------------------------------------------------

    /** A person takes a moment between two inputs. */
    private void pause() {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    public Phone tap(String name) {
        pause();
        View view = find(name);
        if (!view.hasOnClickListeners()) {
            // a tap on a list row is the list's item click; elsewhere it reaches the nearest
            // clickable parent
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    settle();
                    return this;
                }
                if (v.isClickable() && v.hasOnClickListeners()) {
                    view = v;
                    break;
                }
            }
        }
        // a disabled view takes no tap
        if (view.isEnabled()) view.performClick();
        settle();
        return this;
    }

    public Phone type(String name, String text) {
        pause();
        View view = find(name);
        view.requestFocus();
        ((EditText) view).setText(text);
        settle();
        return this;
    }

    /** Taps row "index" of the list with that id name. */
    public Phone row(String name, int index) {
        pause();
        AdapterView<?> list = (AdapterView<?>) find(name);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View rowView = list.getChildAt(index - list.getFirstVisiblePosition());
        // A row scrolled off the screen is built from the adapter and clicked without scrolling
        // the list, which a finger on a phone could not do.
        if (rowView == null) rowView = adapter.getView(index, null, (ViewGroup) list);
        list.performItemClick(rowView, index, adapter.getItemId(index));
        settle();
        return this;
    }

    /** The markers on the map in front (all of them, wherever the camera is). */
    public List<Marker> markers() {
        List<Marker> result = new ArrayList<>();
        View root = root();
        MapView map = root == null ? null : findMap(root);
        if (map != null) collectMarkers(map, result);
        return result;
    }

    private static void collectMarkers(View view, List<Marker> result) {
        for (Class<?> c = view.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Collection.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                try {
                    Collection<?> values = (Collection<?>) field.get(view);
                    if (values == null) continue;
                    for (Object value : new ArrayList<Object>(values)) {
                        if (value instanceof IMarker && ((IMarker) value).isVisible()) result.add(new Marker((IMarker) value));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectMarkers(((ViewGroup) view).getChildAt(i), result);
        }
    }

    private MapView findMap(View view) {
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = findMap(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the map marker with that title: the map hands it to its marker click listener, or shows
     * the marker's info window when none takes it.
     */
    public Phone marker(String title) {
        pause();
        MapView map = findMap(root());
        for (Marker marker : markers()) {
            // A marker outside the camera's view can be tapped too, and its listener is called
            // directly rather than through a touch on the map.
            if (title.equals(marker.getTitle())) {
                AMap.OnMarkerClickListener listener = markerClickListener(map);
                if (listener == null || !listener.onMarkerClick(marker)) marker.showInfoWindow();
                settle();
                return this;
            }
        }
        throw new IllegalArgumentException("no marker " + title + "\n" + screen());
    }

    private static AMap.OnMarkerClickListener markerClickListener(View view) {
        Object[] found = fieldOfType(view, AMap.OnMarkerClickListener.class);
        return found == null ? null : (AMap.OnMarkerClickListener) get(found);
    }

    /** The view in that tree holding a field of that type, and the field: the map's listeners. */
    private static Object[] fieldOfType(View view, Class<?> type) {
        for (Class<?> c = view.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    return new Object[] {view, field};
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object[] found = fieldOfType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object get(Object[] found) {
        try {
            return ((Field) found[1]).get(found[0]);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a map on the screen has not reported itself loaded yet; the device listens for that
     * report beside the app, since the map loads on its first complete draw.
     */
    private boolean mapLoading() {
        View root = root();
        final MapView map = root == null ? null : findMap(root);
        if (map == null || loadedMaps.contains(map)) return false;
        if (listenedMaps.add(map)) {
            Object[] found = fieldOfType(map, AMap.OnMapLoadedListener.class);
            if (found == null) return false;
            final AMap.OnMapLoadedListener app = (AMap.OnMapLoadedListener) get(found);
            try {
                ((Field) found[1]).set(found[0], new AMap.OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        loadedMaps.add(map);
                        if (app != null) app.onMapLoaded();
                    }
                });
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Swipes across the screen, "left" (finger moving right to left) or "right". */
    public Phone swipe(String direction) {
        pause();
        Activity activity = activity();
        View decor = activity.getWindow().getDecorView();
        float from = decor.getWidth() * 0.9f, to = decor.getWidth() * 0.1f, y = decor.getHeight() / 2f;
        if ("right".equals(direction)) {
            float swap = from;
            from = to;
            to = swap;
        }
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        settle();
        return this;
    }

    public Phone back() {
        pause();
        Dialog dialog = dialog();
        PopupWindow popup = popup();
        if (popup != null) {
            // The popup is dismissed whether or not it is focusable; on a phone a popup without
            // focus does not get the back key, which then goes to the activity.
            popup.dismiss();
        } else if (dialog != null) {
            // onBackPressed is called directly, so the dialog's key listener and its key callbacks
            // are skipped, which on a phone see the back key first.
            dialog.onBackPressed();
        } else if (!stack.isEmpty()) {
            Activity activity = activity();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    /** Answers the pending gallery pick with that picture file. */
    public Phone pick(File picture) {
        return pick(Uri.fromFile(picture));
    }

    /** Answers the gallery pick with an address, as a gallery that hands out content addresses does. */
    public Phone pick(Uri picture) {
        if (pickStarter == null) throw new IllegalStateException("no gallery pick is pending");
        Activity starter = pickStarter;
        pickStarter = null;
        // The result goes straight to the starter, which stayed resumed while the pick was
        // pending; on a phone the gallery covers it, so it is paused and stopped, then restarted
        // before it receives the result.
        shadowOf(starter).callOnActivityResult(pickRequestCode, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        return this;
    }

    public void png(File file) throws IOException {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The intents that reached other apps (calls, views), oldest first. */
    public List<Intent> outsideIntents() {
        return outsideIntents;
    }

    /** What happened since the last call: toasts, started activities, outside intents. */
    public String events() {
        String events = log.toString();
        log.setLength(0);
        return events;
    }

    public String lastToast() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        return toasts.isEmpty() ? null : toastText(toasts.get(toasts.size() - 1));
    }

    // ---- the activity manager -------------------------------------------------------------

    private void start(Intent intent, Activity starter, int requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The activity below is paused and stopped before the new one is created; on a phone
            // the new one is created and resumed before the one below gets onStop. Intent flags
            // and launch modes are not applied, so every start pushes a new activity.
            if (!stack.isEmpty() && !stack.peek().controller.get().isFinishing()) stack.peek().controller.pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.push(new Entry(controller, starter, requestCode));
            log.append("started ").append(cls.getSimpleName()).append('\n');
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread, a frame at a time, until nothing is left to do: started and finished
     * activities, HTTP replies, the map's loading, timers up to 3 s ahead. The clock moves on 100 ms
     * a frame, so animations run to their end.
     */
    public void settle() {
        ShadowLooper main = ShadowLooper.shadowMainLooper();
        long budget = 3000;
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < deadline) {
            Duration next = main.getNextScheduledTaskTime();
            // Only timers within the first 3 s are run by moving the clock; after that, idle()
            // runs only what is already due, so later timers wait for the next input's pause,
            // while on a phone they fire when their time comes.
            boolean work = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() <= budget;
            if (budget > 0) {
                main.idleFor(Duration.ofMillis(100));
                budget -= 100;
            } else {
                main.idle();
            }
            if (follow()) work = true;
            if (mapLoading()) work = true;
            draw();
            if (busy()) work = true;
            if (work) quiet = 0;
            else quiet++;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        collectToasts();
    }

    /** Draws the screen, as the display does each frame (the map reports itself loaded once drawn). */
    private void draw() {
        View root = root();
        if (root == null || root.getWidth() == 0) return;
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("xutils") && thread.isAlive()) return true;
        }
        return false;
    }

    private boolean follow() {
        boolean changed = false;
        while (!stack.isEmpty()) {
            ShadowActivity.IntentForResult next = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
            if (next == null) break;
            changed = true;
            Intent intent = next.intent;
            Activity starter = activity();
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(intent, starter, next.requestCode);
            } else {
                // An intent for another app starts nothing: it is only recorded, and the app's
                // activity stays in front and resumed.
                outsideIntents.add(intent);
                log.append("intent ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
                if (Intent.ACTION_PICK.equals(intent.getAction())) {
                    pickStarter = starter;
                    pickRequestCode = next.requestCode;
                }
            }
        }
        for (Entry entry : new ArrayList<>(stack)) {
            Activity finished = entry.controller.get();
            if (finished instanceof ActivityGroup) {
                // an embedded activity that finishes finishes its group, as on a phone
                Activity child = ((ActivityGroup) finished).getLocalActivityManager().getCurrentActivity();
                if (child != null && child.isFinishing() && !finished.isFinishing()) finished.finish();
            }
            if (!finished.isFinishing()) continue;
            changed = true;
            boolean wasTop = stack.peek() == entry;
            stack.remove(entry);
            // The finished activity is stopped and destroyed before the one below restarts; on a
            // phone those come after the one below has resumed. The result still reaches the
            // starter before onResume, as on a phone.
            if (wasTop) entry.controller.pause().stop();
            entry.controller.destroy();
            log.append("finished ").append(finished.getClass().getSimpleName()).append('\n');
            if (!wasTop || stack.isEmpty() || stack.peek().controller.get().isFinishing()) continue;
            ActivityController<? extends Activity> below = stack.peek().controller;
            below.restart();
            if (entry.requestCode >= 0 && entry.starter != null) {
                ShadowActivity shadow = shadowOf(finished);
                shadowOf(entry.starter).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            below.resume();
        }
        return changed;
    }

    private void collectToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) log.append("toast ").append(toastText(toasts.get(toastsSeen))).append('\n');
    }

    private static String toastText(Toast toast) {
        try {
            Object shadow = Shadow.extract(toast);
            Field text = shadow.getClass().getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadow));
        } catch (ReflectiveOperationException e) {
            return "?";
        }
    }
}
