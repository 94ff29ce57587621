/*
 * Robolectric tests of confirming a task that needs a qualified signature, from the card and from
 * the tablet list. The tests cover a key file on the device, mobile ID with a saved, listed or
 * typed number, a mobile ID timeout, and no signing method chosen. Each test stores the method in
 * the "Megapolis" preferences before the form opens. For the key-file path, the test answers the
 * file chooser with a freshly made PKCS#12 file and types its password. Results are checked
 * through the server's single executed record, or through a toast and an empty executed list.
 */
package com.galmefen.docnet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.galmefen.docnet.action_forms.ConfirmAction;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SigningTest extends AppTestBase {

    /**
     * Set by makeKeyFile, so a test can compare the certificate sent in the signature with the one
     * it made.
     */
    private X509Certificate certificate;

    /** A PKCS#12 key file with a self-signed certificate, as a user's key. */
    private File makeKeyFile(String password) throws Exception {
        // The key pair is RSA 2048. The certificate is self-signed: issuer and subject are the
        // same name, the serial is 1, and it is valid from one day (86400000 ms) before now to 365
        // days after.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Ivanenko Ivan");
        long now = System.currentTimeMillis();
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with nulls initialises an empty store.
        store.load(null, null);
        // The key entry and the store are protected by the same password.
        store.setKeyEntry("key", pair.getPrivate(), password.toCharArray(), new Certificate[]{certificate});
        File file = File.createTempFile("key", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        return file;
    }

    private static void setSignType(String signType) {
        // commit writes synchronously, so the method is stored before the form reads it.
        app().getSharedPreferences("Megapolis", Context.MODE_PRIVATE).edit().putString("signType", signType).commit();
    }

    /** Opens the signing task's card and confirms its action. */
    private static CardActivity confirmOnCard(String user, String password) {
        CardActivity card = openCard(openDocuments(user, password, 2, 1), 0);
        card.findViewById(R.id.buttonAction1).performClick();
        runForm(card, ConfirmAction.class, form -> form.findViewById(R.id.imageButton1).performClick());
        return card;
    }

    /** Confirms the signing task's action from the tablet list's row button. */
    private static DocumentActivity confirmOnList(String user, String password) {
        DocumentActivity documents = openDocuments(user, password, 2, 1);
        documentList(documents).getChildAt(0).findViewById(R.id.buttonAction1).performClick();
        runForm(documents, ConfirmAction.class, form -> form.findViewById(R.id.imageButton1).performClick());
        return documents;
    }

    /** Answers the key file chooser with the file and types the password into the dialog. */
    private static void giveKey(Activity screen, File keyFile, String password) {
        // The form must first ask for a file with ACTION_GET_CONTENT; the result then hands it the
        // key file's URI, as if the user had picked it.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(keyFile)));
        // The password dialog is a support-library AlertDialog, shown once the file has arrived.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private JsonObject signedExecution() {
        // Waits for exactly one recorded execution, then requires it to be approveSigned with a
        // signature the server verified. The signatures parameter is JSON text, and the first
        // entry is returned.
        waitFor("the signed action", () -> server.executed.size() == 1);
        JsonObject record = server.executed.get(0);
        assertEquals("approveSigned", record.get("method").getAsString());
        assertTrue(record.get("signatureVerified").getAsBoolean());
        return JsonParser.parseString(record.getAsJsonObject("execParams").get("signatures").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void keyOnDeviceSignsFromTheCard() throws Exception {
        setSignType("keyOnDevice");
        // A consideration task: its own content is asked for and signed.
        synchronized (server) {
            server.data().getAsJsonObject("actions").getAsJsonObject("signTask").addProperty("entity", "doc_considerationtask");
        }
        File key = makeKeyFile("pass123");
        CardActivity card = confirmOnCard("ivanenko", "secret");
        giveKey(card, key, "pass123");
        JsonObject signature = signedExecution();
        // The MIME decoder tolerates line breaks in the Base64 text, which must decode to the
        // generated certificate's DER bytes.
        assertArrayEquals(certificate.getEncoded(), Base64.getMimeDecoder().decode(signature.get("certificateID").getAsString()));
        assertEquals("401", signature.get("ID").getAsString());
    }

    @Test
    public void wrongKeyPasswordShowsTheErrorAndRunsNothing() throws Exception {
        setSignType("keyOnDevice");
        File key = makeKeyFile("pass123");
        CardActivity card = confirmOnCard("ivanenko", "secret");
        giveKey(card, key, "wrong");
        // A wrong key password ends with a toast mentioning "key", and no action is sent.
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("key"));
        assertTrue(server.executed.isEmpty());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void keyOnDeviceSignsFromTheList() throws Exception {
        setSignType("keyOnDevice");
        File key = makeKeyFile("pass123");
        DocumentActivity documents = confirmOnList("ivanenko", "secret");
        giveKey(documents, key, "pass123");
        JsonObject signature = signedExecution();
        assertArrayEquals(certificate.getEncoded(), Base64.getMimeDecoder().decode(signature.get("certificateID").getAsString()));
        waitFor("the done message", () -> documents.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mobileIdFromTheCardOffersTheNumbersAndKeepsTheChoice() {
        setSignType("mobileID");
        CardActivity card = confirmOnCard("ivanenko", "secret");
        // The numbers arrive asynchronously, so the test waits for an AlertDialog that has a list.
        waitFor("the numbers", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two numbers are offered, and picking the first one stores it as savedMobileIdContact.
        assertEquals(2, numbers.getAdapter().getCount());
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        assertEquals("+380501112233", app().getSharedPreferences("Megapolis", Context.MODE_PRIVATE).getString("savedMobileIdContact", null));
        JsonObject signature = signedExecution();
        assertTrue(signature.get("needMobileIDSign").getAsBoolean());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void mobileIdFromTheListWithATypedNumber() {
        setSignType("mobileID");
        DocumentActivity documents = confirmOnList("petrenko", "secret2");
        // For this user the dialog offers a phone field instead of a list, and the number is typed
        // in.
        waitFor("the phone dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_mobile_phone) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_mobile_phone)).setText("+380931234567");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject signature = signedExecution();
        assertTrue(signature.get("needMobileIDSign").getAsBoolean());
        waitFor("the done message", () -> documents.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mobileIdTimesOutWhenTheRequestNeverCompletes() {
        setSignType("mobileID");
        // With a number already saved, polling starts without any choice being made.
        app().getSharedPreferences("Megapolis", Context.MODE_PRIVATE).edit().putString("savedMobileIdContact", "+380671112233").commit();
        CardActivity card = confirmOnCard("ivanenko", "secret");
        waitFor("the first polls", () -> server.mobileIdPolls() > 0);
        // Advancing the main looper's clock by 61 seconds passes the time limit, so the timeout
        // toast shows and nothing is executed.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(card.getString(R.string.request_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(server.executed.isEmpty());
    }

    @Test
    public void noSigningMethodShowsTheMessageAndRunsNothing() {
        // With no signing method stored, confirming only shows the task_requires_QDS message.
        CardActivity card = confirmOnCard("ivanenko", "secret");
        assertEquals(card.getString(R.string.task_requires_QDS), ShadowToast.getTextOfLatestToast());
        // One more second of looper time lets any delayed work run before the test checks that
        // nothing was executed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(server.executed.isEmpty());
    }
}
