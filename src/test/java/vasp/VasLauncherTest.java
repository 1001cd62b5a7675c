/*
 * Runs the whole VasLauncher on a copy of conf/ in which the ports, the RMI url, the class path
 * and the database are swapped in, with TestListener as the application. Each test calls
 * configure, then start, which launches the launcher and binds one gateway. It then drives the
 * system through TestGateway, RMI pushes and the console, and @After shuts the launcher down. The
 * scenarios are: answering and logging, blacklist and spam rules, reload, routing an RMI push by
 * service, forwarding between links, and delivering submit reports to the listener.
 */
package vasp;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import transport.message.Request;
import transport.message.Response;
import transport.rmi.RmiListenerTest;
import transport.tcp.message.ServiceForward;
import transport.tcp.message.ServiceResponse;
import transport.tcp.message.SubmitResponse;
import utils.BlockQueue;
import vasp.listener.DefaultServiceListener;
import vasp.utils.DatabaseLoader;
import vasp.utils.VaspUtils;

public class VasLauncherTest {

    /** The application: answers as the README's example does, and keeps the reports it gets */
    public static class TestListener extends DefaultServiceListener {
        /**
         * SubmitResponse messages land in this queue, so a test can block on dequeue until a
         * report reaches the application.
         */
        final BlockQueue reports = new BlockQueue();

        public Response server(Request request) {
            return request.createResponse(VaspUtils.replace(VaspUtils.getResourceString("answer"), new String[] {request.getContent()}));
        }

        public void server(SubmitResponse response) {
            reports.enqueue(response);
        }
    }

    /**
     * Each configure uses a new database name. Because DB_CLOSE_DELAY=-1 keeps a named H2 memory
     * database alive, tests would otherwise share rows.
     */
    private static int databases;
    private Config config;
    private int port;
    private String rmiUrl;
    private VasLauncher launcher;
    private final TestListener listener = new TestListener();

    /** A copy of conf/ on free ports and a new in-memory database, loaded before the launcher */
    private void configure() throws Exception {
        config = TestConfig.create();
        for (File file : new File("conf").listFiles()) {
            Files.copy(file.toPath(), new File(config.configDir, file.getName()).toPath());
        }
        port = TestGateway.freePort();
        rmiUrl = "rmi://localhost:" + TestGateway.freePort() + "/vasp";
        // Each change first asserts that the shipped text is present, so a changed default in
        // conf/ fails here instead of leaving the launcher on the shipped port, url or database.
        change("tcp-listener.conf", "port=8066", "port=" + port);
        change("rmi-listener.conf", "rmi://localhost:1099/vasp", rmiUrl);
        change("module.conf", "target/vasp.jar", "target/classes");
        change("database.conf", "./data/vasp;AUTO_SERVER=TRUE", "mem:launcher" + (++databases) + ";DB_CLOSE_DELAY=-1");
        // A second service, 7x99, with the same credentials lets the RMI test bind one link to
        // each service.
        change("authen.conf", "6x88=gateway:secret", "6x88=gateway:secret\n7x99=gateway:secret");
        new DatabaseLoader().loadConfig(config);
    }

    private void change(String name, String from, String to) throws Exception {
        File file = new File(config.configDir, name);
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(name + " holds " + from, text.contains(from));
        TestConfig.write(file, text.replace(from, to));
    }

    private TestGateway start(String serviceId) throws Exception {
        launcher = new VasLauncher(config, listener);
        launcher.start();
        TestGateway gateway = new TestGateway(port);
        // The test expects 0 as the success code from bind.
        assertEquals(0, gateway.bind(serviceId, "gateway", "secret"));
        return gateway;
    }

    private static String ask(TestGateway gateway, String sender, String content) throws Exception {
        gateway.send(TestConfig.request(sender, "6x88", content));
        return new String(((ServiceResponse) gateway.read()).getContent());
    }

    private String console(String lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The console reads commands line by line from the reader and prints its answers, which
        // are returned here as one string.
        launcher.console(new BufferedReader(new StringReader(lines)), new PrintStream(out, true));
        return out.toString();
    }

    @After
    public void stop() {
        if (launcher != null) {
            launcher.shutdown();
        }
    }

    @Test(timeout = 20000)
    public void aRequestIsAnsweredOnItsLinkAndLogged() throws Exception {
        configure();
        TestGateway gateway = start("6x88");
        assertEquals("You sent: hello", ask(gateway, "8490001", "hello"));
        String log = new String(Files.readAllBytes(new File(config.logDir, "message.log").toPath()));
        assertTrue(log, log.contains("ServiceRequest 8490001->8088") && log.contains("ServiceResponse 8088->8490001"));
    }

