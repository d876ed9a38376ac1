// Stand-in for android-pdfview's PDFView: renders no pages, shows what the PDF file says of itself.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Once loaded it shows the document's title (its file name when the PDF has none) and page count,
 * read from the file's uncompressed objects.
 */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern TITLE = Pattern.compile("/Title\\s*\\(([^)]*)\\)");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** What load() shows. The stand-in has no minimap and no paging, so those only accept the call. */
    public class Configurator {

        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public void load() {
            String pdf;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                pdf = out.toString("ISO-8859-1");
            } catch (IOException e) {
                setText("Cannot open " + assetName + ": " + e.getMessage());
                return;
            }
            int pages = 0;
            for (Matcher m = PAGE.matcher(pdf); m.find(); ) {
                pages++;
            }
            Matcher title = TITLE.matcher(pdf);
            setText((title.find() ? title.group(1) : assetName) + "\n" + pages + (pages == 1 ? " page" : " pages"));
        }
    }
}
