/*
 * Scroll handle for a PDFView, with layout setup and teardown, visibility, scroll and page
 * updates.
 */
package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

public interface PdfScrollHandle {

    void hide();

    void refreshLayout();

    boolean isShown();

    void destroyLayout();

    void setPageNum(int pageNum);

    void setScroll(float position);

    void setupLayout(PDFView pdfView);

    void show();
}
