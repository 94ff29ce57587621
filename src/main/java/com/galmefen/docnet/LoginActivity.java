/*
 * Signs the user in to a chosen server and opens the folder screen once the reply is accepted.
 * onCreate fills the fields and the two autocomplete histories from the login stored as JSON in
 * the preferences. The button calls doLogin, which builds a LoginInfo and keeps it in the login
 * field until the auth reply reaches onTaskCompleted. On a reply that CheckNoJsonError accepts,
 * that same login goes to the application with the session key and employee ID, and saveLogin
 * writes it back with the updated histories.
 */
package com.galmefen.docnet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmefen.docnet.interfaces.AsyncTaskListener;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.services.RequestExecuteTask;
import com.galmefen.docnet.utils.AppConstant;
import com.galmefen.docnet.utils.JsonUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The login screen: server, user name and password, with the secure and remember choices. The
 * last login and the server and user histories are kept in the app's preferences.
 */
public class LoginActivity extends Activity implements AsyncTaskListener {

    private AutoCompleteTextView serverText;
    private AutoCompleteTextView usernameText;
    private EditText passwordText;
    private CheckBox secureCheck;
    private CheckBox rememberCheck;
    /**
     * The stored login, or an empty LoginInfo when none is stored; its histories are the base that
     * saveLogin extends.
     */
    private LoginInfo savedLogin;
    /**
     * The login being attempted; onTaskCompleted stores this object, so doLogin must set it before
     * the reply is handled.
     */
    private LoginInfo login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean resource decides per device configuration whether the screen is locked to
        // portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_login);

        serverText = (AutoCompleteTextView) findViewById(R.id.loginServer);
        usernameText = (AutoCompleteTextView) findViewById(R.id.loginUsername);
        passwordText = (EditText) findViewById(R.id.loginPassword);
        secureCheck = (CheckBox) findViewById(R.id.loginSecure);
        rememberCheck = (CheckBox) findViewById(R.id.loginRemember);

        // Null when no login has been saved yet, as on the first run.
        String saved = getSharedPreferences(AppConstant.PREFERENCES, MODE_PRIVATE).getString(AppConstant.STATE_LOGIN, null);
        // An empty LoginInfo stands in so the adapters below still get history lists to show.
        savedLogin = saved == null ? new LoginInfo() : new Gson().fromJson(saved, LoginInfo.class);
        serverText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, savedLogin.getServerHistory()));
        usernameText.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, savedLogin.getLoginHistory()));
        // Only a stored login fills the fields; otherwise they keep what the layout gives them.
        if (saved != null) {
            serverText.setText(savedLogin.getServer());
            usernameText.setText(savedLogin.getUsername());
            secureCheck.setChecked(savedLogin.getIsSecure());
            rememberCheck.setChecked(savedLogin.getIsRestore());
            // The password is put back only when the remember box was checked at the last saved
            // login.
            if (savedLogin.getIsRestore()) {
                passwordText.setText(savedLogin.getPassword());
            }
        }

        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
    }

    /**
     * Sends the user name and the Base64 of the password to the server's auth method.
     */
    private void doLogin() {
        // Server and user name are trimmed, but the password is taken as typed, so spaces in it
        // count.
        login = new LoginInfo(usernameText.getText().toString().trim(), passwordText.getText().toString(),
                serverText.getText().toString().trim(), rememberCheck.isChecked());
        login.setIsSecure(secureCheck.isChecked());
        login.setPasswordHashType(LoginInfo.PasswordHashType.Base64);
        ((DocNetApplication) getApplication()).setIsSecure(login.getIsSecure());
        try {
            JSONObject body = new JSONObject();
            body.put("login", login.getUsername());
            // NO_WRAP keeps the Base64 on one line with no trailing newline; e.g. the password
            // "abc" is sent as "YWJj".
            body.put("password", Base64.encodeToString(login.getPassword().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            // Any exception while building the body or starting the request is only printed, and
            // the user stays on this screen.
            new RequestExecuteTask(this, this, login.getServer(), 0).ExecuteTask("auth", new HashMap<String, String>(), "", body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(int context, String results) {
        // Null, empty or rejected replies are dropped without a message here, leaving the user on
        // this screen.
        if (results == null || results.isEmpty() || !new JsonUtils(this).CheckNoJsonError(results)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(results);
            ((DocNetApplication) getApplication()).setLoginData(login, result.getString("sessionKey"), result.optString("employeeID"));
            // The login is saved only after the server has accepted it, so failed attempts never
            // enter the histories.
            saveLogin();
            startActivity(new Intent(this, FolderActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the login with both histories; the password only when it is to be remembered.
     */
    private void saveLogin() {
        // The password is written as null unless the user chose to have it remembered.
        LoginInfo toSave = new LoginInfo(login.getUsername(), login.getIsRestore() ? login.getPassword() : null,
                login.getServer(), login.getIsRestore());
        toSave.setIsSecure(login.getIsSecure());
        toSave.setPasswordHashType(login.getPasswordHashType());
        // The old history lists are carried over, and the contains checks below keep each server
        // and user name in them once.
        toSave.setServerHistory(savedLogin.getServerHistory());
        toSave.setLoginHistory(savedLogin.getLoginHistory());
        if (!toSave.getServerHistory().contains(login.getServer())) {
            toSave.getServerHistory().add(login.getServer());
        }
        if (!toSave.getLoginHistory().contains(login.getUsername())) {
            toSave.getLoginHistory().add(login.getUsername());
        }
        // Updating savedLogin lets a later login from this same screen extend the new histories
        // and not the old ones.
        savedLogin = toSave;
        SharedPreferences.Editor editor = getSharedPreferences(AppConstant.PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(AppConstant.STATE_LOGIN, toSave.toJSON());
        // apply writes the preferences in the background without blocking the screen.
        editor.apply();
    }
}
