/*
 * Creates implementations of five interfaces by reflection from class names, so that callers
 * depend only on the interfaces. Each loader method stands alone and keeps no state: it looks up a
 * class, gets an instance through either a static getInstance method or a public constructor,
 * casts the instance and returns it. Any Exception is logged and turned into a null return, so
 * callers must check for null.
 */
package app.loader;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import app.sdk.api.AudioEncoder;
import app.sdk.api.CloudMirror;
import app.sdk.api.CoreController;
import app.sdk.api.MirrorService;
import zenleren.api.ZenlerenServiceApi;

public class ModuleLoader {

    public static CoreController loadModule() {
        // If the class is absent, Class.forName throws ClassNotFoundException, which the catch
        // turns into a null result.
        try {
            // 使用反射获取 d.k.d.a.v.b 类
            Class<?> coreClass = Class.forName("d.k.d.a.v.b");

            // 获取 getInstance 方法并调用
            Method getInstanceMethod = coreClass.getDeclaredMethod("getInstance");
            // The empty array serves as invoke's receiver, which a static method ignores, and no
            // arguments are passed, so getInstance must be static and take no parameters. A result
            // that is not a CoreController fails the cast and also yields null.
            return (CoreController) getInstanceMethod.invoke(new Object[0]);

        } catch (Exception e) {
            // Only Exception subclasses are caught; an Error raised while loading or initialising
            // the class passes through.
            Logger.error("ModuleLoader", e);
            return null;
        }
    }

    public static ZenlerenServiceApi loadServiceManager(Context context) {
        // For example, a start of 1000 ms and an end of 1012 ms logs time:12, a span that covers
        // the class lookup and the constructor.
        long startTime = System.currentTimeMillis();
        try {
            // 使用反射加载类
            Class<?> aClass = Class.forName("d.k.d.a.e.f.b");

            // 获取构造函数并创建实例
            // getConstructor finds only public constructors, and one taking exactly a Context is
            // required.
            Constructor<?> constructor = aClass.getConstructor(Context.class);
            ZenlerenServiceApi zenlerenServiceApi = (ZenlerenServiceApi) constructor.newInstance(context);

            // 记录加载时间和日志
            Logger.info("ModuleLoader", "loadZenlerenServiceManager time:" + (System.currentTimeMillis() - startTime));
            Logger.info("ModuleLoader", "com.hpplay.sdk.source.browse.impl.ZenlerenServiceManagerImpl initializ success");

            return zenlerenServiceApi;
        } catch (Exception e) {
            Logger.error("ModuleLoader", e);
            return null;
        }
    }

    public static CloudMirror loadCloudMirror() {
        // This loader logs no timing; getInstance is invoked as in loadModule, so it must also be
        // static and parameterless.
        try {
            // 使用反射加载类
            Class<?> aClass = Class.forName("com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl");

            // 获取静态方法 getInstance
            Method getInstanceMethod = aClass.getDeclaredMethod("getInstance");

            // 调用静态方法并返回实例
            CloudMirror cloudMirror = (CloudMirror) getInstanceMethod.invoke(new Object[0]);

            // 记录日志
            Logger.info("ModuleLoader", "com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl initializ success");

            return cloudMirror;
        } catch (Exception e) {
            Logger.error("ModuleLoader", e);
            return null;
        }
    }

    public static AudioEncoder loadAudioEncoder() {
        long startTime = System.currentTimeMillis();
        // getConstructor() with no types needs a public no-argument constructor; without one it
        // throws NoSuchMethodException and the method returns null.
        try {
            // 使用反射加载类
            Class<?> aClass = Class.forName("com.hpplay.sdk.source.mirror.AudioEncoder");

            // 获取构造函数
            Constructor<?> constructor = aClass.getConstructor();

            // 创建实例
            AudioEncoder audioEncoder = (AudioEncoder) constructor.newInstance();

            // 记录加载时间和日志
            Logger.info("ModuleLoader", " AUDIO_ENCODER:" + (System.currentTimeMillis() - startTime));
            Logger.info("ModuleLoader", "com.hpplay.sdk.source.mirror.AudioEncoder initializ success");

            return audioEncoder;
        } catch (Exception e) {
            Logger.error("ModuleLoader", e);
            return null;
        }
    }

    public static MirrorService loadMirrorManager(Context context) {
        long startTime = System.currentTimeMillis();
        try {
            // 使用反射加载类
            Class<?> aClass = Class.forName("com.hpplay.sdk.source.mirror.MirrorManagerImpl");

            // 获取构造函数
            Constructor<?> constructor = aClass.getConstructor(Context.class);

            // 创建实例
            MirrorService mirrorService = (MirrorService) constructor.newInstance(context);

            // 记录加载时间和日志
            Logger.info("ModuleLoader", "loadZenlerenMirrorManager time:" + (System.currentTimeMillis() - startTime));
            Logger.info("ModuleLoader", "com.hpplay.sdk.source.mirror.MirrorManagerImpl initializ success");

            return mirrorService;
        } catch (Exception e) {
            Logger.error("ModuleLoader", e);
            return null;
        }
    }

}
