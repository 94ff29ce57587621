package com.galmefen.docnet;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.galmefen.docnet.data.DocnetApi;
import com.galmefen.docnet.models.AcskData;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application-wide state: the login and its session, the folder tree, the folder and document on
 * screen, decoded icons and the signing library instance.
 */
public class DocNetApplication extends Application {

    private static DocNetApplication instance;

    private LoginInfo loginData;
    private String sessionKey = "";
    private String employeeID;
    private boolean isSecure = true;
    private ArrayList<FolderInfo> folderList;
    private FolderInfo currentFolder;
    private DocumentInfo currentDocument;
    private boolean needDocumentListReload;
    private HashMap<String, Bitmap> iconCache = new HashMap<>();
    private EndUser endUser;
    private DocnetApi api;
    private String apiBaseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null while nobody is logged in.
     */
    public LoginInfo getLoginData() {
        return loginData;
    }

    /**
     * Stores the login that the server accepted, with its session and employee.
     */
    public void setLoginData(LoginInfo loginData, String sessionKey, String employeeID) {
        this.loginData = loginData;
        this.sessionKey = sessionKey == null ? "" : sessionKey;
        this.employeeID = employeeID;
    }

    /**
     * Empty while nobody is logged in.
     */
    public String getSessionKey() {
        return sessionKey;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public boolean getIsSecure() {
        return isSecure;
    }

    public void setIsSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }

    /**
     * Forgets the login, its session and everything loaded with it.
     */
    public void clearLoginInfo() {
        loginData = null;
        sessionKey = "";
        employeeID = null;
        folderList = null;
        currentFolder = null;
        currentDocument = null;
    }

    public ArrayList<FolderInfo> getFolderList() {
        return folderList;
    }

    public void setFolderList(ArrayList<FolderInfo> folderList) {
        this.folderList = folderList;
    }

    public FolderInfo getCurrentFolder() {
        return currentFolder;
    }

    public void setCurrentFolder(FolderInfo currentFolder) {
        this.currentFolder = currentFolder;
    }

    public void setCurrentDocument(DocumentInfo currentDocument) {
        this.currentDocument = currentDocument;
    }

    public boolean isNeedDocumentListReload() {
        return needDocumentListReload;
    }

    public void setNeedDocumentListReload(boolean needDocumentListReload) {
        this.needDocumentListReload = needDocumentListReload;
    }

    /**
     * Decodes the drawable of that name once and keeps it; null when there is none.
     */
    public Bitmap getCachedIconResource(String name) {
        if (!iconCache.containsKey(name)) {
            int resId = getResources().getIdentifier(name, "drawable", getPackageName());
            iconCache.put(name, resId == 0 ? null : BitmapFactory.decodeResource(getResources(), resId));
        }
        return iconCache.get(name);
    }

    /**
     * The server's API on the logged-in server, over https when the login is secure.
     */
    public static DocnetApi getApi() {
        String baseUrl = String.format("http%s://%s/", instance.isSecure ? "s" : "",
                instance.loginData == null ? "localhost" : instance.loginData.getServer());
        if (instance.api == null || !baseUrl.equals(instance.apiBaseUrl)) {
            final Handler mainThread = new Handler(Looper.getMainLooper());
            instance.api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Callbacks touch views, so they run on the main thread.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainThread.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(DocnetApi.class);
            instance.apiBaseUrl = baseUrl;
        }
        return instance.api;
    }

    public EndUser getEndUser() {
        if (endUser == null) {
            endUser = new EndUser();
        }
        return endUser;
    }

    /**
     * Points the signing library at one CA's certificate status, time-stamp and CMP servers.
     */
    public void setAcskSettings(AcskData acskData) {
        getEndUser().SetCASettings(acskData.getOcspAccessPointAddress(), acskData.getOcspAccessPointPort(),
                acskData.getTspAddress(), acskData.getTspAddressPort(), acskData.getCmpAddress(),
                Boolean.TRUE.equals(acskData.getDirectAccess()), Boolean.TRUE.equals(acskData.getCertsInKey()));
    }
}
