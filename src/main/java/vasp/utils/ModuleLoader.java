package vasp.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

import vasp.LoadableModule;

/**
 * Load module support running at runtime
 */
public class ModuleLoader extends ConfigLoader {
    

    public ModuleLoader() {
        super("ModuleLoader");
    }

    /**
     * Reads [mdlname] sections, each needing jarfile= and classname=. Listed modules that already
     * exist are reloaded and kept, new ones are created from moduleClass, and existing ones that
     * are no longer listed are destroyed.
     */
    public <T>T[] loadConfig(String config,String mdlname,T[] modules,Class moduleClass) {
        logger.info("load " + mdlname + " module from " + config);
        Vector<LoadableModule> loaded = new Vector<LoadableModule>();
        // Set once the whole file was read and the dropped modules were destroyed
        boolean complete = false;
        try (FileReader f = new FileReader(config)) {
            // Starts with every current module; each one found again is taken out, so only the
            // dropped ones remain.
            Vector<LoadableModule> removed = new Vector<LoadableModule>();
                if(modules != null) {
                    for(T type : modules) {
                        removed.add((LoadableModule) type);
                    }
                }
            BufferedReader r = new BufferedReader(f);
            boolean found = false;
            LoadableModule module = null;
            String jarFile = null;
            String className = null;
            // Example: mdlname "filter" matches the line "[filter]".
            String prefix = "[" + mdlname + "]";
            while(true) {
                String s = read(r);
                if (s == null) {
                    // Dropped modules are destroyed only after the whole file has been read.
                    // modules no longer listed in the config are destroyed
                    for (LoadableModule mdl : removed) {
                        mdl.destroy();
                    }
                    complete = true;
                    break;
                }
                if (s.startsWith("#")) {
                    continue;
                }
                if (s.equals(prefix)) {
                    found = true;
                }
                // Keys count only after the header, and found stays set until both are read and a
                // module is handled.
                if (s.startsWith("jarfile")&&found) {
                    jarFile = getValue(s, "=");
                } else if (s.startsWith("classname")&&found) {
                    className = getValue(s, "=");
                }
                if (found && (jarFile != null)&& (className != null)) {
                    // A class name already loaded in this pass is skipped, and the next section
                    // starts empty.
                    if(findModule(className,loaded) != null) {
                         found = false;
                         jarFile = null;
                         className = null;
                         continue;
                    }
                    logger.info("load class " + className + " from " + jarFile);
                    module = findModule(className,removed);
                    if(module != null) {
                        module.reload();
                        loaded.add(module);
                        removed.remove(module);
                    } else {
                       try {
                              // moduleClass needs an accessible no-argument constructor.
                              module = (LoadableModule) moduleClass.newInstance();
                              module.instance(jarFile, className);
                              loaded.add(module);
                          } catch (IOException ex) {
                              logger.error(ex.getMessage(), ex);
                          } catch (ClassNotFoundException ex) {
                              logger.error(ex.getMessage(), ex);
                          } catch (InstantiationException ex) {
                              logger.error(ex.getMessage(), ex);
                          } catch (IllegalAccessException ex) {
                              logger.error(ex.getMessage(), ex);
                          }
                    }
                    // Reset so the next section starts empty.
                    found = false;
                    jarFile = null;
                    className = null;
                }
            }
            
        } catch (FileNotFoundException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        } catch (Exception ex) {
            // Any other exception ends reading; modules loaded so far are still returned, and
            // dropped ones are not destroyed. The file is closed on every path.
            logger.error(ex.getMessage(), ex);
        }
        // With nothing loaded from a file that could not be read whole, the input array is
        // returned as is, so callers keep their previous modules.
        if(loaded.size() == 0 && !complete) return modules;
        LoadableModule[] array = loaded.toArray(new LoadableModule[loaded.size()]);
        // Copies into an array of moduleClass, so the result really is, for example,
        // FilterModule[].
        return Arrays.copyOf(array, loaded.size(), (Class<T[]>) Array.newInstance(moduleClass, 0).getClass());
    }

    /**
     * Matches by LoadableModule.equals(String), that is, by class name.
     */
    private LoadableModule findModule(String classname,Vector<LoadableModule> v) {
        if(v==null)
            return null;
        for(LoadableModule m : v) {
            if(m.equals(classname)) {
                return m;
            }
        }
        return null;
    }

}
