// Stand-in for PDFView of AndroidPdfViewer (com.github.barteksc), which no registry serves and which renders through
// native pdfium. Plain: it opens the file with iText's PdfReader (with the password given; a wrong one shows the
// error) and shows the file name with the current page number and page count. Where page swiping is on, a tap turns
// to the next page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PDFView extends TextView {
    private File file;
    private int page;
    private int pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Starts configuring the view for a file; h() loads it. */
    public Configurator B(File file) {
        return new Configurator(file);
    }

    private void show(int index) {
        page = index;
        setText(file.getName() + "\n" + (page + 1) + " / " + pages);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private int spacing;
        private String password;
        private boolean swipe;

        Configurator(File file) {
            this.file = file;
        }

        /** The page shown first (from 0). */
        public Configurator f(int page) {
            defaultPage = page;
            return this;
        }

        /** Space around the page, in dp. */
        public Configurator j(int dp) {
            spacing = dp;
            return this;
        }

        /** The document's password. */
        public Configurator i(String pwd) {
            password = pwd;
            return this;
        }

        /** Whether the pages can be turned. */
        public Configurator g(boolean enable) {
            swipe = enable;
            return this;
        }

        /** Loads the document into the view. */
        public void h() {
            PDFView view = PDFView.this;
            int pad = (int) (spacing * getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.file = file;
            view.setOnClickListener(null);
            try {
                PdfReader reader = new PdfReader(file.getPath(), password == null ? null : password.getBytes(StandardCharsets.UTF_8));
                pages = reader.getNumberOfPages();
                reader.close();
            } catch (IOException e) {
                pages = 0;
                view.setText(file.getName() + "\n" + e.getMessage());
                return;
            }
            show(Math.max(0, Math.min(defaultPage, pages - 1)));
            if (swipe && pages > 1) view.setOnClickListener(v -> show((page + 1) % pages));
        }
    }
}
