/*
 * Downloads one attachment over HTTP into app file storage on a background thread, then shows it
 * in a PDF viewer when the file is a PDF, or otherwise in a panel with an open button.
 * BindFragmentToAttachmentInfo must be called after onCreateView, because it relies on the views
 * and fileUtils set up there. downloadFile builds the request through getRequestUrl, streams the
 * body to disk and posts every view change through the shared handler, ending in processFile. The
 * loading, document and open panels are switched so that at most one is visible at a time, and the
 * PDF page is kept across recreation through defaultPage and the saved state.
 */
package com.galmefen.docnet.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.R;
import com.galmefen.docnet.models.AttachmentInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.services.AttachmentLoadRequestTask;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.ExceptionUtils;
import com.galmefen.docnet.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CardAttachmentViewFragment extends Fragment {

    private AttachmentInfo attachment;

    /**
     * Holds only the thread from the latest bind, so onDestroyView interrupts only that one.
     */
    private Thread downloadThread;
    private FileUtils fileUtils;

    private RelativeLayout viewDocLoading;
    private RelativeLayout viewDocView;
    private WebView webView;
    private PDFView pdfView;
    private RelativeLayout viewDocOpen;
    public final static String CURRENT_PAGE_KEY = "current_page_key";
    /**
     * Page the PDF opens at: 0 on a fresh start, or the page saved by onSaveInstanceState when the
     * fragment is recreated.
     */
    private int defaultPage = 0;

    /**
     * Bound to the looper of the thread that creates the fragment. The download thread routes
     * every view change and the final processFile call through it.
     */
    private Handler handler = new Handler();

    /**
     * When invoked, shows the document panel and hides the loading and open panels, whatever the
     * error flag says.
     */
    private AttachmentLoadRequestTask.AttachmentLoadRequestCompleteListener attachmentLoadRequestCompleteListener =
            new AttachmentLoadRequestTask.AttachmentLoadRequestCompleteListener() {
                @Override
                public void onAttachmentLoadRequestComplete(AttachmentInfo attachment, boolean hasError) {
                    viewDocView.setVisibility(View.VISIBLE);
                    viewDocLoading.setVisibility(View.GONE);
                    viewDocOpen.setVisibility(View.GONE);
                }
            };

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public CardAttachmentViewFragment() {

    }

    /**
     * Handed to the PDF loader but ignores page changes. The current page is read from pdfView
     * only when state is saved.
     */
    private OnPageChangeListener pageChangeListener =
            new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_card_attachment_view, container, false);

        viewDocLoading = (RelativeLayout) view.findViewById(R.id.viewDocLoading);
        viewDocView = (RelativeLayout) view.findViewById(R.id.viewDocView);
        viewDocOpen = (RelativeLayout) view.findViewById(R.id.viewDocOpen);

        pdfView = (PDFView) view.findViewById(R.id.pdfView);

        fileUtils = new FileUtils(getActivity());

        viewDocView.setVisibility(View.GONE);
        viewDocLoading.setVisibility(View.GONE);
        viewDocOpen.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate; getInt yields 0 when the key is absent.
        if (savedInstanceState != null)
            this.defaultPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the read in onCreate, so a rotated screen reopens the PDF on the same page.
        outState.putInt(CURRENT_PAGE_KEY, pdfView.getCurrentPage());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDestroyView() {

        // The download loop checks the interrupt flag after each read and stops there.
        if (downloadThread != null)
            downloadThread.interrupt();

        super.onDestroyView();
    }

    /**
     * Shows the loading panel, then starts the download on a new thread so the network and file
     * work stay off the calling thread.
     */
    public void BindFragmentToAttachmentInfo(AttachmentInfo attachment) {

        // binding attachment
        this.attachment = attachment;

        viewDocView.setVisibility(View.GONE);
        viewDocLoading.setVisibility(View.VISIBLE);
        viewDocOpen.setVisibility(View.GONE);

        downloadThread = new Thread(new Runnable() {
            public void run() {
                downloadFile(attachment);
            }
        });

        downloadThread.start();
    }

    private void downloadFile(final AttachmentInfo attachment) {

        // Views are only looked up on this thread; every change to them happens inside runnables
        // posted to the handler.
        ProgressBar progress =
                (ProgressBar) viewDocLoading.findViewById(R.id.progress);
        final TextView progressPercentText =
                (TextView) viewDocLoading.findViewById(R.id.progressPercentText);
        final TextView progressStateText =
                (TextView) viewDocLoading.findViewById(R.id.progressStateText);
        final TextView loadingError =
                (TextView) viewDocLoading.findViewById(R.id.loadingError);


        File file;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        int totalSize;

        try {

            // preparing
            handler.post(new Runnable() {
                public void run() {
                    // getResources needs an attached fragment, so each posted update is dropped
                    // once the fragment is no longer added.
                    if (!isAdded()) {
                        return;
                    }
                    progress.setProgress(0);
                    progressPercentText.setText("-");
                    progressStateText.setText(
                            getResources().getString(R.string.attachment_download_message_connecting));
                }
            });

            // The scheme from getRequestUrl is rewritten below, so the connection always uses
            // https whatever getIsSecure said.
            String link = getRequestUrl(attachment);
            // the download always goes over a secure connection
            if (link.startsWith("http://")) {
                // String.replace swaps every occurrence of the text, not only the leading scheme.
                link = link.replace("http://", "https://");
            }

            URL fileUrl = new URL(link);
            urlConnection = (HttpURLConnection) fileUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            handler.post(new Runnable() {
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    progressStateText.setText(
                            getResources().getString(R.string.attachment_download_message_preparing));
                }
            });

            // The attachment caption becomes the file name inside the storage folder, so it is
            // checked before anything is written.
            file = new File(fileUtils.getFileStorage(), attachment.getCaption());
            if (!isInsideFolder(new File(fileUtils.getFileStorage(), "."), file)) {
                // Disconnects before throwing; the IOException branch below then shows the message
                // in the loading panel.
                urlConnection.disconnect();
                throw new IOException("Invalid attachment file name: " + attachment.getCaption());
            }

            // FileOutputStream truncates an existing file, so a second download of the same
            // caption overwrites the first.
            fileOutput = new FileOutputStream(file);

            // Stream used for reading the data from the internet
            inputStream = urlConnection.getInputStream();

            // this is the total size of the file which we are downloading
            totalSize = urlConnection.getContentLength();

            // downloading
            handler.post(new Runnable() {
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    progressStateText.setText(
                            getResources().getString(R.string.attachment_download_message_downloading));
                    // Progress is measured in bytes, so the bar's maximum is the Content-Length
                    // reported by the server.
                    progress.setMax(totalSize);
                }
            });

            // create a buffer...
            byte[] buffer = new byte[1024];

            int bufferLength = 0, downloadedSize = 0;
            // Reads up to 1024 bytes at a time; read returns -1 at end of stream, which ends the
            // loop.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                // Leaving the screen interrupts the thread, which ends the download as an error.
                if (Thread.interrupted())
                    throw new InterruptedIOException();
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // A fresh final copy for each chunk, so every posted runnable shows the count from
                // its own moment rather than a later value.
                final int downloadedSize2 = downloadedSize;
                handler.post(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        progress.setProgress(downloadedSize2);
                        // Percent is truncated toward zero: 512 of 2048 bytes gives (512 / 2048.0)
                        // × 100 = 25, shown as "25% / 100% (512 / 2048)".
                        progressPercentText.setText(
                                String.format("%d%% / 100%% (%d / %d)",
                                        (int) ((downloadedSize2 / (float) totalSize) * 100),
                                        downloadedSize2,
                                        totalSize
                                ));
                    }
                });
            }
            // close the output stream when complete
            fileOutput.close();
            urlConnection.disconnect();

            // downloaded
            handler.post(new Runnable() {
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    progressStateText.setText(
                            getResources().getString(R.string.attachment_download_message_downloaded));
                }
            });
            // processFile runs on the handler's thread 200 ms after the "downloaded" message is
            // posted, and only if the fragment is still added.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    processFile(attachment, file);
                }
            }, 200);

        } catch (final MalformedURLException e) {
            // This subclass of IOException is caught first, so it is only registered and no error
            // text is posted.
            ExceptionUtils eu = new ExceptionUtils(getActivity());
            eu.Register(e);
        } catch (final IOException e) {
            // Covers connection and read failures, the rejected file name and the
            // InterruptedIOException raised by the loop.
            ExceptionUtils eu = new ExceptionUtils(getActivity());
            eu.Register(e);
            handler.post(new Runnable() {
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // The error is shown inside the loading panel, so that panel is made visible
                    // again next to the error text.
                    viewDocView.setVisibility(View.GONE);
                    viewDocLoading.setVisibility(View.VISIBLE);
                    viewDocOpen.setVisibility(View.GONE);

                    progressStateText.setText(getResources().getString(R.string.error));
                    loadingError.setText(e.toString());
                }
            });
        } finally {
            // Closed on every path, the error ones too; closing again does nothing.
            try {
                if (fileOutput != null) fileOutput.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. For example, base /s and
     * caption "../x" resolve to /x, which does not start with "/s/", so the name is rejected.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling folder such as /s2 from matching base /s.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Runs on the handler's thread because it changes views. Any exception here is registered
     * rather than thrown.
     */
    private void processFile(final AttachmentInfo attachment, final File file) {
        try {

            // fileUtils decides by the file itself, not by the attachment caption.
            if (fileUtils.fileIsPDF(file)) {

                viewDocView.setVisibility(View.VISIBLE);
                viewDocLoading.setVisibility(View.GONE);
                viewDocOpen.setVisibility(View.GONE);

                // Pages are swiped horizontally, fitted to the view height and snapped one at a
                // time, starting at defaultPage.
                pdfView.fromFile(file)
                        .defaultPage(defaultPage)
                        .swipeHorizontal(true)
                        .pageFitPolicy(FitPolicy.HEIGHT)
                        .pageSnap(true)
                        .pageFling(true)
                        .onPageChange(pageChangeListener)
                        .load();

            } else {
                // A file that is not a PDF is shown as the open panel with its caption, an icon
                // and a button that opens it outside this screen.
                viewDocView.setVisibility(View.GONE);
                viewDocLoading.setVisibility(View.GONE);
                viewDocOpen.setVisibility(View.VISIBLE);

                ImageView openFileIcon =
                        (ImageView) viewDocOpen.findViewById(R.id.imageOpenFileIcon);
                TextView openFileName =
                        (TextView) viewDocOpen.findViewById(R.id.textOpenFileName);
                TextView openFileDescription =
                        (TextView) viewDocOpen.findViewById(R.id.textOpenFileDescription);
                Button buttonOpenFile =
                        (Button) viewDocOpen.findViewById(R.id.buttonOpenFile);

                openFileName.setText(attachment.getCaption());

                openFileIcon.setImageDrawable(
                        new FileUtils(getActivity()).getFileIcon(
                                attachment.getCaption(),
                                true));
                buttonOpenFile.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                try {
                                    // An IOException from opening is only registered. Any other
                                    // exception leads to the store-search prompt below.
                                    fileUtils.openFile(file);
                                } catch (IOException ioe) {
                                    ExceptionUtils eu = new ExceptionUtils(getActivity());
                                    eu.Register(ioe);
                                } catch (Exception e) {

                                    // Taken from the file URI. For example, report.docx gives
                                    // "docx", which becomes the search query.
                                    final String extension =
                                            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

                                    CommonUtils cu = new CommonUtils(getActivity());

                                    // Only the yes choice has an action; no passes null, so
                                    // nothing else happens.
                                    cu.Confirm(

                                            getResources().getString(R.string.no_application_found),
                                            getResources().getString(R.string.no_application_found_search_market),
                                            getResources().getString(R.string.yes),
                                            getResources().getString(R.string.no),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Opens the app store search for the extension
                                                    // through an ACTION_VIEW intent on a market URI.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(
                                                            Uri.parse(
                                                                    String.format("market://search?q=%s&c=apps", extension)));
                                                    startActivity(intent);
                                                }
                                            },
                                            null
                                    );
                                }
                            }
                        }
                );
            }

        } catch (Exception ex) {
            ExceptionUtils eu = new ExceptionUtils(getActivity());
            eu.Register(ex);
        }
    }

    private String getRequestUrl(AttachmentInfo att) {

        // Reads through getActivity, so this needs the fragment to be attached while the download
        // thread runs.
        LoginInfo loginParams = ((DocNetApplication) getActivity().getApplication()).getLoginData();
        String sessionKey = ((DocNetApplication) getActivity().getApplication()).getSessionKey();
        String method = "getDocument";

        // to store GET request parameters and values
        HashMap<String, String> params = new HashMap<>();
        params.put("entity", att.getEntity());
        params.put("attribute", att.getAttribute());
        params.put("ID", att.getID().toString());


        // getIsSecure chooses the scheme here, but downloadFile rewrites http to https afterwards.
        String protocolName =
                ((DocNetApplication) getActivity().getApplication()).getIsSecure() ? "https" : "http";
        String authUrl = protocolName + "://%s/%s";
        String url = String.format(
                authUrl,
                loginParams.getServer(),
                method);
        String urlParams = "";

        // Parameters come out in HashMap order, not in the order they were put. Values are
        // inserted exactly as given.
        if (params != null && params.size() > 0) {

            // iterate over key/value pairs and form request url
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

            while (it.hasNext()) {

                String urlDelim;
                // The first pair gets "?" and each later pair gets "&", for example
                // "?ID=7&entity=E&attribute=A".
                if (urlParams.isEmpty()) {
                    urlDelim = "?";
                } else {
                    urlDelim = "&";
                }

                Map.Entry<String, String> pairs = it.next();

                urlParams += String.format("%s%s=%s",
                        urlDelim,
                        pairs.getKey(),
                        pairs.getValue());

            }
        }

        // The signature goes last, after "&" when other parameters exist or after "?" when none
        // do.
        if (!sessionKey.isEmpty()) {
            String urlDelim;
            if (urlParams.isEmpty()) {
                urlDelim = "?";
            } else {
                urlDelim = "&";
            }

            urlParams += String.format("%s%s=%s",
                    urlDelim,
                    "session_signature",
                    sessionKey);
        }

        return url + urlParams;
    }
}
