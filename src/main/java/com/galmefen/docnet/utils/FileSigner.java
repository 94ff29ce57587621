/*
 * Runs the signing in one background task: onPasswordEntered takes the key file and password,
 * readKey loads the key, loadContentForSign downloads and decodes the content to a file, and
 * signFile writes the signature beside it and packs signature, certificate and time into new
 * execParams. The action is then executed on the UI thread. setActionInfoToSign must be called
 * first. The EndUser from the application carries the loaded key from readKey to signFile.
 */
package com.galmefen.docnet.utils;

import android.app.Activity;
import android.text.format.DateFormat;
import android.util.Base64;

import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.models.AcskData;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.rest.post.GetContentsForSign;
import com.galmefen.docnet.models.rest.post.Signatures;
import com.galmefen.docnet.models.rest.response.ActionInfoN;
import com.galmefen.docnet.models.rest.response.ContentForSign;
import com.galmefen.docnet.models.rest.response.ResultData;
import com.galmefen.docnet.services.ActionExecuteTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Signs an action's document with a key file on the device and runs the action with the
 * signature: the key is read trying each CA's settings, the content is fetched from the server,
 * signed as a detached signature, and the action is executed. Every run ends in exactly one of the
 * listener's callbacks, called off the UI thread.
 */
public class FileSigner {

    /**
     * onSuccess is reported once the execute task has been posted to the UI thread, before the
     * action has run; the action's own outcome goes to actionListener.
     */
    public interface ResultListener {
        void onSuccess();

        void onError(Throwable throwable);
    }

    private Activity activity;
    private ActionExecuteTask.ActionExecuteRequestCompleteListener actionListener;
    /**
     * Cleared only after a successful run, so after a failure such as a wrong password the same
     * action can be signed again.
     */
    private ActionInfo actionInfoToSign;

    public FileSigner(Activity activity, ActionExecuteTask.ActionExecuteRequestCompleteListener actionListener) {
        this.activity = activity;
        this.actionListener = actionListener;
    }

    public void setActionInfoToSign(ActionInfo actionInfoToSign) {
        this.actionInfoToSign = actionInfoToSign;
    }

    /**
     * Reads in 1 KB chunks until -1, keeping the whole content in memory; the stream is left open
     * for the caller to close.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public void onPasswordEntered(final byte[] keyFile, final String password, final ResultListener listener) {
        // Captured before the thread starts, so a later setActionInfoToSign cannot change this
        // run.
        final ActionInfo action = actionInfoToSign;
        // The executor ends with its one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (action == null) {
                        throw new IllegalStateException("No action to sign");
                    }
                    readKey(keyFile, password);
                    ActionInfoN.ExecParams execParams = ActionInfoN.ExecParams.fromString(action.getRunparams().get("execParams"));
                    File file = loadContentForSign(execParams);
                    final String signedExecParams = signFile(file, execParams);
                    // Only the run params change and the execute task start on the UI thread;
                    // reading, downloading and signing stay on the worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            action.getRunparams().put("execParams", signedExecParams);
                            new ActionExecuteTask(activity, actionListener).Execute(action);
                        }
                    });
                    actionInfoToSign = null;
                    listener.onSuccess();
                } catch (Throwable e) {
                    // Catching Throwable routes errors as well as exceptions to onError, so a run
                    // never ends silently.
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
        // shutdown lets the queued task finish and then ends the thread without waiting for it.
        executor.shutdown();
    }

    private DocNetApplication getApplication() {
        return (DocNetApplication) activity.getApplication();
    }

    /**
     * Tries each CA's settings until the key reads; the last failure is thrown when none does.
     */
    private void readKey(byte[] keyFile, String password) throws Exception {
        EndUser endUser = getApplication().getEndUser();
        List<AcskData> acskDataList = new Gson().fromJson(AppConstant.ACSK_JSON_DATA, new TypeToken<List<AcskData>>() {
        }.getType());
        Exception lastException = null;
        // Each CA's settings are applied before its attempt; on success the loop stops with that
        // CA's settings left in place. Example: with three entries where the first two throw, the
        // third reads and nothing is thrown. An empty list leaves lastException null, so nothing
        // is thrown.
        for (AcskData acskData : acskDataList) {
            getApplication().setAcskSettings(acskData);
            try {
                endUser.ReadPrivateKeyBinary(keyFile, password);
                // Clears failures from earlier entries so a later success is not reported as an
                // error.
                lastException = null;
                break;
            } catch (Exception e) {
                lastException = e;
            }
        }
        if (lastException != null) throw lastException;
    }

    /**
     * Fetches the document's content and writes it to "FileToSign" in the app's storage.
     */
    private File loadContentForSign(ActionInfoN.ExecParams execParams) throws IOException {
        ArrayList<GetContentsForSign> request = new ArrayList<>();
        // The document ID is sent as a string.
        request.add(new GetContentsForSign(new GetContentsForSign.ExecParams(execParams.getEntity(), "" + execParams.getID())));
        Response<List<ContentForSign>> response = DocNetApplication.getApi()
                .getContentForSign(getApplication().getSessionKey(), request).execute();
        if (!response.isSuccessful()) {
            // A non-2xx reply becomes an IOException such as "401: Unauthorized", which reaches
            // onError.
            throw new IOException(response.code() + ": " + response.message());
        }
        // Only the first result of the first item is used; empty lists throw here and also end in
        // onError.
        ResultData resultData = response.body().get(0).getResultData().get(0);
        if (resultData.getContent() == null) {
            throw new IOException("No content to sign");
        }
        // A fixed name, so each run overwrites the previous file.
        resultData.setFilename("FileToSign");
        File file = new File(new FileUtils(activity).getFileStorage(), resultData.getFilename());
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(Base64.decode(resultData.getContent(), Base64.DEFAULT));
        }
        return file;
    }

    /**
     * Signs the file and gives the action's execParams carrying the signature.
     */
    private String signFile(File file, ActionInfoN.ExecParams execParams) throws Exception {
        // The signature goes beside the content, as "FileToSign.p7s".
        File fileSigned = new File(file.getParentFile(), file.getName() + ".p7s");
        EndUser endUser = getApplication().getEndUser();
        endUser.SignFile(file.getAbsolutePath(), fileSigned.getAbsolutePath(), true);

        // Base64.DEFAULT inserts line breaks every 76 characters in both encoded strings.
        String encodedString = Base64.encodeToString(FileUtils.read(fileSigned), Base64.DEFAULT);
        String certBase64 = Base64.encodeToString(endUser.GetOwnCertificate(), Base64.DEFAULT);
        // The time comes from verifying the signature just written, formatted as day-month-year
        // and 24-hour time.
        String timeStamp = DateFormat.format("dd-MM-y HH:mm:ss",
                endUser.VerifyFileWithExternalSign(file.getAbsolutePath(), fileSigned.getAbsolutePath()).GetTimeInfo().GetTime()).toString();

        ActionInfoN.ExecParamsWithSignatures execParamsWithSignatures = ActionInfoN.ExecParamsWithSignatures.fromExecParams(execParams);
        ArrayList<Signatures> signatures = new ArrayList<>();
        signatures.add(new Signatures("" + execParams.getID(), encodedString, certBase64, timeStamp));
        // The signature list is stored as a JSON string inside execParams, and the whole object is
        // then serialized again, so signatures end up as JSON nested in a string.
        execParamsWithSignatures.setSignatures(new Gson().toJson(signatures, new TypeToken<ArrayList<Signatures>>() {
        }.getType()));
        return new Gson().toJson(execParamsWithSignatures);
    }
}
