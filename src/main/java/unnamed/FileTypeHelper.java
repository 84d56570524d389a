/*
 * Maps file extensions and tool titles to the app's tool type keys, icons, MIME types and screens.
 * Extension lists are slash-joined strings, and most checks uppercase or lowercase a list and test
 * whether it contains the given text. A tool name goes through getToolMenu to get a display title,
 * type key and drawable, and getTypeByTitle turns that display title back into the type key.
 * getExtension turns the type key into the accepted extensions, and startToolActivity uses the
 * display title to pick the activity and the type extra. The only shared state is the static
 * extension strings and the per-instance title and icon arrays held by the lazily built singleton.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean;
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-call state. The static lists are shared by every caller, and the title and icon
 * arrays belong to whichever instance is used, usually the one from getInstance, although the
 * implicit public constructor allows others.
 */
public class FileTypeHelper {
    /**
     * Read in this class only by isArchiveExtension. It matches zipExtensions except that it has
     * no .zip entry.
     */
    public static String archiveExtensions = ".rar/.arj/.gz/.z/.7z/.br";
    /**
     * Read here only by getExtension for "audiocompress". No icon branch tests this list, so an
     * extension such as mp3 gets the unknown-type icon.
     */
    public static String audioExtensions = ".ac/.aac/.ogg/.mp3/.wma/.ape/.flac/.wav/.mp2/.wmav2/.pcm_u8/.m4a";



    //pdf类型
    public static String pdfExtensions = ".pdf";

    //图片格式
    public static String imageExtensions = ".jpg/.jpeg/.png/.bmp/.wmf/.tif/.gif/.emf/.ico/.heic/.webp/.tif";

    public static String documentExtensions = ".pdf/.doc/.docx/.wps" +
            ".ppt/.pptx/.dps" +
            "/.xls/.xlsx/.et" +
            "/.txt" +
            "/.epub/.mobi/.txt/.pdf/.docx" +
            "/.dwg/.dxf";
    /**
     * Split on "/" by getFileCategory to decide the "word" category, and also read by getExtension
     * and both icon lookups.
     */
    public static String wordExtensions = ".doc/.docx/.wps";
    /**
     * Split by getFileCategory for the "ppt" category. In the icon lookups it is tested after the
     * pdf, image and word lists.
     */
    public static String pptExtensions = ".ppt/.pptx/.dps";
    /**
     * Split by getFileCategory for the "excel" category, which getRelatedTools then uses to offer
     * the excelTitles tools.
     */
    public static String excelExtensions = ".xls/.xlsx/.et";
    public static String txtExtensions = ".txt";
    /**
     * Overlaps the txt, pdf and docx entries. In the icon lookups the pdf, word and txt lists are
     * tested first, so this list only decides the icon for .epub and .mobi.
     */
    public static String bookExtensions = ".epub/.mobi/.txt/.pdf/.docx";
    /**
     * Read by getExtension for the four CAD type keys, by both icon lookups, and by
     * isSupportedExtension.
     */
    public static String cadExtensions = ".dwg/.dxf";


    //视频格式
    public static String videoExtensions = ".mp4/.wmv/.avi/.mov/.flv/.m4v/.mkv/.mpg/.rmvb/.mpeg/.vob/.rm/.webm";
    /**
     * Used in the filepack join, the html icons and isSupportedExtension. getFileIcon's second
     * icon set gives html the unknown-type drawable.
     */
    public static String htmlExtensions = ".html";

    //压缩包格式
    public static String zipExtensions = ".zip/.rar/.arj/.gz/.z/.7z/.br";

    /** Picked images of this type are refused by image to PDF. */
    public static String excludedType = "gif";

    /**
     * volatile so that a thread seeing a non-null value in the unlocked first check also sees a
     * fully constructed object, which double-checked locking relies on.
     */
    public static volatile FileTypeHelper instance;

