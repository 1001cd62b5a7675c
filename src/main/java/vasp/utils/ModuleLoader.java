package vasp.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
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
        try {
            // Starts with every current module; each one found again is taken out, so only the
            // dropped ones remain.
            Vector<LoadableModule> removed = new Vector<LoadableModule>();
                if(modules != null) {
                    for(T type : modules) {
                        removed.add((LoadableModule) type);
                    }
                }
             FileReader f = new FileReader(config);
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
                    r.close();
                    f.close();
                    // modules no longer listed in the config are destroyed
                    for (LoadableModule mdl : removed) {
                        mdl.destroy();
                    }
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
                    // A class name already loaded in this pass is skipped.
                    if(findModule(className,loaded) != null) {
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
            // dropped ones are not destroyed.
            logger.error(ex.getMessage(), ex);
        }
        // With nothing loaded, the input array is returned as is, so callers keep their previous
        // modules.
        if(loaded.size() == 0) return modules;
        LoadableModule[] dats = loaded.toArray(new LoadableModule[loaded.size()]);
        // Copies into the caller's array type, so the result really is, for example,
        // FilterModule[].
        return (T[]) Arrays.copyOf(dats, loaded.size(), modules.getClass());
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