    @Test(timeout = 20000)
    public void blacklistedAndSpammingSendersAreStopped() throws Exception {
        configure();
        // 8490002 is blacklisted for 6x88. The spam rule covers the senders matching "8470*" with
        // 1 allowed request and the reply text "Slow down".
        TestConfig.sql("insert into subcriber (msisdn, service, type) values (?, ?, ?)", "8490002", "6x88", 1);
        TestConfig.sql("insert into spamrules (module, \"RANGE\", \"TIME\", requests, type, response) values (?, ?, ?, ?, ?, ?)",
                "vasp", "8470*", 60, 1, 0, "Slow down");
        TestGateway gateway = start("6x88");
        // The blocked request gets no reply. The next read returns the answer to "first", which
        // shows nothing was sent for it.
        gateway.send(TestConfig.request("8490002", "6x88", "blocked"));
        assertEquals("You sent: first", ask(gateway, "8470001", "first"));
        // With one request allowed, the second gets the rule's reply text and the third (below)
        // gets nothing at all. A sender outside the range is still answered.
        assertEquals("Slow down", ask(gateway, "8470001", "second"));
        gateway.send(TestConfig.request("8470001", "6x88", "dropped"));
        assertEquals("You sent: other", ask(gateway, "8490003", "other"));
    }

    @Test(timeout = 20000)
    public void changesTakeEffectAfterReload() throws Exception {
        configure();
        TestGateway gateway = start("6x88");
        // These changes to the database, resources and RMI password are made while the launcher
        // runs. The answer to "before" shows none of them applies until the console reload.
        TestConfig.sql("insert into subcriber (msisdn, service, type) values (?, ?, ?)", "8490004", "ALL", 1);
        TestConfig.write(new File(config.configDir, "resources.conf"), "answer=Got %content%\n");
        change("rmi-listener.conf", "password=secret", "password=changed");
        assertEquals("You sent: before", ask(gateway, "8490004", "before"));

        assertEquals("reloaded\n", console("reload\n"));
        gateway.send(TestConfig.request("8490004", "6x88", "blocked"));
        assertEquals("Got after", ask(gateway, "8490001", "after"));
        // After the reload the old RMI password is refused and the new one is accepted, and the
        // push goes out on the bound gateway's link.
        RmiListenerTest.push(rmiUrl, "app", "secret", "old password");
        RmiListenerTest.push(rmiUrl, "app", "changed", "pushed");
        assertEquals("pushed", new String(((ServiceResponse) gateway.read()).getContent()));
    }

    @Test(timeout = 20000)
    public void anRmiPushReachesTheLinkBoundForItsService() throws Exception {
        configure();
        // The launcher's first link binds 7x99 and a second binds 6x88. The push builds its
        // response from a request for 6x88, so it must reach only the second link.
        TestGateway other = start("7x99");
        TestGateway gateway = new TestGateway(port);
        gateway.bind("6x88", "gateway", "secret");
        RmiListenerTest.push(rmiUrl, "app", "wrong", "refused");
        RmiListenerTest.push(rmiUrl, "app", "secret", "pushed");
        assertEquals("pushed", new String(((ServiceResponse) gateway.read()).getContent()));

        // A ServiceForward sent on the 7x99 link and naming 6x88 is expected to come out on the
        // 6x88 link.
        other.send(new ServiceForward("sp", "gw", "7x99", "6x88", "8490001", "8088", "forwarded"));
        assertEquals("forwarded", ((ServiceForward) gateway.read()).getContent());
        gateway.send(new SubmitResponse("sp", "gw", "1", "s1", "6x88", "8088", "8490001", 0));
        assertEquals("1", ((SubmitResponse) listener.reports.dequeue()).getMsgId());
    }

    @Test(timeout = 20000)
    public void theConsoleSkipsBlankLinesAndPassesCommandsToTheTransports() throws Exception {
        configure();
        start("6x88");
        // Five input lines give four output lines. The first "show vasps" prints a header and one
        // row, "stop vasp" prints one line, the second "show vasps" prints only a header, and the
        // blank and space-only lines print nothing.
        String[] answers = console("show vasps\n \n\nstop vasp 6x88\nshow vasps\n").split("\n");
        assertTrue(answers[1].matches(" +tcp1 +6x88 +tcp +"));
        assertEquals("6x88 stopped", answers[2]);
        assertEquals(4, answers.length);
    }
}
