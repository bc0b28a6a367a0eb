package com.quatatra.grabcab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.quatatra.grabcab.Utils.MyFirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import grabcabserver.GrabCabServer;

/**
 * Not a test (surefire's name patterns skip it): RunApp drives it. Plays a script of what a user and the device do,
 * separated by ';':
 *   dump | type ID TEXT | click ID | item ID N (a list's row, a spinner's pick) | drawer | menu ID | back | wait MS | shot FILE.png
 *   location LAT LNG (the device's last known fix) | place NAME LAT LNG (an address the device's geocoder knows)
 *   search TEXT (types TEXT into the first empty place search box shown and confirms it with the keyboard's search action)
 *   push (a message from Firebase) | result FILE (the picked file handed back to the activity that asked for one)
 * Starts the server stand-in in this process unless one already listens on its port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceGeocoder.class)
public class AppSession {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Activity current;
    private ShadowActivity.IntentForResult pick;

    @Test
    public void run() throws Exception {
        GrabCabServer server = portFree(8765) ? GrabCabServer.start(8765) : null;
        try {
            play(System.getProperty("app.script", "dump"));
        } finally {
            if (server != null) server.stop();
        }
    }

    private void play(String script) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ManifestProviders.start();   // as the OS would: FirebaseInitProvider, FacebookInitProvider ...
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("> launching " + launch.getComponent().getClassName());
        start(launch);
        for (String raw : script.split(";")) {
            String cmd = raw.trim();
            if (cmd.isEmpty()) continue;
            System.out.println("> " + cmd);
            String[] w = cmd.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "dump": dump(root(), ""); break;
                    case "type": {   // typing clears the field's error, as a keyboard does; the app's watchers may set it again
                        TextView field = (TextView) find(w[1]);
                        field.setError(null);
                        field.setText(w.length > 2 ? w[2] : "");
                        break;
                    }
                    case "click": if (!find(w[1]).performClick()) System.out.println("  (no click listener)"); break;
                    case "item": {
                        AdapterView<?> list = (AdapterView<?>) find(w[1]);
                        int n = Integer.parseInt(w[2]);
                        if (list instanceof AbsSpinner) ((AbsSpinner) list).setSelection(n);   // a pick from the drop-down
                        else list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                        break;
                    }
                    case "menu": clickMenu(w[1]); break;
                    case "back": current.onBackPressed(); break;
                    case "drawer": onScreen(DrawerLayout.class, "navigation drawer").openDrawer(GravityCompat.START, false); break;   // settled: nothing draws the slide
                    case "wait": waitFor(Long.parseLong(w[1])); break;
                    case "shot": shot(new File(w[1])); break;
                    case "location": AppTest.location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
                    case "place": {
                        String[] p = cmd.substring(6).trim().split("\\s+");
                        int n = p.length;
                        DeviceGeocoder.know(String.join(" ", java.util.Arrays.copyOf(p, n - 2)),
                                Double.parseDouble(p[n - 2]), Double.parseDouble(p[n - 1]));
                        break;
                    }
                    case "search": search(cmd.substring(6).trim()); break;
                    case "push": Robolectric.setupService(MyFirebaseMessagingService.class)
                            .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("note", "new").build()); break;
                    case "result": result(new File(w[1])); break;
                    default: System.out.println("  unknown command");
                }
            } catch (IllegalArgumentException e) {   // a mistyped id: say so and go on
                System.out.println("  " + e.getMessage());
            }
            settle();
        }
    }

    /** Idles the main looper, follows the activities the app started and drops the ones that finished. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
            ShadowToast.reset();
        }
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(current).getNextStartedActivityForResult()) != null) {
            if (forResult.intent.getComponent() == null) {
                pick = forResult;
                System.out.println("  asks for " + forResult.intent.getAction() + " "
                        + (forResult.intent.getType() != null ? forResult.intent.getType() : forResult.intent.getData()));
            } else {
                System.out.println("  -> started " + forResult.intent.getComponent().getClassName());
                start(forResult.intent);
            }
        }
        Activity top = current;
        stack.removeIf(c -> c.get() != top && c.get().isFinishing());
        if (current.isFinishing() && stack.size() > 1) {
            stack.pop().pause().stop().destroy();
            current = stack.peek().get();
            stack.peek().resume();
            System.out.println("  <- back to " + current.getClass().getName());
            shadowOf(Looper.getMainLooper()).idle();
        } else if (current.isFinishing()) {
            System.out.println("  (the app closed)");
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> c.get().getClass() == cls)) {
            // as Android does: the screens above the old one and the old one itself close, the new one takes its place
            ActivityController<? extends Activity> closed = stack.pop().pause().stop().destroy();   // the top one is the resumed one
            while (closed.get().getClass() != cls) closed = stack.pop().destroy();
            System.out.println("  (cleared down to it)");
        } else if (!stack.isEmpty() && !current.isFinishing()) stack.peek().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
        stack.push(c);
        current = c.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock and the network callbacks run: Ion answers on the main looper. */
    private void waitFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 10) {   // the app's clock moves MS, the network gets as long
            AppTest.wakeNetwork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            settle();
        }
    }

    private void result(File file) {
        if (pick == null) throw new IllegalStateException("no activity asked for a file");
        shadowOf(current).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
        pick = null;
    }

    private static boolean portFree(int port) {
        try (ServerSocket s = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The window on top: a showing dialog (a bottom sheet, a picker), else the activity's. */
    private View root() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    /** A shown view of the top window by resource name, or by number (the map's own views 1 and 2). */
    private View find(String idName) {
        int id = idName.matches("\\d+") ? Integer.parseInt(idName)
                : current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View v = id == 0 ? null : findShown(root(), id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName);
        return v;
    }

    private void search(String text) {
        int id = current.getResources().getIdentifier("places_autocomplete_search_input", "id", current.getPackageName());
        List<View> boxes = new ArrayList<>();
        collectShown(root(), id, boxes);
        if (boxes.isEmpty()) throw new IllegalArgumentException("no search box shown");
        TextView box = (TextView) boxes.get(0);
        for (View b : boxes) if (((TextView) b).getText().length() == 0) { box = (TextView) b; break; }   // the first still empty
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void collectShown(View v, int id, List<View> into) {
        if (v.getId() == id && v.isShown()) into.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collectShown(((ViewGroup) v).getChildAt(i), id, into);
    }

    private static View findShown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findShown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private void clickMenu(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        Menu menu = onScreen(NavigationView.class, "navigation drawer").getMenu();
        menu.performIdentifierAction(id, 0);
    }

    private <T> T onScreen(Class<T> type, String what) {
        T found = findFirst(current.getWindow().getDecorView(), type);
        if (found == null) throw new IllegalArgumentException("no " + what + " on this screen");
        return found;
    }

    private static <T> T findFirst(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty() || indent.length() < 4)
            System.out.println("  " + indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    private void shot(File file) throws Exception {
        View root = root();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());   // lays out what moved since (an opened drawer)
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
