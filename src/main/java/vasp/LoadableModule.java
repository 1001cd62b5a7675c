/*
 * Records the jar and class a runtime module comes from and loads that class on demand; subclasses
 * store both through instance, then call loadClass, and override reload and destroy, which are
 * empty here.
 */
package vasp;

import java.io.IOException;

import vasp.utils.SystemJarLibrary;

/**
 * Module loadable
 */
public class LoadableModule {
    protected String jarFile;
    protected String className;

    public LoadableModule() {
    }

    public LoadableModule(String jarFile, String className) {
        this.jarFile = jarFile;
        this.className = className;
    }

    /**
     * Matches by class name; this overloads rather than overrides equals, so lists still compare
     * modules by identity.
     */
    public boolean equals(String classname) {
        return this.className != null && this.className.equals(classname);
    }

    public <T>T loadClass() throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        SystemJarLibrary.addFile(jarFile);
        return (T) Class.forName(className).newInstance();
    }

    public void reload() {
    }

    public void destroy() {
    }

    public void instance(String jar, String clss) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        this.jarFile = jar;
        this.className = clss;
    }
}
