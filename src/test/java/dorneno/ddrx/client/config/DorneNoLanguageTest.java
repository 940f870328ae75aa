/*
 * Checks that fromCode maps de_de to GERMAN and an unknown or null code to ENGLISH, and that next
 * and previous wrap around the ENGLISH and GERMAN cycle in both directions.
 */
package dorneno.ddrx.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DorneNoLanguageTest {
    @Test
    void codesMapToLanguagesAndTheCycleWraps() {
        assertEquals(DorneNoLanguage.GERMAN, DorneNoLanguage.fromCode("de_de"));
        assertEquals(DorneNoLanguage.ENGLISH, DorneNoLanguage.fromCode("fr_fr"));
        assertEquals(DorneNoLanguage.ENGLISH, DorneNoLanguage.fromCode(null));
        assertEquals(DorneNoLanguage.GERMAN, DorneNoLanguage.ENGLISH.next());
        assertEquals(DorneNoLanguage.ENGLISH, DorneNoLanguage.GERMAN.next());
        assertEquals(DorneNoLanguage.GERMAN, DorneNoLanguage.ENGLISH.previous());
    }
}
