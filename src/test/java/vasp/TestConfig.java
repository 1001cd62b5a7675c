package vasp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import transport.tcp.message.ServiceRequest;
import utils.DataStore;
import vasp.utils.DatabaseLoader;

/**
 * Config dirs, an H2 database with the shipped schema, and requests for the tests
 */
public class TestConfig {

    private static int databases;

    /** A config dir in a new temp dir holding the given name, content pairs */
    public static Config create(String... files) throws IOException {
        File dir = Files.createTempDirectory("vasp").toFile();
        for (int i = 0; i < files.length; i += 2) {
            write(new File(dir, files[i]), files[i + 1]);
        }
        return new Config(dir.getPath(), dir.getPath());
    }

    public static void write(File file, String content) throws IOException {
        Files.write(file.toPath(), content.getBytes());
    }

    /** A new in-memory database made by conf/schema.sql, loaded through database.conf */
    public static void database(Config config) throws IOException {
        write(new File(config.configDir, "database.conf"), "driver=org.h2.Driver\n"
                + "connection=jdbc:h2:mem:db" + (++databases) + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'conf/schema.sql'\n"
                + "username=sa\npassword=\nsqlcheck=select 1\n");
        new DatabaseLoader().loadConfig(config);
    }

    public static void sql(String sql, Object... params) throws Exception {
        try (Connection conn = DataStore.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            stmt.execute();
        }
    }

    public static ServiceRequest request(String sender, String service, String content) {
        return new ServiceRequest("sp", "gw", "s1", service, sender, "8088", content, 1);
    }
}
