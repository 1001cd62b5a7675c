/*
 * Starts an RMI listener from rmi-listener.conf and pushes responses to it through the RMI
 * registry, checking that only pushes carrying the current username and password reach the queue.
 * The listener keeps working across two reloads through RmiLoader.loadConfig: one that changes the
 * password and one that moves the url.
 */
package transport.rmi;

import static org.junit.Assert.*;

import java.io.File;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.junit.Test;

import transport.message.Response;
import utils.BlockQueue;
import vasp.Config;
import vasp.TestConfig;
import vasp.TestGateway;

public class RmiListenerTest {

    /** Pushes a response, waiting for the listener, which binds on its own thread */
    public static void push(String url, String username, String password, String text) throws Exception {
        // Lookup or call failures are retried every 100 ms, and the error is thrown on the 52nd
        // failure (tries 51), about five seconds in. A push refused for its credentials returns
        // normally, so it does not end the loop.
        for (int tries = 0;; tries++) {
            try {
                RMITransport remote = (RMITransport) Naming.lookup(url);
                remote.process(username, password, TestConfig.request("8490001", "6x88", "q").createResponse(text));
                return;
            } catch (RemoteException | NotBoundException e) {
                if (tries > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static String content(Object response) {
        // Every response delivered through RMI is expected to carry "rmi" as its gateway. Its
        // content is bytes, decoded here with the platform charset.
        assertEquals("rmi", ((Response) response).getGateway());
        return new String((byte[]) ((Response) response).getContent());
    }

    @Test
    public void pushesArriveAlsoAfterAReloadWithNewCredentialsOrANewUrl() throws Exception {
        String url = "rmi://localhost:" + TestGateway.freePort() + "/vasp";
        Config config = TestConfig.create("rmi-listener.conf", "url=" + url + "\nusername=app\npassword=secret\n");
        BlockQueue rx = new BlockQueue();
        RmiListener rmi = RmiLoader.loadConfig(config, null, rx);
        rmi.start();
        // The refused push causes no exception, and because the next dequeue yields "first", the
        // refused push was not queued ahead of it.
        push(url, "app", "wrong", "refused");
        push(url, "app", "secret", "first");
        assertEquals("first", content(rx.dequeue()));

        TestConfig.write(new File(config.configDir, "rmi-listener.conf"), "url=" + url + "\nusername=app\npassword=changed\n");
        // With the url unchanged, a reload hands back the same listener object, which now accepts
        // only the new password.
        assertSame(rmi, RmiLoader.loadConfig(config, rmi, rx));
        push(url, "app", "secret", "old credentials");
        push(url, "app", "changed", "second");
        assertEquals("second", content(rx.dequeue()));

        String moved = "rmi://localhost:" + TestGateway.freePort() + "/vasp";
        TestConfig.write(new File(config.configDir, "rmi-listener.conf"), "url=" + moved + "\nusername=app\npassword=changed\n");
        // Here the url moves, and the push to the new url still arrives on the same queue.
        RmiLoader.loadConfig(config, rmi, rx);
        push(moved, "app", "changed", "third");
        assertEquals("third", content(rx.dequeue()));
        rmi.stop();
    }
}
