// Stand-in for android-pdfview's PDFView: renders no pages, shows what the PDF file says of itself.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Once loaded it shows the document's title (its file name when the PDF has none) and page count,
 * read from the file's uncompressed objects, or a readable error for a missing or non-PDF asset.
 */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern TITLE = Pattern.compile("/Title\\s*([(<])");

    private boolean minimap;
    private boolean swipe;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public boolean isMinimapShown() {
        return minimap;
    }

    public boolean isSwipeEnabled() {
        return swipe;
    }

    /** What load() applies to the view. */
    public class Configurator {

        private final String assetName;
        private boolean showMinimap;
        private boolean enableSwipe = true;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator showMinimap(boolean show) {
            showMinimap = show;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public void load() {
            minimap = showMinimap;
            swipe = enableSwipe;
            byte[] bytes;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
            } catch (IOException e) {
                setText("Cannot open " + assetName + ": the file is missing.");
                return;
            }
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) {
                setText("Cannot open " + assetName + ": it is not a PDF file.");
                return;
            }
            int pages = 0;
            for (Matcher m = PAGE.matcher(text); m.find(); ) {
                pages++;
            }
            String title = readTitle(text);
            setText(String.format(Locale.US, "%s\n%d %s", title == null || title.isEmpty() ? assetName : title, pages,
                    pages == 1 ? "page" : "pages"));
        }
    }

    /** The /Title string of the document information, or null. */
    private static String readTitle(String pdf) {
        Matcher m = TITLE.matcher(pdf);
        if (!m.find()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = m.end();
        if (m.group(1).equals("<")) {
            String hex = pdf.substring(i, pdf.indexOf('>', i)).replaceAll("\\s", "");
            for (int j = 0; j + 1 < hex.length(); j += 2) {
                out.write(Integer.parseInt(hex.substring(j, j + 2), 16));
            }
        } else {
            // A literal string: nested brackets balance, a backslash escapes one character or
            // starts up to three octal digits.
            for (int depth = 1; i < pdf.length(); i++) {
                char c = pdf.charAt(i);
                if (c == '\\' && i + 1 < pdf.length()) {
                    char e = pdf.charAt(++i);
                    int octal = "01234567".indexOf(e);
                    if (octal >= 0) {
                        int value = octal;
                        for (int k = 0; k < 2 && i + 1 < pdf.length() && "01234567".indexOf(pdf.charAt(i + 1)) >= 0; k++) {
                            value = value * 8 + (pdf.charAt(++i) - '0');
                        }
                        out.write(value);
                    } else {
                        int at = "nrtbf".indexOf(e);
                        out.write(at >= 0 ? "\n\r\t\b\f".charAt(at) : e);
                    }
                    continue;
                }
                if (c == '(') {
                    depth++;
                } else if (c == ')' && --depth == 0) {
                    break;
                }
                out.write(c);
            }
        }
        byte[] b = out.toByteArray();
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }
}
