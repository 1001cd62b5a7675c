/*
 * Checks how ServiceFilterImpl builds its filter list from the [filter] sections of module.conf.
 * One test compiles a Deny filter into a jar that is not on the class path, then lists a section
 * whose jar path cannot exist ahead of it, and expects only the valid one to be loaded and used.
 * The other test reloads with BlackList in several ways: new rows are seen, a class listed twice
 * is loaded once, a [msglog] section is not counted, and an empty module.conf leaves no filter
 * blocking.
 */
package vasp.filter;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

import vasp.Config;
import vasp.TestConfig;

public class ServiceFilterImplTest {

    /** A jar, not on the class path, holding plugin.Deny: it refuses every sender but 8088 */
    private static File pluginJar(File dir) throws Exception {
        File source = new File(dir, "plugin/Deny.java");
        source.getParentFile().mkdirs();
        TestConfig.write(source, "package plugin;\n"
                + "public class Deny implements vasp.filter.ServiceFilter {\n"
                + "  public void instance(vasp.Config config) {}\n"
                + "  public String filter(transport.message.ServiceMessage m) { return \"8088\".equals(m.getSender()) ? OK : \"denied \" + m.getSender(); }\n"
                + "  public void reload() {}\n"
                + "  public void destroy() {}\n"
                + "}\n");
        // Compiling needs a JDK, because getSystemJavaCompiler gives null on a plain runtime.
        // target/classes is on the class path so ServiceFilter, Config and ServiceMessage resolve,
        // and 0 means success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes", source.getPath()));
        File jar = new File(dir, "deny.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("plugin/Deny.class"));
            out.write(Files.readAllBytes(new File(dir, "plugin/Deny.class").toPath()));
        }
        return jar;
    }

    @Test
    public void aFilterIsLoadedFromAJarAndAWrongJarIsSkipped() throws Exception {
        Config config = TestConfig.create();
        File jar = pluginJar(new File(config.configDir));
        try {
            // This proves plugin.Deny can only come from the jar, so the denial below shows the
            // jarfile was used to load it.
            Class.forName("plugin.Deny");
            fail("the plugin is already on the class path");
        } catch (ClassNotFoundException expected) {
        }
        // The first section's jarfile is a path under the jar file itself and names a different
        // class. The second section is the real jar.
        TestConfig.write(new File(config.configDir, "module.conf"), "[filter]\njarfile=" + jar.getPath() + "/missing.jar\n"
                + "classname=plugin.Other\n\n[filter]\njarfile=" + jar.getPath() + "\nclassname=plugin.Deny\n");

        ServiceFilterImpl filter = new ServiceFilterImpl(config);

        // The bad section is dropped instead of failing the constructor, which leaves one module.
        assertEquals(1, filter.modules.length);
        assertEquals("denied 8490001", filter.filter(TestConfig.request("8490001", "game", "hi")));
        assertEquals(ServiceFilter.OK, filter.filter(TestConfig.request("8088", "game", "hi")));
    }

    @Test
    public void filtersStillWorkAfterAReloadAndSeeNewRows() throws Exception {
        // spam.conf is empty, yet a row put into subcriber blocks after the reload, so BlackList
        // reads that table without being told to.
        Config config = TestConfig.create("module.conf", "[filter]\njarfile=target/classes\nclassname=filter.BlackList\n", "spam.conf", "");
        TestConfig.database(config);
        ServiceFilterImpl filter = new ServiceFilterImpl(config);
        assertEquals(ServiceFilter.OK, filter.filter(TestConfig.request("8490001", "game", "hi")));

        TestConfig.sql("insert into subcriber (msisdn, service, type) values (?, ?, ?)", "8490001", "game", 1);
        filter.reload();
        assertNull(filter.filter(TestConfig.request("8490001", "game", "hi")));

        // a class listed twice is loaded once, and a filter added at reload gets the config
        String blackList = "[filter]\njarfile=target/classes\nclassname=filter.BlackList\n";
        TestConfig.write(new File(config.configDir, "module.conf"), blackList + blackList
                + "[msglog]\njarfile=target/classes\nclassname=messagelogger.FileLogger\n"
                + "[filter]\njarfile=target/classes\nclassname=filter.AntiSpam\n");
        filter.reload();
        // Two modules result: BlackList once and AntiSpam. The [msglog] section does not add to
        // the filters.
        assertEquals(2, filter.modules.length);
        assertEquals(ServiceFilter.OK, filter.filter(TestConfig.request("8490002", "game", "hi")));

        TestConfig.write(new File(config.configDir, "module.conf"), "");
        // With no sections left, reload leaves no filters, and 8490001, blocked earlier, now
        // passes.
        filter.reload();
        assertEquals(ServiceFilter.OK, filter.filter(TestConfig.request("8490001", "game", "hi")));
    }
}