    //单例模式
    public static FileTypeHelper getInstance() {
        // The unlocked check lets calls after the first one return without taking the class lock.
        if (instance == null) {
            synchronized (FileTypeHelper.class) {
                // Checked again under the lock because two threads can both pass the first check.
                // Only the first to enter creates the instance, and the second returns it.
                if (instance == null) {
                    instance = new FileTypeHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Titles and icons are parallel arrays: icons[i] is the drawable for titles[i].
     * getRelatedTools reads both with the same index, so each pair must keep the same length and
     * order.
     */
    public String[] pdfCompressTitles = new String[]{"PDF压缩"};
    public int[] pdfCompressIcons = new int[]{R.drawable.pdfcompress2};

    public String[] wordCompressTitles = new String[]{"Word压缩"};
    public int[] wordCompressIcons = new int[]{R.drawable.wordcompress2};

    /**
     * Two entries, so an Excel file can be offered one or both of these tools depending on the
     * current title.
     */
    public String[] excelTitles = new String[]{"Excel转PDF", "Excel转图片"};
    public int[] excelIcons = new int[]{R.drawable.exceltopdf2, R.drawable.exceltoimage2};

    public String[] pptCompressTitles = new String[]{"PPT压缩"};
    public int[] pptCompressIcons = new int[]{R.drawable.pptcompress2};

    public String[] txtTitles = new String[]{"TXT转PDF"};
    public int[] txtIcons = new int[]{R.drawable.txttopdf2};

    /**
     * Three book tools whose titles match the getToolMenu and getTypeByTitle spellings "转成PDF",
     * "转成TXT" and "转成Word".
     */
    public String[] bookTitles = new String[]{"转成PDF", "转成TXT", "转成Word"};
    public int[] bookIcons = new int[]{R.drawable.booktopdf2, R.drawable.booktotxt2, R.drawable.booktoword2};

    /**
     * Offered by getRelatedTools when the file extension contains "ZIP". getTypeByTitle maps the
     * title to "unzipfile".
     */
    public String[] unzipTitles = new String[]{"解压文件"};
    public int[] unzipIcons = new int[]{R.drawable.zipjieya_icon1};

    /**
     * 根据功能类型获取支持的文件后缀名
     */
    public String getExtension(String type) {
        // Returns the uppercased, slash-joined extension list for a type key, or "" for any key
        // without a case, such as "imagegeshi" or "weizhi". For example, "wordmerge" gives
        // ".DOC/.DOCX/.WPS". A null key throws NullPointerException, because a string switch
        // dereferences its value.
        String result = "";
        switch (type) {
            case "pdfcompress":
            case "pdftest":
            case "pdftoexcel":
            case "pdftoword":
            case "pdftoimage":
            case "pdfdelsign":
            case "pdfgetimage":
            case "pdfdecode":
            case "pdfrotate":
            case "pdfmerge":
            case "pdfsplit":
            case "pdftohtml":
            case "pdftocad":
            case "pdftotxt":
            case "pdftoppt":
            case "pdfsign":
                // All sixteen PDF tool keys share the single-entry list, giving ".PDF".
                result = pdfExtensions.toUpperCase();
                break;
            case "wordtest":
            case "wordtopdf":
            case "wordtoimage":
            case "wordcompress":
            case "wordmerge":
                result = wordExtensions.toUpperCase();
                break;
            case "xpstopdf":
                // XPS and WPS conversions take one fixed extension each, written literally because
                // no list field covers XPS, and wordExtensions also holds .doc and .docx.
                result = ".XPS";
                break;
            case "wpstopdf":
                result = ".WPS";
                break;
            case "pptcompress":
            case "pptmerge":
            case "ppttoimage":
            case "ppttopdf":
                result = pptExtensions.toUpperCase();
                break;
            case "excelmerge":
            case "exceltoimage":
            case "exceltopdf":
                result = excelExtensions.toUpperCase();
                break;
            case "txttopdf":
                result = txtExtensions.toUpperCase();
                break;
            case "booktopdf":
                // Each book conversion drops its own target format from the list. booktopdf omits
                // .pdf, booktotxt omits .txt, and booktoword omits .docx, while bookgeshi keeps
                // the full bookExtensions list.
                result = ".epub/.mobi/.txt/.docx".toUpperCase();
                break;
            case "booktotxt":
                result = ".epub/.mobi/.pdf/.docx".toUpperCase();
                break;
            case "booktoword":
                result = ".epub/.mobi/.txt/.pdf".toUpperCase();
                break;
            case "bookgeshi":
                result = bookExtensions.toUpperCase();
                break;
            case "videocompress":
                result = videoExtensions.toUpperCase();
                break;
            case "cadtopdf":
            case "cadtoimage":
            case "cadtodwf":
            case "cadversion":
                result = cadExtensions.toUpperCase();
                break;
            case "audiocompress":
                result = audioExtensions.toUpperCase();
                break;
            case "unzipfile":
                result = zipExtensions.toUpperCase();
                break;
            case "filepack":
                // Joins nine lists with "/" separators, then uppercases the whole result once:
                // pdf, word, ppt, excel, image, video, html, cad and ".epub/.txt". The result
                // begins ".PDF/.DOC/.DOCX/.WPS/.PPT".
                result = new StringBuffer().append(pdfExtensions).append("/").append(wordExtensions).append("/")
                        .append(pptExtensions).append("/").append(excelExtensions).append("/").append(imageExtensions)
                        .append("/").append(videoExtensions).append("/").append(htmlExtensions).append("/")
                        .append(cadExtensions).append("/").append(".epub/.txt").toString()
                        .toUpperCase();
                break;
            case "fileread":
                // A narrower join than filepack, with only pdf, word, ppt, excel, epub and txt. It
                // has no image, video, html or CAD entries.
                result = new StringBuffer().append(pdfExtensions).append("/").append(wordExtensions).append("/")
                        .append(pptExtensions).append("/").append(excelExtensions).append("/")
                        .append(".epub/.txt").toString().toUpperCase();
                break;

        }
        return result;
    }

    /**
     * Picks a drawable by testing extendText against each list in turn, and the first list that
     * contains it wins, so branch order decides overlaps. type 1 selects one icon set and any
     * other value selects the "2" set. A null extendText throws NullPointerException at isEmpty.
     */
    public Drawable getFileIcon(Context mContext, String extendText, int type) {
        int resId;

        // Handled before the substring tests because every string contains "". Without this branch
        // an empty extension would match the PDF list and get the PDF icon.
        if (extendText.isEmpty()) {
            resId = type == 1 ? R.drawable.weizhi : R.drawable.weizhi2;
        } else if (pdfExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = type == 1 ? R.drawable.pdf : R.drawable.pdf2;
        } else if (imageExtensions.toUpperCase().contains(extendText.toUpperCase())
                || "webp".equals(extendText.toLowerCase()) || "tif".equals(extendText.toLowerCase())) {
            resId = type == 1 ? R.drawable.jpg : R.drawable.jpg2;
        } else if (wordExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = type == 1 ? R.drawable.word : R.drawable.word2;
        } else if (pptExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = type == 1 ? R.drawable.ppt : R.drawable.ppt2;
        } else if (excelExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = type == 1 ? R.drawable.excel : R.drawable.excel2;
        } else if (txtExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            // TXT and book files share the same pair of drawables, so a .txt that matches here
            // looks the same as an .epub matched by the next branch.
            resId = type == 1 ? R.drawable.txt : R.drawable.book2;
        } else if (bookExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = type == 1 ? R.drawable.txt : R.drawable.book2;
        } else if (cadExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = type == 1 ? R.drawable.cad : R.drawable.cad2;
        } else if (videoExtensions.toUpperCase().contains(extendText.toUpperCase()) || "vob".equals(extendText.toLowerCase())) {
            resId = type == 1 ? R.drawable.video : R.drawable.video2;
        } else if (htmlExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            // For type 1 html has its own drawable, and for other types it reuses the unknown-type
            // drawable.
            resId = type == 1 ? R.drawable.html : R.drawable.weizhi2;
        } else if (zipExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = type == 1 ? R.drawable.yasuo : R.drawable.yasuo2;
        } else if ("image".toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.wenjianjia;
        } else {
            resId = type == 1 ? R.drawable.weizhi : R.drawable.weizhi2;
        }

        // ContextCompat resolves the resource id against the given context, which lets the lookup
        // return a themed drawable across API levels.
        return ContextCompat.getDrawable(mContext, resId);
    }

    /**
     * Same test order as getFileIcon but without the empty, archive and folder branches, and it
     * returns list-row drawables. The type parameter does not affect the result. An empty
     * extension matches the first test, because every string contains "", so it gets the PDF list
     * icon.
     */
    public Drawable getFileListIcon(Context mContext, String extendText, int type) {
        int resId;

        if (pdfExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_pdf;
        } else if (imageExtensions.toUpperCase().contains(extendText.toUpperCase())
                || "webp".equals(extendText.toLowerCase()) || "tif".equals(extendText.toLowerCase())) {
            resId = R.drawable.image_list_pic;
        } else if (wordExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_word;
        } else if (pptExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_ppt;
        } else if (excelExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_excel;
        } else if (txtExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_txt;
        } else if (bookExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_txt;
        } else if (cadExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_cad;
        } else if (videoExtensions.toUpperCase().contains(extendText.toUpperCase()) || "vob".equals(extendText.toLowerCase())) {
            resId = R.drawable.image_list_video;
        } else if (htmlExtensions.toUpperCase().contains(extendText.toUpperCase())) {
            resId = R.drawable.image_list_html;
        } else {
            // Reached by archives, audio and any other extension outside the tested lists, since
            // this method has no archive branch.
            resId = R.drawable.image_list_weizhi;
        }

        return ContextCompat.getDrawable(mContext, resId);
    }

    //根据文件后缀返回文件类别（word、excel、ppt）
    public final String getFileCategory(String path) {
        // Returns "word", "excel", "ppt" or "". The empty value covers both a path whose extension
        // is empty and an extension that none of the three lists match.
        String result = "";
        if (TextUtils.isEmpty(CommonUtils.getFileExtension(path))) {
            return result;
        }
        // Splitting turns ".doc/.docx/.wps" into [".doc", ".docx", ".wps"]. Each entry is then
        // tested for containing the extension, so the test works for bare extensions such as
        // "docx" as well as dotted ones.
        String[] word = wordExtensions.split("/");
        String[] excel = excelExtensions.split("/");
        String[] ppt = pptExtensions.split("/");
        for (int i = 0; i < word.length; i++) {
            // For "report.docx", ".DOCX" contains the extension "DOCX" (or ".DOCX"), so the result
            // is "word" and the loop stops.
            if (word[i].toUpperCase().contains(CommonUtils.getFileExtension(path).toUpperCase())) {
                result = "word";
                break;
            }
        }
        // Excel and then PPT are only checked while no earlier category matched, so word takes
        // precedence, then excel, then ppt.
        if (TextUtils.isEmpty(result)) {
            for (int i = 0; i < excel.length; i++) {
                if (excel[i].toUpperCase().contains(CommonUtils.getFileExtension(path).toUpperCase())) {
                    result = "excel";
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(result)) {
            for (int i = 0; i < ppt.length; i++) {
                if (ppt[i].toUpperCase().contains(CommonUtils.getFileExtension(path).toUpperCase())) {
                    result = "ppt";
                    break;
                }
            }
        }

        return result;
    }

    //点击选择一个文件返回可以操作的功能列表
    public List<ImageTextBean> getRelatedTools(String title, String url) {
        // Builds the tools to suggest for a file: the first branch whose extension test matches
        // supplies its title and icon arrays. The list is empty when no branch matches.
        List list = new ArrayList<ImageTextBean>();
        // PDF is tested by a substring check on the extension itself rather than through
        // getFileCategory, so it takes precedence over the office categories.
        if (CommonUtils.getFileExtension(url).toUpperCase().contains("PDF")) {
            for (int i = 0; i < pdfCompressTitles.length; i++) {
                // The tool whose title equals the current one is skipped so it is not offered
                // again. For example, a PDF opened from "PDF压缩" gets an empty list, and an Excel
                // file with title "Excel转PDF" gets only "Excel转图片".
                if (!pdfCompressTitles[i].equals(title)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(pdfCompressTitles[i]);
                    // The icon entry is a drawable resource id, stored through setUrl from the
                    // array at the same index as the title.
                    bean.setUrl(pdfCompressIcons[i]);
                    list.add(bean);
                }
            }

        } else if (getFileCategory(url).equals("word")) {
            for (int i = 0; i < wordCompressTitles.length; i++) {
                if (!wordCompressTitles[i].equals(title)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(wordCompressTitles[i]);
                    bean.setUrl(wordCompressIcons[i]);
                    list.add(bean);
                }
            }
        } else if (getFileCategory(url).equals("excel")) {
            for (int i = 0; i < excelTitles.length; i++) {
                if (!excelTitles[i].equals(title)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(excelTitles[i]);
                    bean.setUrl(excelIcons[i]);
                    list.add(bean);
                }
            }
        } else if (getFileCategory(url).equals("ppt")) {
            for (int i = 0; i < pptCompressTitles.length; i++) {
                if (!pptCompressTitles[i].equals(title)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(pptCompressTitles[i]);
                    bean.setUrl(pptCompressIcons[i]);
                    list.add(bean);
                }
            }
        } else if (CommonUtils.getFileExtension(url).toUpperCase().contains("TXT")) {
            for (int i = 0; i < txtTitles.length; i++) {
                if (!txtTitles[i].equals(title)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(txtTitles[i]);
                    bean.setUrl(txtIcons[i]);
                    list.add(bean);
                }
            }
        } else if (CommonUtils.getFileExtension(url).toUpperCase().contains("epub".toUpperCase())) {
            for (int i = 0; i < bookTitles.length; i++) {
                if (!bookTitles[i].equals(title)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(bookTitles[i]);
                    bean.setUrl(bookIcons[i]);
                    list.add(bean);
                }
            }
        }
        else if (CommonUtils.getFileExtension(url).toUpperCase().contains("zip".toUpperCase())) {
            for (int i = 0; i < unzipTitles.length; i++) {
                if (!unzipTitles[i].equals(title)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(unzipTitles[i]);
                    bean.setUrl(unzipIcons[i]);
                    list.add(bean);
                }
            }
        }

        return list;
    }

    //根据功能名称（不区分大小写）获取菜单的名称、类型和图标
    public MenuInforBean getToolMenu(Context mContext, String Name) {
        // Maps a tool name to a MenuInforBean holding the display title, type key and drawable.
        // getTypeByTitle and startToolActivity key on the display title set here, not on the name
        // passed in. A null Name throws NullPointerException at toUpperCase.
        MenuInforBean bean = new MenuInforBean();
        String dwfTitle;
        String type;
        // Default icon kept by the cases that set no icon of their own: 图片加水印, 音频压缩, ZIP压缩 and 解压文件.
        int icon=R.drawable.yasuo3;
        // Labels are written in uppercase Latin letters because the name is uppercased first.
        // Chinese characters are unchanged by toUpperCase, so "Word合并" and "WORD合并" both reach the
        // "WORD合并" case, with display title "Word合并" and type "wordmerge".
        switch(Name.toUpperCase()){
            case "PDF合并":
                dwfTitle = "PDF合并";
                icon=R.drawable.pdfmerge2;
                type = "pdfmerge";
                break;
            // The display title differs from the label: "PDF分割" becomes "PDF拆分", which is the
            // spelling getTypeByTitle and startToolActivity expect.
            case "PDF分割":
                dwfTitle = "PDF拆分";
                icon=R.drawable.pdfsplit2;
                type = "pdfsplit";
                break;
            case "PDF压缩":
                dwfTitle = "PDF压缩";
                icon=R.drawable.pdfcompress2;
                type = "pdfcompress";
                break;
            case "图片格式转换":
                dwfTitle = "图片格式转换";
                icon=R.drawable.imageformat2;
                type = "imagegeshi";
                break;
            case "XPS转PDF":
                dwfTitle = "XPS转PDF";
                icon=R.drawable.xpstopdf2;
                type = "xpstopdf";
                break;
            case "图片转PDF":
                dwfTitle = "图片转PDF";
                icon=R.drawable.imagetopdf2;
                type = "imagetopdf";
                break;
            case "WORD合并":
                dwfTitle = "Word合并";
                icon=R.drawable.wordmerge2;
                type = "wordmerge";
                break;
            case "WORD转图片":
                dwfTitle = "Word转图片";
                icon=R.drawable.wordtoimage2;
                type = "wordtoimage";
                break;
            case "WORD转PDF":
                dwfTitle = "Word转PDF";
                icon=R.drawable.wordtopdf2;
                type = "wordtopdf";
                break;
            case "图片加水印":
                dwfTitle = "图片加水印";
                type = "imagesign";
                break;
            case "PPT转图片":
                dwfTitle = "PPT转图片";
                icon=R.drawable.ppttoimage2;
                type = "ppttoimage";
                break;
            case "PPT压缩":
                dwfTitle = "PPT压缩";
                icon=R.drawable.pptcompress2;
                type = "pptcompress";
                break;
            case "PDF转HTML":
                dwfTitle = "PDF转Html";
                icon=R.drawable.pdftohtml2;
                type = "pdftohtml";
                break;
            case "PDF转WORD":
                dwfTitle = "PDF转Word";
                icon=R.drawable.pdftoword2;
                type = "pdftoword";
                break;
            case "PDF转EXCEL":
                dwfTitle = "PDF转Excel";
                icon=R.drawable.pdftoexcel2;
                type = "pdftoexcel";
                break;
            case "PDF图片获取":
                dwfTitle = "PDF图片获取";
                icon=R.drawable.pdfgetimage2;
                type = "pdfgetimage";
                break;
            // Also renamed, from "PDF密码解除" to "PDF解密", so the returned name matches the
            // getTypeByTitle case for "pdfdecode".
            case "PDF密码解除":
                dwfTitle = "PDF解密";
                icon=R.drawable.pdfdecode2;
                type = "pdfdecode";
                break;
            case "PDF添加水印":
                dwfTitle = "PDF添加水印";
                icon=R.drawable.addsign;
                type = "pdfsign";
                break;
            case "PDF删减水印":
                dwfTitle = "PDF删减水印";
                icon=R.drawable.delsign;
                type = "pdfdelsign";
                break;
            case "PDF转PPT":
                dwfTitle = "PDF转PPT";
                icon=R.drawable.pdftoppt2;
                type = "pdftoppt";
                break;
            case "PDF转CAD":
                dwfTitle = "PDF转CAD";
                icon=R.drawable.pdftocad2;
                type = "pdftocad";
                break;
            case "PPT合并":
                dwfTitle = "PPT合并";
                icon=R.drawable.pptmerge2;
                type = "pptmerge";
                break;
            case "PDF旋转":
                dwfTitle = "PDF旋转";
                icon=R.drawable.pdfxuanzhuan2;
                type = "pdfrotate";
                break;
            case "PDF转TXT":
                dwfTitle = "PDF转TXT";
                icon=R.drawable.pdftotxt2;
                type = "pdftotxt";
                break;
            case "EXCEL合并":
                dwfTitle = "Excel合并";
                icon=R.drawable.excelmerge2;
                type = "excelmerge";
                break;
            case "WORD压缩":
                dwfTitle = "Word压缩";
                icon=R.drawable.wordcompress2;
                type = "wordcompress";
                break;
            // Keeps the default drawable declared before the switch and uses type "filepack",
            // whose getExtension list is the large multi-format join.
            case "ZIP压缩":
                dwfTitle = "ZIP压缩";
                type = "filepack";
                break;
            case "PPT转PDF":
                dwfTitle = "PPT转PDF";
                icon=R.drawable.ppttopdf2;
                type = "ppttopdf";
                break;
            case "TXT转PDF":
                dwfTitle = "TXT转PDF";
                icon=R.drawable.txttopdf2;
                type = "txttopdf";
                break;
            case "CAD转图片":
                dwfTitle = "CAD转图片";
                icon=R.drawable.cadtoimage2;
                type = "cadtoimage";
                break;
            case "CAD转DWF":
                dwfTitle = "CAD转DWF";
                icon=R.drawable.cadtodwf2;
                type = "cadtodwf";
                break;
            case "CAD转PDF":
                dwfTitle = "CAD转PDF";
                icon=R.drawable.cadtopdf2;
                type = "cadtopdf";
                break;
            case "CAD版本转换":
                dwfTitle = "CAD版本转换";
                icon=R.drawable.cadversion2;
                type = "cadversion";
                break;
            case "EXCEL转PDF":
                dwfTitle = "Excel转PDF";
                icon=R.drawable.exceltopdf2;
                type = "exceltopdf";
                break;
            case "EXCEL转图片":
                dwfTitle = "Excel转图片";
                icon=R.drawable.exceltoimage2;
                type = "exceltoimage";
                break;
            case "WPS转PDF":
                dwfTitle = "WPS转PDF";
                icon=R.drawable.wpstopdf2;
                type = "wpstopdf";
                break;
            case "视频压缩":
                dwfTitle = "视频压缩";
                icon=R.drawable.videocompress2;
                type = "videocompress";
                break;
            case "音频压缩":
                dwfTitle = "音频压缩";
                type = "audiocompress";
                break;
            case "图片压缩":
                dwfTitle = "图片压缩";
                icon=R.drawable.imagecompress2;
                type = "imagecompress";
                break;
            case "解压文件":
                dwfTitle = "解压文件";
                type = "unzipfile";
                break;
            case "PDF转图片":
                dwfTitle = "PDF转图片";
                icon=R.drawable.pdftoimage2;
                type = "pdftoimage";
                break;
            case "文档阅读":
                dwfTitle = "文档阅读";
                icon=R.drawable.readword2;
                type = "fileread";
                break;
            case "转成PDF":
                dwfTitle = "转成PDF";
                icon=R.drawable.booktopdf2;
                type = "booktopdf";
                break;
            case "转成TXT":
                dwfTitle = "转成TXT";
                icon=R.drawable.booktotxt2;
                type = "booktotxt";
                break;
            case "转成WORD":
                dwfTitle = "转成Word";
                icon=R.drawable.booktoword2;
                type = "booktoword";
                break;
            // An unrecognised name is returned unchanged as the title, with type "weizhi" and the
            // weizhi3 drawable, so callers always get a filled bean.
            default:
                dwfTitle = Name;
                type = "weizhi";
                icon=R.drawable.weizhi3;
                break;
        }

        bean.setName(dwfTitle);
        bean.setType(type);
        // The drawable is resolved from the chosen id after the switch. The cases without their
        // own icon get the yasuo3 default.
        bean.setDrawable(ContextCompat.getDrawable(mContext, icon));
        return bean;
    }

    public final String getTypeByTitle(String title) {
        // Exact, case-sensitive match on display titles as getToolMenu writes them, for example
        // "Word转图片" and not "WORD转图片". Unlisted titles, including the merge, CAD, image and
        // watermark tools, return "".
        String result = "";
        switch (title) {
            case "Word转图片":
                result = "wordtoimage";
                break;
            case "PDF转图片":
                result = "pdftoimage";
                break;
            case "PPT转图片":
                result = "ppttoimage";
                break;
            case "Excel转图片":
                result = "exceltoimage";
                break;
            case "PDF旋转":
                result = "pdfrotate";
                break;
            case "PDF转Excel":
                result = "pdftoexcel";
                break;
            case "PDF图片获取":
                result = "pdfgetimage";
                break;
            case "PDF解密":
                result = "pdfdecode";
                break;
            case "Word压缩":
                result = "wordcompress";
                break;
            case "PPT压缩":
                result = "pptcompress";
                break;
            case "PDF压缩":
                result = "pdfcompress";
                break;
            case "PDF拆分":
                result = "pdfsplit";
                break;
            case "PDF转Word":
                result = "pdftoword";
                break;
            case "PDF转Html":
                result = "pdftohtml";
                break;
            case "Word转PDF":
                result = "wordtopdf";
                break;
            case "PDF转PPT":
                result = "pdftoppt";
                break;
            case "PPT转PDF":
                result = "ppttopdf";
                break;
            case "Excel转PDF":
                result = "exceltopdf";
                break;
            case "TXT转PDF":
                result = "txttopdf";
                break;
            case "PDF转TXT":
                result = "pdftotxt";
                break;
            case "PDF转CAD":
                result = "pdftocad";
                break;
            case "解压文件":
                result = "unzipfile";
                break;
            case "转成PDF":
                result = "booktopdf";
                break;
            case "转成TXT":
                result = "booktotxt";
                break;
            case "转成Word":
                result = "booktoword";
                break;
        }
        return result;
    }

    //根据文件的路径获取对应的MimeType
    public String getMimeType(String path) {
        String result = "*/*";
        switch (CommonUtils.getFileExtension(path).toLowerCase()) {
            case "doc":
                result = "application/msword";
                break;
            case "xls":
            // "et" and "dps" share the legacy Excel and PowerPoint types, just as excelExtensions
            // and pptExtensions group them with xls and ppt.
            case "et":
                result = "application/vnd.ms-excel";
                break;
            case "ppt":
            case "dps":
                result = "application/vnd.ms-powerpoint";
                break;
            case "docx":
                result = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "xlsx":
                result = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case "pptx":
                result = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case "wps":
                result = "application/vnd.ms-works";
                break;
            case "txt":
                result = "text/plain";
                break;
            case "epub":
                result = "application/epub+zip";
                break;
            case "pdf":
                result = "application/pdf";
                break;
            case "dwg":
                result = "application/x-dwg";
                break;
            case "dxf":
                result = "application/x-dxf";
                break;
            case "zip":
                result = "application/x-zip-compressed";
                break;
            case "z":
                result = "application/x-compress";
                break;
            case "html":
                result = "text/html";
                break;
        }

        if (TextUtils.isEmpty(CommonUtils.getFileExtension(path))) {
            return result;
        }
        if (imageExtensions.toLowerCase().contains(CommonUtils.getFileExtension(path).toLowerCase())) {
            result = "image/*";
        } else if (videoExtensions.toLowerCase().contains(CommonUtils.getFileExtension(path).toLowerCase())) {
            result = "video/*";
        }
        return result;
    }

    //根据功能名称打开对应的处理页面
    public void startToolActivity(Context mContext, String title, String password, String path) {
        // The file is described whether or not the title starts a screen.
        // java.io.File.lastModified returns 0 for a missing file.
        File file = new File(path);
        FileInForBean bean = new FileInForBean();
        bean.setPath(path);
        bean.setName(file.getName());
        bean.setTime(file.lastModified());
        bean.setSize(FileSizeUtil.getFileSize(file.getAbsolutePath()));
        // The file details travel to the next screen as a JSON string in the "data" extra, so the
        // receiving activity must parse it back into FileInForBean.
        String data = new Gson().toJson(bean);
        Intent intent = new Intent();
        // Every title handled by the switch below has a getTypeByTitle case, so each started
        // activity receives a non-empty "type".
        String type = getTypeByTitle(title);
        // All four branches put the same five extras and differ only in the target activity class.
        // Titles not listed, such as merge and CAD tools, leave the intent unused and start
        // nothing.
        switch (title) {
            case "Excel转图片":
            case "PDF转图片":
            case "PPT转图片":
            case "Word转图片":
            case "PDF旋转":
            case "PDF图片获取":
                // The four 转图片 titles, PDF rotation and PDF image extraction all open
                // PdfToImageActivity.
                intent.setClass(mContext, PdfToImageActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                intent.putExtra("data", data);
                intent.putExtra("type", type);
                intent.putExtra("isYuLan", true);
                mContext.startActivity(intent);
                break;
            case "PDF压缩":
            case "PPT压缩":
            case "Word压缩":
                intent.setClass(mContext, PdfCompressActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                intent.putExtra("data", data);
                intent.putExtra("type", type);
                intent.putExtra("isYuLan", true);
                mContext.startActivity(intent);
                break;
            case "PDF转Word":
            case "PDF转Html":
            case "PDF解密":
            case "PDF转Excel":
            case "Word转PDF":
            case "PDF转PPT":
            case "PPT转PDF":
            case "TXT转PDF":
            case "Excel转PDF":
            case "PDF转TXT":
            case "PDF转CAD":
            case "解压文件":
            case "转成PDF":
            case "转成TXT":
            case "转成Word":
                // Fifteen titles share PdfToWordActivity, including conversions to and from PDF,
                // decryption, unzipping and the three book conversions.
                intent.setClass(mContext, PdfToWordActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                intent.putExtra("data", data);
                intent.putExtra("type", type);
                intent.putExtra("isYuLan", true);
                mContext.startActivity(intent);
                break;
            case "PDF拆分":
                intent.setClass(mContext, PdfSplitActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("password", password);
                intent.putExtra("data", data);
                intent.putExtra("type", type);
                intent.putExtra("isYuLan", true);
                mContext.startActivity(intent);
                break;
        }
    }

    public boolean isConvertTool(String title) {
        // True for exactly the 21 display titles listed, which include the compress tools, "视频压缩",
        // "ZIP压缩" and "PDF删减水印" as well as conversions. A null title returns false, because the
        // literal's equals is called.
        return "PDF转Word".equals(title) || "PDF转Excel".equals(title) || "PDF转PPT".equals(title) ||
                "CAD转DWF".equals(title) || "转成PDF".equals(title) || "转成TXT".equals(title) ||
                "PDF转Html".equals(title) || "PDF转TXT".equals(title) || "Word转PDF".equals(title) ||
                "Excel转PDF".equals(title) || "PPT转PDF".equals(title) || "TXT转PDF".equals(title) ||
                "视频压缩".equals(title) || "PDF转CAD".equals(title) || "CAD转PDF".equals(title) ||
                "转成Word".equals(title) || "PDF删减水印".equals(title) || "PDF压缩".equals(title) ||
                "Word压缩".equals(title) || "PPT压缩".equals(title)||"ZIP压缩".equals(title);
    }

    public boolean isMergeTool(String title) {
        // Only the Excel, Word and PPT merge titles, spelled as getToolMenu returns them. "PDF合并"
        // is not included.
        return "Excel合并".equals(title) || "Word合并".equals(title) || "PPT合并".equals(title);
    }

    public boolean isArchiveExtension(String path) {
        // Tests whether the archive list contains the given text, so an extension such as "rar" or
        // ".7z" matches. A full path does not match, and neither does zip.
        return archiveExtensions.toUpperCase().contains(path.toUpperCase());
    }

    public boolean isSingleInputTool(String title) {
        // Six display titles, compared exactly. Null returns false.
        return "PDF转Html".equals(title) || "PDF转CAD".equals(title) ||
                "PDF拆分".equals(title) || "CAD转DWF".equals(title) ||
                "CAD版本转换".equals(title)||"ZIP压缩".equals(title);
    }

    public boolean isServerSideTool(String type) {
        // Compares type keys such as "pdf2html" and "split", a different scheme from
        // getTypeByTitle's keys. Of these seven, only "videocompress" also appears among the keys
        // this class produces.
        return "pdf2html".equals(type) || "pdf2cad".equals(type) ||
                "videocompress".equals(type) || "split".equals(type) ||
                "cad2dwf".equals(type) || "cad2ver".equals(type)||
                "pdf2zip".equals(type);
    }

    public boolean isSupportedExtension(String extension) {
        // A case-insensitive substring test across the html, CAD, video and zip lists, so "dwg",
        // ".MP4" and "7z" return true.
        return htmlExtensions.toLowerCase().contains(extension.toLowerCase()) ||
                cadExtensions.toLowerCase().contains(extension.toLowerCase()) ||
                videoExtensions.toLowerCase().contains(extension.toLowerCase())||
                zipExtensions.toLowerCase().contains(extension.toLowerCase());
    }

    public boolean isImageTool(String title) {
        // The same titles that startToolActivity sends to PdfToImageActivity, minus "PDF旋转" and
        // "PDF图片获取".
        return "PDF转图片".equals(title) || "PDF图片获取".equals(title) ||
                "Word转图片".equals(title) || "PPT转图片".equals(title) ||
                "Excel转图片".equals(title);
    }

    /** Tools whose results are CAD drawings or made from them (a zip of results is unpacked to a CAD list). */
    public boolean isCadTitle(String title) {
        // Checks for uppercase "CAD" anywhere in the title, so "PDF转CAD" and "CAD版本转换" both count.
        // A null title returns false instead of throwing.
        return title != null && title.contains("CAD");
    }

    public boolean isSignTool(String title) {
        // Only the add-watermark and remove-watermark PDF titles. "图片加水印" is not included.
        return "PDF添加水印".equals(title) || "PDF删减水印".equals(title);
    }

    public boolean isSupportedInput(String title) {
        // Joins the pdf, word, ppt, excel, html, epub and txt lists, then tests by uppercased
        // substring whether the joined list contains the argument. For example, "docx" returns
        // true and "png" false, and a null argument throws NullPointerException.
        return new StringBuffer().append(pdfExtensions).append("/").append(wordExtensions).append("/")
                .append(pptExtensions).append("/").append(excelExtensions).append("/").append(htmlExtensions)
                .append("/").append(".epub/.txt").toString()
                .toUpperCase().contains(title.toUpperCase());
    }

}
