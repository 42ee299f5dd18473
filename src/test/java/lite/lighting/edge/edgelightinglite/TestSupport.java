package lite.lighting.edge.edgelightinglite;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.KeyPath;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: installed apps and waiting for background work. */
final class TestSupport {
    private TestSupport() {
    }

    /** Installs a package with a launcher activity, as the apps screen lists it. */
    static void installLaunchableApp(String packageName, String label) {
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager shadow = Shadows.shadowOf(manager);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadow.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadow.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadow.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Runs the main looper a frame at a time until the condition holds: Lottie and AsyncTask work
     * on other threads. A pending layout pass holds back the looper's other messages until its
     * frame runs, and with Robolectric's frames paused that takes the clock moving on.
     */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean())
                return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The value that the view's loaded animation now gives at this KeyPath: the content's
     * animation field (colorAnimation or widthAnimation), where value callbacks land.
     */
    static Object lottieValue(LottieAnimationView view, KeyPath keyPath, String field) {
        List<KeyPath> resolved = view.resolveKeyPath(keyPath);
        assertTrue("no content at " + keyPath, !resolved.isEmpty());
        Object content = resolved.get(0).getResolvedElement();
        for (Class<?> type = content.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field animation = type.getDeclaredField(field);
                animation.setAccessible(true);
                return ((BaseKeyframeAnimation<?, ?>) animation.get(content)).getValue();
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(field + " not found");
    }
}
