package dorneno.ddrx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import standin.StandInClient;

class StartTest {
    @Test
    void hostStartsTheModAndShowsTheTitleScreen() throws Exception {
        TestClient.noLauncher();
        PrintStream err = System.err;
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        System.setOut(new PrintStream(out, true));
        try {
            StandInClient.main(new String[0]);
        } finally {
            System.setErr(err);
            System.setOut(stdout);
        }
        assertTrue(captured.toString().contains("DorneNo started"), captured.toString());
        assertTrue(out.toString().contains("== title screen ==\nMinecraft 1.21.10"), out.toString());
    }
}
