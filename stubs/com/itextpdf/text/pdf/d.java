// Stand-in for the obfuscated PdfReader form d of iText 5 (com.itextpdf), which the published jar does not hold.
// Hands on to the real PdfReader: opening with a wrong password throws as PdfReader does; p() is the page count.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class d {
    private final int pages;

    public d(String filename, byte[] password) throws IOException {
        PdfReader reader = new PdfReader(filename, password);
        try {
            pages = reader.getNumberOfPages();
        } finally {
            reader.close();
        }
    }

    /** The number of pages. */
    public int p() {
        return pages;
    }
}
