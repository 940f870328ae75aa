package dorneno.ddrx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.StandInClient;

class StartTest {
    @Test
    void hostStartsTheMainEntrypoint() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            StandInClient.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("DorneNo started"), captured.toString());
    }
}
