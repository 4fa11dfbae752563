/*
 * The host that Android would be: under Robolectric it starts the launcher activity named in the manifest, then runs
 * the activities and services the app itself starts, one after another, and tells what each screen shows. Used by the
 * start (AppStart) and by the tests; it builds no screen of its own and skips none.
 */
package com.wellarix.smartpregnancy.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** Activities started for a result (startActivityForResult) whose result has not gone back to the caller yet. */
    private final List<ResultRequest> resultRequests = new ArrayList<>();
    /** Intents the app sent to other apps, with the screen that sent them, until answered. */
    private final List<ResultRequest> outsideRequests = new ArrayList<>();
    private PrintStream out;

    /** The services the app binds (bindService); Android creates them on the first bind, the host at its start. */
    private static final String[] BOUND_SERVICES = {"com.wellarix.smartpregnancy.ble.BLeService"};

    /** The hardware features of the phone the host stands for, as its PackageManager reports them. */
    private static final String[] FEATURES = {PackageManager.FEATURE_BLUETOOTH_LE};

    /** Screens are printed to out as they are reached; null prints nothing. */
    public AppHost(PrintStream out) {
        this.out = out;
        for (String feature : FEATURES) {
            Shadows.shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        for (String name : BOUND_SERVICES) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                ComponentName component = new ComponentName(app, type);
                Intent intent = new Intent().setComponent(component);
                Service service = Robolectric.buildService(type, intent).create().get();
                services.add(service);
                Shadows.shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the launcher activity of the manifest and follows the app until it waits for the user. */
    public Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        return settle();
    }

    /**
     * Starts an activity of the app by its intent, as another app or the system would. As the manifest's launch mode
     * asks (singleTop: on top; singleTask, singleInstance: anywhere), an existing instance gets the intent in
     * onNewIntent instead, and the screens above it finish.
     */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            Activity top = current();
            for (int i = activities.size() - 1; i >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
                Activity existing = activities.get(i).get();
                if (existing.getClass() != type || existing.isFinishing() || existing.isDestroyed()
                        || mode == ActivityInfo.LAUNCH_SINGLE_TOP && existing != top) {
                    continue;
                }
                for (ActivityController<? extends Activity> above : activities.subList(i + 1, activities.size())) {
                    if (!above.get().isFinishing()) {
                        above.get().finish();
                    }
                }
                activities.get(i).newIntent(intent);
                print(existing);
                return existing;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            print(controller.get());
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets time pass (the main looper by simulated time, background threads by real time) and starts what the app
     * asks for, until nothing new happens for a while. Returns the activity on top that is not finishing.
     */
    public Activity settle() {
        int quiet = 0;
        long workerDeadline = System.currentTimeMillis() + 5000;
        while (quiet < 12) {
            pause(40);
            // simulated time stands still while a worker thread still runs the app's code (a save, a request), up to 5 s
            if (appWorkerRunning() && System.currentTimeMillis() < workerDeadline) {
                continue;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (runStarted()) {
                quiet = 0;
            } else {
                quiet++;
            }
            destroyFinished();
        }
        return current();
    }

    /** True while a thread other than this one runs (and does not wait) in the app's code. */
    private static boolean appWorkerRunning() {
        String host = AppHost.class.getPackage().getName() + ".";
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = entry.getKey().getState();
            if (entry.getKey() == Thread.currentThread() || state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().startsWith("com.wellarix.smartpregnancy.") && !frame.getClassName().startsWith(host)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Destroys the activities that called finish(), as Android does soon after (their onDestroy runs). */
    private void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the activities and services started since the last call; true when there was one. */
    private boolean runStarted() {
        boolean any = deliverResults();
        Intent service;
        while ((service = Shadows.shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            any = true;
        }
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                Activity caller = current();
                int requestCode = requestCodeOf(next);
                Activity started = start(next);
                if (caller != null && requestCode >= 0) {
                    resultRequests.add(new ResultRequest(caller, next, started));
                }
                any = true;
            } else {
                outsideRequests.add(new ResultRequest(current(), next, null));
                if (out != null) {
                    out.println("-- outside the app: " + next);
                }
            }
        }
        return any;
    }

    /** The newest intent the app sent to another app (gallery, camera, crop, the system's permission dialog), or null. */
    public Intent lastOutside() {
        return outsideRequests.isEmpty() ? null : outsideRequests.get(outsideRequests.size() - 1).intent;
    }

    /** Answers an intent the app sent to another app, as that app would: the result goes to the screen that sent it. */
    public Activity answer(Intent outside, int resultCode, Intent data) {
        for (Iterator<ResultRequest> it = outsideRequests.iterator(); it.hasNext(); ) {
            ResultRequest request = it.next();
            if (request.intent == outside) {
                it.remove();
                if (request.caller != null && !request.caller.isDestroyed()) {
                    Shadows.shadowOf(request.caller).receiveResult(outside, resultCode, data);
                }
                return settle();
            }
        }
        throw new IllegalStateException("the app did not send " + outside);
    }

    /** The request code the app started this intent with (startActivityForResult), or -1. */
    private int requestCodeOf(Intent intent) {
        if (activities.isEmpty()) {
            return -1;
        }
        ShadowActivity shadow = Shadows.shadowOf(activities.get(0).get());
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (started.intent == intent) {
                return started.requestCode;
            }
        }
        return -1;
    }

    /** Gives the result of each finished activity that was started for one to its caller, as Android does. */
    private boolean deliverResults() {
        boolean any = false;
        for (Iterator<ResultRequest> it = resultRequests.iterator(); it.hasNext(); ) {
            ResultRequest request = it.next();
            Activity started = request.started;
            if (started.isFinishing() || started.isDestroyed()) {
                it.remove();
                if (!request.caller.isDestroyed()) {
                    ShadowActivity shadow = Shadows.shadowOf(started);
                    Shadows.shadowOf(request.caller).receiveResult(request.intent, shadow.getResultCode(),
                            shadow.getResultIntent());
                    any = true;
                }
            }
        }
        return any;
    }

    private static class ResultRequest {
        final Activity caller;
        final Intent intent;
        final Activity started;

        ResultRequest(Activity caller, Intent intent, Activity started) {
            this.caller = caller;
            this.intent = intent;
            this.started = started;
        }
    }

    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service running : services) {
                if (running.getClass() == type) {
                    running.onStartCommand(intent, 0, services.size() + 1);
                    return;
                }
            }
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get();
            services.add(service);
            if (out != null) {
                out.println("-- service started: " + type.getSimpleName());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity that is not finishing, or null. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Every activity started so far, oldest first. */
    public List<Activity> started() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : activities) {
            list.add(controller.get());
        }
        return list;
    }

    public List<Service> services() {
        return services;
    }

    /** Clicks the view with that id on the current screen and follows the app. */
    public Activity click(int id) {
        View view = current().findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + id + " on " + current().getClass().getSimpleName());
        }
        view.performClick();
        return settle();
    }

    /** Types text into the EditText with that id on the current screen. */
    public void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    /** Finishes the current screen as the back key would and follows the app. */
    public Activity back() {
        current().onBackPressed();
        return settle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Prints the activity, its title and the texts and buttons it shows. */
    public void print(Activity activity) {
        if (out == null) {
            return;
        }
        out.println("== screen: " + activity.getClass().getName()
                + (activity.getTitle() != null ? "  title: " + activity.getTitle() : ""));
        View root = activity.getWindow().getDecorView();
        List<String> lines = new ArrayList<>();
        describe(root, lines);
        for (String line : lines) {
            out.println("   " + line);
        }
    }

    /** The texts and buttons that a view tree shows, one line each. */
    public static List<String> texts(View root) {
        List<String> lines = new ArrayList<>();
        describe(root, lines);
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "toggle"
                    : view instanceof Button ? "button" : view.isClickable() ? "link" : "text";
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                lines.add("[" + kind + "] " + text);
            } else if (view instanceof EditText && hint != null) {
                lines.add("[field] (" + hint + ")");
            }
        } else if (view instanceof ImageButton || (!(view instanceof ViewGroup) && view.isClickable()
                && view.getContentDescription() != null)) {
            lines.add("[button] " + (view.getContentDescription() != null ? view.getContentDescription() : "(image)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines);
            }
        }
    }
}
