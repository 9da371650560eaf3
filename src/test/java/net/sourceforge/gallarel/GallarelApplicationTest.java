package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ComponentInfo;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.net.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class GallarelApplicationTest {
    private static final Pattern OWN = Pattern.compile(
            "(com\\.draralio|com\\.galvetor|net\\.sourceforge|me\\.nereo|com\\.alibaba\\.security|cn\\.rongcloud|io\\.rong|com\\.mob|com\\.cmic|src\\.com)\\.");

    @Test
    public void startInitialisesTheSdkAndDeclaresEveryComponent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GallarelApplication);
        assertTrue(YLInit.hasInit);
        assertEquals(app.getString(R.string.yl_access_key), FSDevice.Client.getAccessKey());
        assertEquals(app.getString(R.string.yl_server_domain), Urls.INIT_URL);

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        Set<String> declared = new HashSet<>();
        for (ComponentInfo[] group : new ComponentInfo[][]{info.activities, info.services, info.receivers}) {
            if (group != null) for (ComponentInfo c : group) declared.add(c.name);
        }
        // every concrete, public activity and service class of the app's own packages, base classes aside
        List<Class<?>> components = new ArrayList<>();
        String self = "net/sourceforge/gallarel/GallarelApplication.class";
        Path classes = Paths.get(getClass().getClassLoader().getResource(self).toURI());
        for (int i = 0; i < 4; i++) classes = classes.getParent();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(p).toString().replace(File.separatorChar, '.');
                if (!name.endsWith(".class") || name.contains("$") || !OWN.matcher(name).lookingAt()) continue;
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, getClass().getClassLoader());
                if ((Activity.class.isAssignableFrom(c) || Service.class.isAssignableFrom(c))
                        && Modifier.isPublic(c.getModifiers()) && !Modifier.isAbstract(c.getModifiers())) {
                    components.add(c);
                }
            }
        }
        List<String> missing = new ArrayList<>();
        for (Class<?> c : components) {
            boolean base = false;
            for (Class<?> other : components) base |= other != c && c.isAssignableFrom(other);
            if (!base && !declared.contains(c.getName())) missing.add(c.getName());
        }
        assertEquals("components not in the manifest", new ArrayList<String>(), missing);
    }
}
