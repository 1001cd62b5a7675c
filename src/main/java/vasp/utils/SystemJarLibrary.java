package vasp.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Adds jars to the system class loader at run time, so that Class.forName finds their classes.
 * Needs --add-opens java.base/jdk.internal.loader=ALL-UNNAMED.
 */
public class SystemJarLibrary {

    public static void addFile(String jarFile) throws IOException {
        File file = new File(jarFile);
        if (!file.exists()) {
            throw new IOException("jar file not found: " + jarFile);
        }
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Method append = loader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
            append.setAccessible(true);
            append.invoke(loader, file.getAbsolutePath());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IOException("can not add " + jarFile + " to the class path: " + e, e);
        }
    }
}
