/*
 * Parses response XML with Simple's Persister and checks which SifraGreske values make
 * isErrorResponse() true.
 */
package hr.taltalix.fiskalizacija;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class IIIFiskalResponseTest {

    /**
     * Builds a minimal Response with only IdPoruke and the given error code.
     */
    private static IIIFiskalResponse odgovor(String sifraGreske) throws Exception {
        return new Persister().read(IIIFiskalResponse.class,
                "<Response><IdPoruke>1</IdPoruke><SifraGreske>" + sifraGreske + "</SifraGreske></Response>");
    }

    @Test
    public void errorCodesExceptI090AreErrors() throws Exception {
        assertTrue(odgovor("S001").isErrorResponse());
        // A lowercase code still counts as an error.
        assertTrue(odgovor("s006").isErrorResponse());
        assertTrue(odgovor("S005").isErrorResponse());
        // I090 and an empty code are the only values here that count as success.
        assertFalse(odgovor("I090").isErrorResponse());
        assertFalse(odgovor("").isErrorResponse());
    }
}
