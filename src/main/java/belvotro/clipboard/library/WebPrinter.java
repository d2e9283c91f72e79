/*
 * printStringResource builds an off-screen WebView and loads the formatted page. Once loading
 * finishes, the page goes to the print service as a job named after the app.
 */
package belvotro.clipboard.library;

import android.content.Context;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import belvotro.clipboard.R;

/**
 * Fills an HTML string resource with its arguments and hands the page to Android's print service.
 */
public class WebPrinter {

    private Context context;
    // Held until the page has loaded and gone to the print service.
    private WebView webView;

    public WebPrinter(Context context) {
        this.context = context;
    }

    public void printStringResource(int resId, Object... args) {
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                String jobName = context.getString(R.string.app_name);
                // Null attributes leave page size and margins to the print dialog. The adapter
                // comes from the loaded view, which is why the call waits for onPageFinished.
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName), null);
                webView = null;
            }
        });
        // getString formats args into the HTML as they are, so any escaping must already be done
        // by the caller.
        webView.loadDataWithBaseURL(null, context.getString(resId, args), "text/html", "UTF-8", null);
    }
}
