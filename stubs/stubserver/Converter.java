/*
 * Stands in for the conversion engine behind the app's converter server (the E4 upload paths).
 * Conversions that a served package can do are done for real with Apache PDFBox, Apache POI and
 * javax.imageio. Those that none can do (cad/cad2pdf, cad2img, cad2dwf, cad2ver, cad/pdf2cad,
 * pdf/deletewater, doc/wps2pdf, doc/xps2pdf, and ebook/eb2pdf, eb2txt, eb2word of a .mobi)
 * give a plain stand-in result of the right file type that says so in its own content: see standIn.
 */
package stubserver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class Converter {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        // POI logs through log4j-api alone: its simple logger, not a warning that no provider is there
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /** One uploaded file with the form fields sent beside it. */
    public static final class Upload {
        public final File file; public final Map<String, List<String>> fields;
        public Upload(File file, Map<String, List<String>> fields) { this.file = file; this.fields = fields; }
        String get(String name) { return last(fields, name); }
    }

    /** The last value sent for a form field, or "". */
    static String last(Map<String, List<String>> fields, String name) {
        List<String> v = fields.get(name);
        return v == null || v.isEmpty() ? "" : v.get(v.size() - 1);
    }

    private final String kind; private final List<Upload> in; private final Upload first; private final File outDir;
    private final List<File> out = new ArrayList<>();
    private final String base;

    private Converter(String kind, List<Upload> in, File outDir) {
        this.kind = kind; this.in = in; this.first = in.get(0); this.outDir = outDir;
        String name = first.get("output_filename");
        if (name.isEmpty()) name = stem(first.file.getName());
        this.base = name.replaceAll("[/\\\\]", "_");
    }

    /** Runs the job of the upload path {@code kind} (e.g. "pdf/split") and answers its result files. */
    public static List<File> convert(String kind, List<Upload> uploads, File outDir) throws Exception {
        outDir.mkdirs();
        Converter c = new Converter(kind, uploads, outDir);
        c.run();
        if (c.out.isEmpty()) throw new IOException("no result for " + kind);
        return c.out;
    }

    private void run() throws Exception {
        String q = first.get("data_quality").isEmpty() ? first.get("quality") : first.get("data_quality");
        int quality = q.matches("\\d+") ? Math.min(100, Integer.parseInt(q)) : 70;
        switch (kind) {
            case "pdf/merge": mergePdf(); break;
            case "doc/merge": mergeOffice(); break;
            case "pdf/split": split(); break;
            case "pdf/compress": try (PDDocument d = pdf(first)) { recompressImages(d, quality); save(d, base + ".pdf"); } break;
            case "pdf/crack": try (PDDocument d = pdf(first)) { save(d, base + ".pdf"); } break;
            case "pdf/pdfrotate": rotate(); break;
            case "pdf/addwater": addWater(); break;
            case "pdf/extractimage": extractImages(); break;
            case "doc/pdf2img": try (PDDocument d = pdf(first)) { pagesToImages(d, pages(d.getNumberOfPages()), quality); } break;
            case "doc/pdf2txt": try (PDDocument d = pdf(first)) { write(base + ".txt", String.join("\n", pageTexts(d)).getBytes(StandardCharsets.UTF_8)); } break;
            case "doc/pdf2html": try (PDDocument d = pdf(first)) { pdfToHtml(d); } break;
            case "doc/pdf2word": try (PDDocument d = pdf(first)) { pdfToWord(d); } break;
            case "doc/file2excel": try (PDDocument d = pdf(first)) { pdfToExcel(d); } break;
            case "doc/file2ppt": try (PDDocument d = pdf(first)) { pdfToPpt(d); } break;
            case "doc/img2pdf": imagesToPdf(); break;
            case "doc/word2pdf": case "doc/excel2pdf": case "doc/ppt2pdf": case "doc/txt2pdf":
                try (PDDocument d = officeToPdf(first.file)) { save(d, base + ".pdf"); } break;
            case "doc/word2img": case "doc/excel2img": case "doc/ppt2img":
                try (PDDocument d = officeToPdf(first.file)) { pagesToImages(d, pages(d.getNumberOfPages()), quality); } break;
            case "doc/wordcompress": case "doc/pptcompress": compressOffice(quality); break;
            case "doc/videocompress": videoCompress(); break;
            case "ebook/eb2pdf": case "ebook/eb2txt": case "ebook/eb2word": ebook(); break;
            case "img/compress": for (Upload u : in) compressImage(u.file, quality); break;
            case "img/img2jpg": case "img/img2png": case "img/img2bmp": case "img/img2icon":
                for (Upload u : in) convertImage(u.file, kind.substring(kind.length() - 3).replace("con", "ico")); break;
            default: standIn(); break;
        }
    }

    // ---------- PDF jobs ----------

    private PDDocument pdf(Upload u) throws IOException {
        String pwd = u.get("password");
        PDDocument d = pwd.isEmpty() ? Loader.loadPDF(u.file) : Loader.loadPDF(u.file, pwd);
        d.setAllSecurityToBeRemoved(true);
        return d;
    }

    private void mergePdf() throws IOException {
        PDFMergerUtility m = new PDFMergerUtility();
        List<PDDocument> open = new ArrayList<>();
        try (PDDocument dest = new PDDocument()) {
            for (Upload u : in) { PDDocument d = pdf(u); open.add(d); m.appendDocument(dest, d); }
            save(dest, base + ".pdf");
        } finally { for (PDDocument d : open) d.close(); }
    }

    private void split() throws IOException {
        try (PDDocument d = pdf(first)) {
            List<Integer> sel = pages(d.getNumberOfPages());
            if ("appoint".equals(first.get("page_type"))) {
                try (PDDocument part = new PDDocument()) { for (int p : sel) part.importPage(d.getPage(p)); save(part, base + ".pdf"); }
            } else {
                for (int p : sel) try (PDDocument part = new PDDocument()) { part.importPage(d.getPage(p)); save(part, base + "_" + (p + 1) + ".pdf"); }
            }
        }
    }

    private void rotate() throws IOException {
        String a = first.get("data_format");
        int angle = a.matches("\\d+") ? Integer.parseInt(a) : 90;
        try (PDDocument d = pdf(first)) {
            for (int p : pages(d.getNumberOfPages())) { PDPage page = d.getPage(p); page.setRotation((page.getRotation() + angle) % 360); }
            save(d, base + ".pdf");
        }
    }

    /** Writes the text of "water_text" across the middle of every page, large, grey and half transparent. */
    private void addWater() throws IOException {
        String text = first.get("water_text").trim();
        if (text.isEmpty()) throw new IOException("no watermark text");
        try (PDDocument d = pdf(first)) {
            PDFont font = font(d, text);
            StringBuilder shown = new StringBuilder();
            for (char ch : text.toCharArray()) shown.append(canWrite(font, String.valueOf(ch)) ? ch : '?');
            PDExtendedGraphicsState half = new PDExtendedGraphicsState();
            half.setNonStrokingAlphaConstant(0.5f);
            for (PDPage page : d.getPages()) {
                PDRectangle box = page.getCropBox();
                float size = Math.max(12, Math.min(72, box.getWidth() / Math.max(1, shown.length())));
                float w = font.getStringWidth(shown.toString()) / 1000 * size;
                try (PDPageContentStream cs = new PDPageContentStream(d, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    cs.setGraphicsStateParameters(half);
                    cs.setNonStrokingColor(Color.GRAY);
                    cs.beginText();
                    cs.setFont(font, size);
                    cs.newLineAtOffset(box.getLowerLeftX() + (box.getWidth() - w) / 2, box.getLowerLeftY() + box.getHeight() / 2);
                    cs.showText(shown.toString());
                    cs.endText();
                }
            }
            save(d, base + ".pdf");
        }
    }

    private void recompressImages(PDDocument d, int quality) throws IOException {
        for (PDPage page : d.getPages()) {
            PDResources res = page.getResources();
            if (res == null) continue;
            for (COSName n : res.getXObjectNames()) {
                PDXObject x = res.getXObject(n);
                if (!(x instanceof PDImageXObject)) continue;
                PDImageXObject img = (PDImageXObject) x;
                PDImageXObject jpg = JPEGFactory.createFromImage(d, rgb(img.getImage()), Math.max(5, quality) / 100f);
                if (jpg.getCOSObject().getLength() < img.getCOSObject().getLength()) res.put(n, jpg);
            }
        }
    }

    private void extractImages() throws IOException {
        try (PDDocument d = pdf(first)) {
            int i = 0;
            for (int p : pages(d.getNumberOfPages())) {
                PDResources res = d.getPage(p).getResources();
                if (res == null) continue;
                for (COSName n : res.getXObjectNames()) {
                    PDXObject x = res.getXObject(n);
                    if (x instanceof PDImageXObject) writeImage(((PDImageXObject) x).getImage(), "png", base + "_" + (++i) + ".png");
                }
            }
        }
    }

    private void pagesToImages(PDDocument d, List<Integer> sel, int quality) throws IOException {
        String fmt = first.get("data_format").toLowerCase().replace("jpeg", "jpg");
        if (!fmt.equals("jpg") && !fmt.equals("png")) fmt = kind.startsWith("doc/pdf") ? "png" : "jpg";
        float dpi = quality >= 100 ? 150 : quality >= 50 ? 110 : 72;
        PDFRenderer r = new PDFRenderer(d);
        List<BufferedImage> imgs = new ArrayList<>();
        for (int p : sel) imgs.add(r.renderImageWithDPI(p, dpi));
        String merge = first.get("merge_all");
        if (imgs.size() > 1 && (merge.equals("1") || merge.equals("2"))) {
            boolean across = merge.equals("1");
            int w = 0, h = 0;
            for (BufferedImage b : imgs) { w = across ? w + b.getWidth() : Math.max(w, b.getWidth()); h = across ? Math.max(h, b.getHeight()) : h + b.getHeight(); }
            BufferedImage all = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = all.createGraphics(); g.setColor(Color.WHITE); g.fillRect(0, 0, w, h);
            int pos = 0;
            for (BufferedImage b : imgs) { g.drawImage(b, across ? pos : 0, across ? 0 : pos, null); pos += across ? b.getWidth() : b.getHeight(); }
            g.dispose();
            writeImage(all, fmt, base + "." + fmt);
        } else {
            for (int i = 0; i < imgs.size(); i++) writeImage(imgs.get(i), fmt, base + (imgs.size() > 1 ? "_" + (sel.get(i) + 1) : "") + "." + fmt);
        }
    }

    private List<String> pageTexts(PDDocument d) throws IOException {
        PDFTextStripper s = new PDFTextStripper();
        List<String> texts = new ArrayList<>();
        for (int p : pages(d.getNumberOfPages())) { s.setStartPage(p + 1); s.setEndPage(p + 1); texts.add(s.getText(d)); }
        return texts;
    }

    private void pdfToHtml(PDDocument d) throws IOException {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(base)).append("</title></head><body>\n");
        int i = 0;
        for (String t : pageTexts(d)) {
            b.append("<div class=\"page\" id=\"page").append(++i).append("\">\n");
            for (String line : t.split("\\R")) if (!line.isBlank()) b.append("<p>").append(esc(line)).append("</p>\n");
            b.append("</div>\n");
        }
        write(base + ".html", b.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void pdfToWord(PDDocument d) throws IOException {
        try (XWPFDocument w = new XWPFDocument()) {
            List<String> texts = pageTexts(d);
            for (int i = 0; i < texts.size(); i++) {
                for (String line : texts.get(i).split("\\R")) w.createParagraph().createRun().setText(line);
                if (i < texts.size() - 1) w.createParagraph().createRun().addBreak(BreakType.PAGE);
            }
            try (OutputStream o = open(base + ".docx")) { w.write(o); }
        }
    }

    private void pdfToExcel(PDDocument d) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            int i = 0;
            for (String t : pageTexts(d)) {
                Sheet sh = wb.createSheet("Page " + (++i));
                int r = 0;
                for (String line : t.split("\\R")) {
                    if (line.isBlank()) continue;
                    Row row = sh.createRow(r++);
                    String[] cells = line.trim().split("\\t|\\s{2,}");
                    for (int c = 0; c < cells.length; c++) row.createCell(c).setCellValue(cells[c]);
                }
            }
            try (OutputStream o = open(base + ".xlsx")) { wb.write(o); }
        }
    }

    private void pdfToPpt(PDDocument d) throws IOException {
        try (XMLSlideShow ppt = new XMLSlideShow()) {
            PDFRenderer r = new PDFRenderer(d);
            for (int p : pages(d.getNumberOfPages())) {
                PDRectangle box = d.getPage(p).getCropBox();
                boolean turned = d.getPage(p).getRotation() % 180 != 0;
                double w = turned ? box.getHeight() : box.getWidth(), h = turned ? box.getWidth() : box.getHeight();
                if (p == 0 || ppt.getSlides().isEmpty()) ppt.setPageSize(new Dimension((int) w, (int) h));
                XSLFPictureData pic = ppt.addPicture(png(r.renderImageWithDPI(p, 120)), XSLFPictureData.PictureType.PNG);
                XSLFSlide slide = ppt.createSlide();
                slide.createPicture(pic).setAnchor(new Rectangle2D.Double(0, 0, ppt.getPageSize().getWidth(), ppt.getPageSize().getHeight()));
            }
            try (OutputStream o = open(base + ".pptx")) { ppt.write(o); }
        }
    }

    /** The pages picked by page_type (all, odd, even, appoint with page_value such as "1,3,5-7"), capped by a free-page limit. */
    private List<Integer> pages(int count) {
        String type = first.get("page_type");
        List<String> values = first.fields.getOrDefault("page_value", List.of());
        int cap = count;
        if (!values.isEmpty() && values.get(0).matches("\\d+") && (values.size() > 1 || !type.equals("appoint")))
            cap = Math.max(1, Math.min(count, Integer.parseInt(values.get(0))));
        TreeSet<Integer> sel = new TreeSet<>();
        if (type.equals("appoint")) {
            for (String part : values.get(values.size() - 1).split("[,，;；\\s]+")) {
                String[] ends = part.split("[-~—]");
                if (!ends[0].trim().matches("\\d+")) continue;
                int a = Integer.parseInt(ends[0].trim()), b = ends.length > 1 && ends[1].trim().matches("\\d+") ? Integer.parseInt(ends[1].trim()) : a;
                for (int p = Math.min(a, b); p <= Math.max(a, b) && p <= count; p++) if (p >= 1) sel.add(p - 1);
            }
        } else {
            for (int p = 0; p < count; p++) if (type.equals("odd") ? p % 2 == 0 : !type.equals("even") || p % 2 == 1) sel.add(p);
        }
        List<Integer> list = new ArrayList<>();
        for (int p : sel) if (list.size() < cap) list.add(p);
        if (list.isEmpty()) throw new IllegalArgumentException("no page selected");
        return list;
    }

    // ---------- Office and text ----------

    /** Word, Excel, PowerPoint, text or an .epub's text as PDF: text and tables laid out as lines, slides rendered. */
    private PDDocument officeToPdf(File f) throws IOException {
        String ext = ext(f.getName());
        if (kind.startsWith("doc/ppt")) {
            try (SlideShow<?, ?> show = SlideShowFactory.create(f)) {
                PDDocument d = new PDDocument();
                Dimension size = show.getPageSize();
                for (Slide<?, ?> s : show.getSlides()) {
                    BufferedImage img = new BufferedImage(size.width * 2, size.height * 2, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = img.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g.setColor(Color.WHITE); g.fillRect(0, 0, img.getWidth(), img.getHeight()); g.scale(2, 2);
                    s.draw(g); g.dispose();
                    PDPage page = new PDPage(new PDRectangle(size.width, size.height));
                    d.addPage(page);
                    try (PDPageContentStream cs = new PDPageContentStream(d, page)) { cs.drawImage(LosslessFactory.createFromImage(d, img), 0, 0, size.width, size.height); }
                }
                return d;
            }
        }
        List<String> lines = new ArrayList<>();
        if (kind.startsWith("doc/excel")) {
            try (Workbook wb = WorkbookFactory.create(f)) {
                DataFormatter fmt = new DataFormatter();
                for (Sheet sh : wb) {
                    lines.add("[" + sh.getSheetName() + "]");
                    for (Row row : sh) {
                        List<String> cells = new ArrayList<>();
                        for (Cell c : row) cells.add(fmt.formatCellValue(c));
                        lines.add(String.join(" | ", cells));
                    }
                    lines.add("");
                }
            }
        } else if (kind.startsWith("doc/word") && ext.equals("doc")) {
            try (InputStream s = Files.newInputStream(f.toPath()); WordExtractor x = new WordExtractor(s)) {
                for (String p : x.getParagraphText()) lines.add(p.replaceAll("[\\r\\n]+$", ""));
            }
        } else if (kind.startsWith("doc/word") || ext.equals("docx")) {
            try (InputStream s = Files.newInputStream(f.toPath()); XWPFDocument w = new XWPFDocument(s)) {
                for (IBodyElement e : w.getBodyElements()) {
                    if (e instanceof XWPFParagraph) lines.add(((XWPFParagraph) e).getText());
                    else if (e instanceof XWPFTable) for (XWPFTableRow r : ((XWPFTable) e).getRows()) {
                        List<String> cells = new ArrayList<>();
                        for (XWPFTableCell c : r.getTableCells()) cells.add(c.getText());
                        lines.add("| " + String.join(" | ", cells) + " |");
                    }
                }
            }
        } else if (ext.equals("epub")) {
            lines.addAll(epubText(f));
        } else {
            byte[] b = Files.readAllBytes(f.toPath());
            String t = new String(b, StandardCharsets.UTF_8);
            if (t.indexOf('\uFFFD') >= 0) t = new String(b, Charset.forName("GB18030"));
            lines.addAll(List.of(t.split("\\R", -1)));
        }
        return textPdf(lines);
    }

    /** An e-book tool's .epub, .txt, .docx or .pdf: to PDF as txt2pdf and word2pdf do, then as pdf2txt and pdf2word do; a .mobi: standIn. */
    private void ebook() throws IOException {
        String ext = ext(first.file.getName());
        if (!ext.matches("epub|txt|docx|pdf")) { standIn(); return; }
        try (PDDocument d = ext.equals("pdf") ? pdf(first) : officeToPdf(first.file)) {
            if (kind.endsWith("pdf")) save(d, base + ".pdf");
            else if (kind.endsWith("txt")) write(base + ".txt", String.join("\n", pageTexts(d)).getBytes(StandardCharsets.UTF_8));
            else pdfToWord(d);
        }
    }

    /**
     * An .epub's text in reading order: META-INF/container.xml names the package file, whose spine lists manifest
     * items with hrefs relative to it; tags dropped, one line per paragraph or heading, entities decoded.
     */
    static List<String> epubText(File f) throws IOException {
        try (ZipFile z = new ZipFile(f)) {
            Element root = (Element) xml(z, "META-INF/container.xml").getElementsByTagNameNS("*", "rootfile").item(0);
            URI opf = URI.create(root.getAttribute("full-path"));
            Document pkg = xml(z, opf.getPath());
            Map<String, String> hrefs = new HashMap<>();
            NodeList items = pkg.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element e = (Element) items.item(i);
                hrefs.put(e.getAttribute("id"), e.getAttribute("href"));
            }
            List<String> lines = new ArrayList<>();
            NodeList spine = pkg.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < spine.getLength(); i++) {
                String href = hrefs.get(((Element) spine.item(i)).getAttribute("idref"));
                ZipEntry entry = href == null ? null : z.getEntry(opf.resolve(href).getPath());
                if (entry == null) continue;
                String html = new String(z.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", "").replaceAll("\\s+", " ")
                        .replaceAll("(?i)</(p|div|h[1-6]|li|tr|blockquote)\\s*>|<br\\b[^>]*>", "\n")
                        .replaceAll("<[^>]*>", "");
                for (String line : entities(html).split("\\R"))
                    if (!line.isBlank()) lines.add(line.strip());
            }
            return lines;
        }
    }

    private static Document xml(ZipFile z, String name) throws IOException {
        ZipEntry e = z.getEntry(name);
        if (e == null) throw new IOException("not in the e-book: " + name);
        try (InputStream s = z.getInputStream(e)) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(s);
        } catch (ParserConfigurationException | SAXException x) {
            throw new IOException(x);
        }
    }

    /** &amp;, &lt;, &gt;, &quot;, &apos;, &nbsp; and numeric character references as the characters they name. */
    private static String entities(String s) {
        Matcher m = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String n = m.group(1);
            String c = n.startsWith("#x") || n.startsWith("#X") ? Character.toString(Integer.parseInt(n.substring(2), 16))
                    : n.startsWith("#") ? Character.toString(Integer.parseInt(n.substring(1)))
                    : Map.of("amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", " ").get(n);
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        return m.appendTail(out).toString();
    }

    private void mergeOffice() throws IOException {
        String fmt = first.get("data_format").isEmpty() ? ext(first.file.getName()) : first.get("data_format");
        if (fmt.equals("docx")) {
            try (InputStream s0 = Files.newInputStream(first.file.toPath()); XWPFDocument dest = new XWPFDocument(s0)) {
                for (Upload u : in.subList(1, in.size())) try (InputStream s = Files.newInputStream(u.file.toPath()); XWPFDocument w = new XWPFDocument(s)) {
                    dest.createParagraph().createRun().addBreak(BreakType.PAGE);
                    for (IBodyElement e : w.getBodyElements()) {
                        if (e instanceof XWPFParagraph) dest.getDocument().getBody().addNewP().set(((XWPFParagraph) e).getCTP());
                        else if (e instanceof XWPFTable) dest.getDocument().getBody().addNewTbl().set(((XWPFTable) e).getCTTbl());
                    }
                }
                try (OutputStream o = open(base + ".docx")) { dest.write(o); }
            }
        } else if (fmt.equals("xlsx")) {
            try (XSSFWorkbook dest = new XSSFWorkbook()) {
                for (Upload u : in) try (Workbook wb = WorkbookFactory.create(u.file)) {
                    for (Sheet sh : wb) {
                        String name = sh.getSheetName();
                        for (int i = 2; dest.getSheet(name) != null; i++) name = sh.getSheetName() + " (" + i + ")";
                        Sheet to = dest.createSheet(name);
                        for (Row row : sh) {
                            Row r = to.createRow(row.getRowNum());
                            for (Cell c : row) {
                                Cell t = r.createCell(c.getColumnIndex());
                                switch (c.getCellType() == org.apache.poi.ss.usermodel.CellType.FORMULA ? c.getCachedFormulaResultType() : c.getCellType()) {
                                    case NUMERIC: t.setCellValue(c.getNumericCellValue()); break;
                                    case BOOLEAN: t.setCellValue(c.getBooleanCellValue()); break;
                                    case STRING: t.setCellValue(c.getStringCellValue()); break;
                                    default: break;
                                }
                            }
                        }
                    }
                }
                try (OutputStream o = open(base + ".xlsx")) { dest.write(o); }
            }
        } else {
            try (XMLSlideShow dest = new XMLSlideShow()) {
                for (Upload u : in) try (InputStream s = Files.newInputStream(u.file.toPath()); XMLSlideShow ppt = new XMLSlideShow(s)) {
                    if (dest.getSlides().isEmpty()) dest.setPageSize(ppt.getPageSize());
                    for (XSLFSlide slide : ppt.getSlides()) dest.createSlide().importContent(slide);
                }
                try (OutputStream o = open(base + ".pptx")) { dest.write(o); }
            }
        }
    }

    /** Re-encodes the pictures inside a docx/pptx (a zip) as smaller JPEG or PNG; other formats are saved unchanged. */
    private void compressOffice(int quality) throws IOException {
        String ext = ext(first.file.getName());
        if (!ext.endsWith("x")) { write(base + "." + ext, Files.readAllBytes(first.file.toPath())); return; }
        try (ZipFile z = new ZipFile(first.file); ZipOutputStream zo = new ZipOutputStream(open(base + "." + ext))) {
            zo.setLevel(9);
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                byte[] b = z.getInputStream(e).readAllBytes();
                String n = e.getName().toLowerCase();
                if (n.contains("/media/") && n.matches(".*\\.(jpe?g|png)$")) {
                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
                    if (img != null) {
                        byte[] c = n.endsWith("png") ? scaledPng(img, quality) : jpeg(rgb(img), quality);
                        if (c.length < b.length) b = c;
                    }
                }
                zo.putNextEntry(new ZipEntry(e.getName()));
                zo.write(b);
                zo.closeEntry();
            }
        }
    }

    /** Hands video compression on to the ffmpeg program where the machine has it. */
    private void videoCompress() throws Exception {
        File dest = new File(outDir, base + ".mp4");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", first.file.getPath(), "-vcodec", "libx264", "-crf", "30", dest.getPath())
                .redirectErrorStream(true).redirectOutput(new File(outDir, "ffmpeg.log")).start();
        if (!p.waitFor(10, TimeUnit.MINUTES) || p.exitValue() != 0) throw new IOException("ffmpeg failed");
        out.add(dest);
    }

    // ---------- Images ----------

    private void imagesToPdf() throws IOException {
        try (PDDocument d = new PDDocument()) {
            for (Upload u : in) {
                PDImageXObject img = PDImageXObject.createFromFileByContent(u.file, d);
                PDPage page = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
                d.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(d, page)) { cs.drawImage(img, 0, 0); }
            }
            save(d, base + ".pdf");
        }
    }

    private void compressImage(File f, int quality) throws IOException {
        BufferedImage img = read(f);
        String ext = ext(f.getName());
        if (ext.equals("png")) write(stem(f.getName()) + ".png", scaledPng(img, quality));
        else write(stem(f.getName()) + ".jpg", jpeg(rgb(img), quality));
    }

    private void convertImage(File f, String fmt) throws IOException {
        BufferedImage img = read(f);
        String name = (in.size() > 1 ? stem(f.getName()) : base) + "." + fmt;
        if (fmt.equals("ico")) write(name, ico(img));
        else writeImage(fmt.equals("png") ? img : rgb(img), fmt, name);
    }

    /** An ICO file holding one PNG-compressed image of at most 256x256 pixels. */
    static byte[] ico(BufferedImage img) throws IOException {
        double k = Math.min(1.0, 256.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * k)), h = Math.max(1, (int) Math.round(img.getHeight() * k));
        BufferedImage icon = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = icon.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null); g.dispose();
        byte[] png = png(icon);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(22 + png.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).putShort((short) 1).putShort((short) 1);               // ICONDIR: reserved, type 1 (icon), 1 image
        b.put((byte) (w & 0xff)).put((byte) (h & 0xff)).put((byte) 0).put((byte) 0); // 256 is written as 0
        b.putShort((short) 1).putShort((short) 32).putInt(png.length).putInt(22);    // planes, bits, size, offset
        return b.put(png).array();
    }

    private static BufferedImage read(File f) throws IOException {
        BufferedImage img = ImageIO.read(f);
        if (img == null) throw new IOException("not an image: " + f.getName());
        return img;
    }

    private static BufferedImage rgb(BufferedImage img) {
        if (img.getType() == BufferedImage.TYPE_INT_RGB) return img;
        BufferedImage c = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = c.createGraphics(); g.setColor(Color.WHITE); g.fillRect(0, 0, c.getWidth(), c.getHeight());
        g.drawImage(img, 0, 0, null); g.dispose();
        return c;
    }

    private static byte[] jpeg(BufferedImage img, int quality) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpg").next();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ImageOutputStream io = ImageIO.createImageOutputStream(bo)) {
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(Math.max(5, quality) / 100f);
            w.setOutput(io); w.write(null, new IIOImage(img, null, null), p);
        } finally { w.dispose(); }
        return bo.toByteArray();
    }

    /** PNG is lossless: a lower quality shrinks the picture instead (area in proportion to quality). */
    private static byte[] scaledPng(BufferedImage img, int quality) throws IOException {
        double k = Math.sqrt(Math.max(10, Math.min(100, quality)) / 100.0);
        int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage s = new BufferedImage(w, h, img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = s.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null); g.dispose();
        return png(s);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    // ---------- Stand-ins ----------

    /** What no served package can do: a result of the right file type that says it is a stand-in. */
    private void standIn() throws IOException {
        String what = "Stand-in result: the replacement server cannot do \"" + kind + "\" (no served package does it).";
        String given = "Input: " + first.file.getName() + " (" + first.file.length() + " bytes)";
        switch (kind) {
            case "cad/cad2img": {
                String fmt = first.get("data_format").toLowerCase().matches("png|bmp") ? first.get("data_format").toLowerCase() : "jpg";
                BufferedImage img = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics(); g.setColor(Color.WHITE); g.fillRect(0, 0, 800, 200);
                g.setColor(Color.BLACK); g.drawString(what, 20, 80); g.drawString(given, 20, 120); g.dispose();
                writeImage(img, fmt, base + "." + fmt);
                break;
            }
            case "cad/pdf2cad": case "cad/cad2dwf": {
                String dxf = "999\n" + what + "\n999\n" + given + "\n0\nSECTION\n2\nENTITIES\n0\nTEXT\n8\n0\n10\n0\n20\n0\n40\n10\n1\n" + what + "\n0\nENDSEC\n0\nEOF\n";
                write(base + (kind.endsWith("dwf") ? ".dwf" : ".dxf"), dxf.getBytes(StandardCharsets.US_ASCII));
                break;
            }
            case "cad/cad2ver":   // the drawing goes back unchanged, in its own version
                write(base + "." + ext(first.file.getName()), Files.readAllBytes(first.file.toPath()));
                break;
            case "pdf/deletewater": // the pages go back unchanged, with the note in the document info
                try (PDDocument d = pdf(first)) { d.getDocumentInformation().setSubject(what); save(d, base + ".pdf"); }
                break;
            case "ebook/eb2txt": write(base + ".txt", (what + "\n" + given + "\n").getBytes(StandardCharsets.UTF_8)); break;
            case "ebook/eb2word": try (PDDocument d = textPdf(List.of(what, given))) { pdfToWord(d); } break;
            default:
                try (PDDocument d = textPdf(List.of(what, given))) { save(d, base + ".pdf"); }
        }
    }

    // ---------- Helpers ----------

    /** Lines of text laid out on A4 pages, wrapped at the margin; characters the font lacks become '?'. */
    static PDDocument textPdf(List<String> lines) throws IOException {
        PDDocument d = new PDDocument();
        PDFont font = font(d, String.join("", lines));
        float size = 10, lead = 14, margin = 50, width = PDRectangle.A4.getWidth() - 2 * margin;
        Map<Character, Boolean> known = new HashMap<>();
        List<String> wrapped = new ArrayList<>();
        for (String raw : lines) {
            StringBuilder clean = new StringBuilder();
            for (char ch : raw.replace('\t', ' ').toCharArray()) {
                final PDFont f = font;
                boolean ok = known.computeIfAbsent(ch, c -> canWrite(f, String.valueOf(c)));
                clean.append(ok ? ch : '?');
            }
            String rest = clean.toString();
            do {
                int n = rest.length();
                while (n > 1 && font.getStringWidth(rest.substring(0, n)) / 1000 * size > width) n--;
                wrapped.add(rest.substring(0, n));
                rest = rest.substring(n);
            } while (!rest.isEmpty());
        }
        int perPage = (int) ((PDRectangle.A4.getHeight() - 2 * margin) / lead);
        for (int i = 0; i == 0 || i < wrapped.size(); i += perPage) {
            PDPage page = new PDPage(PDRectangle.A4);
            d.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
                cs.beginText(); cs.setFont(font, size); cs.setLeading(lead);
                cs.newLineAtOffset(margin, PDRectangle.A4.getHeight() - margin);
                for (String line : wrapped.subList(i, Math.min(wrapped.size(), i + perPage))) { cs.showText(line); cs.newLine(); }
                cs.endText();
            }
        }
        return d;
    }

    /** The installed font that can write the most of the text (the CJK fallback font has no Latin letters), Helvetica at last. */
    private static PDFont font(PDDocument d, String text) throws IOException {
        PDFont font = null;
        long fewest = Long.MAX_VALUE;
        for (String path : FONTS) {
            if (fewest == 0 || !new File(path).isFile()) continue;
            PDFont f = PDType0Font.load(d, new File(path));
            long missing = (text + "?").chars().distinct().filter(c -> !canWrite(f, String.valueOf((char) c))).count();
            if (missing < fewest) { font = f; fewest = missing; }
        }
        return font != null ? font : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    }

    private static boolean canWrite(PDFont f, String s) {
        try { f.encode(s); return true; } catch (Exception e) { return false; }
    }

    private static final String[] FONTS = {"/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf",
            "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf"};

    private void save(PDDocument d, String name) throws IOException { File f = new File(outDir, name); d.save(f); out.add(f); }

    private OutputStream open(String name) throws IOException { File f = new File(outDir, name); out.add(f); return new FileOutputStream(f); }

    private void write(String name, byte[] b) throws IOException { File f = new File(outDir, name); Files.write(f.toPath(), b); out.add(f); }

    private void writeImage(BufferedImage img, String fmt, String name) throws IOException {
        if (fmt.equals("jpg")) { write(name, jpeg(rgb(img), 90)); return; }
        File f = new File(outDir, name);
        if (!ImageIO.write(img, fmt, f)) throw new IOException("no writer for " + fmt);
        out.add(f);
    }

    static String stem(String n) { int i = n.lastIndexOf('.'); return i > 0 ? n.substring(0, i) : n; }

    static String ext(String n) { int i = n.lastIndexOf('.'); return i > 0 ? n.substring(i + 1).toLowerCase() : ""; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** Several results go to the client as one zip. */
    static void zip(List<File> files, File dest) throws IOException {
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(dest))) {
            for (File f : files) { zo.putNextEntry(new ZipEntry(f.getName())); Files.copy(f.toPath(), zo); zo.closeEntry(); }
        }
    }
}
