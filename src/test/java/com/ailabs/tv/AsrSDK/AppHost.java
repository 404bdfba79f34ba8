package com.ailabs.tv.AsrSDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.alibaba.ailabs.genisdk.config.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, which creates the Application from the
 * manifest but only records the services it starts: this creates each started service once (as
 * Android does, one instance per component) and shares it with Robolectric's real bound services
 * (robolectric.bindRealServices), so a bind gets the same instance's binder; it starts the
 * activities the app asks for as the package manager resolves them; it keeps the main looper and
 * clock running while the app's own threads work in real time; its media (ten seconds of sound for
 * any source) plays, and its speech engine finishes the init of the app's TextToSpeech.
 */
public final class AppHost {
    private static final Map<ComponentName, Service> SERVICES = new LinkedHashMap<>();
    private static final List<ActivityController<? extends Activity>> ACTIVITIES = new ArrayList<>();
    private static Application owner;
    private static TextToSpeech speechEngine;

    private AppHost() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            SERVICES.clear();
            ACTIVITIES.clear();
            owner = app;
            // ten seconds of sound for any source but an empty one, which Android's player cannot open
            ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(""))
                    ? null : new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        return app;
    }

    /** An Android system property, as the app's settings read them. */
    public static void setProperty(String key, String value) {
        ShadowSystemProperties.override(key, value);
    }

    /**
     * Writes files/prodconf.json (the bundled one, pointed at the gateway on host:port without TLS)
     * and loads it as the app's start does.
     */
    public static void pointGatewayAt(String host, int port) throws Exception {
        com.alibaba.fastjson.JSONObject conf = com.alibaba.fastjson.JSON.parseObject(
                new String(readAll(app().getAssets().open("prodconf.json")), "UTF-8"));
        com.alibaba.fastjson.JSONObject cloud = conf.getJSONObject("ai_cloud");
        cloud.put("server", host);
        cloud.put("port", port);
        cloud.put("use_ssl", false);
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), "prodconf.json"))) {
            out.write(conf.toJSONString().getBytes("UTF-8"));
        }
        Config.getInstance().init("prodconf.json");
    }

    /** Creates and starts the services the app asked for, until none is pending. */
    public static void startServices() {
        Intent intent;
        idle(0); // a queued bind creates its service first, so both share that instance
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName cn = resolve(intent);
            if (cn == null) {
                System.out.println("AppHost: no service for " + intent);
                continue;
            }
            Service service = service(cn);
            if (service == null) {
                try {
                    Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
                    service = Robolectric.buildService(cls, intent).create().get();
                    SERVICES.put(cn, service);
                    shareWithBinds(cn, service);
                } catch (Throwable e) {
                    System.out.println("AppHost: cannot create " + cn.getClassName() + ": " + e);
                    continue;
                }
            }
            service.onStartCommand(intent, 0, SERVICES.size());
            idle(0);
        }
    }

    /** Starts the activities the app asked for, each as the package manager resolves its intent. */
    public static void startActivities() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("AppHost: no activity for " + intent);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                ACTIVITIES.add(Robolectric.buildActivity(cls, intent).setup());
                System.out.println("AppHost: started " + info.activityInfo.name);
            } catch (Throwable e) {
                System.out.println("AppHost: cannot start " + info.activityInfo.name + ": " + e);
            }
        }
    }

    /** The latest started activity of a class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> activity(Class<T> cls) {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            if (ACTIVITIES.get(i).get().getClass() == cls) {
                return (ActivityController<T>) ACTIVITIES.get(i);
            }
        }
        return null;
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        return cls.cast(service(new ComponentName(app(), cls)));
    }

    /** Runs the main looper and its clock for the given time, starting requested components. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idle(50);
            startServices();
            startActivities();
            initSpeechEngine();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, at most the given time. */
    public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    /** The host's speech engine finishes the init of the app's TextToSpeech. */
    private static void initSpeechEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && tts != speechEngine) {
            speechEngine = tts;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ComponentName resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static Service service(ComponentName cn) {
        Service s = SERVICES.get(cn);
        if (s == null) {
            Object record = boundRecords().get(cn);
            if (record != null) {
                s = (Service) field(record, "service");
            }
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> boundRecords() {
        ShadowInstrumentation si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        return (Map<ComponentName, Object>) field(field(si, "realBoundServices"), "records");
    }

    private static void shareWithBinds(ComponentName cn, Service service) throws Exception {
        Constructor<?> c = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord")
                .getDeclaredConstructor(ComponentName.class);
        c.setAccessible(true);
        Object record = c.newInstance(cn);
        Field f = record.getClass().getDeclaredField("service");
        f.setAccessible(true);
        f.set(record, service);
        boundRecords().put(cn, record);
    }

    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
