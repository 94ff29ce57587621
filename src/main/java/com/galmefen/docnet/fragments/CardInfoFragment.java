/*
 * Shows one document card and runs the actions offered on it. The card's text blocks, top action
 * buttons and sub-actions are bound to lists and buttons. A tapped action opens a form activity,
 * and the form's result is merged into the action's run parameters and sent through
 * ActionExecuteTask. Confirm results for some entities that need a signature go into a signing
 * flow instead: either a key file the user picks, unlocks with a password and uses through
 * EndUser, or a mobile signature requested from the server and polled until confirmed. The pending
 * action waits in fields between these asynchronous steps, and every outcome reaches the host
 * through ActionCompletedListener.
 */
package com.galmefen.docnet.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUser;
import com.galmefen.docnet.CardActivity;
import com.galmefen.docnet.DocNetApplication;
import com.galmefen.docnet.R;
import com.galmefen.docnet.action_forms.ConfirmAction;
import com.galmefen.docnet.action_forms.MovementAction;
import com.galmefen.docnet.action_forms.RecParticipantAction;
import com.galmefen.docnet.action_forms.ResolutionAction;
import com.galmefen.docnet.action_forms.ResolutionByTemplateAction;
import com.galmefen.docnet.action_forms.SendByEmailAction;
import com.galmefen.docnet.controls.ExpandableLinearLayout;
import com.galmefen.docnet.models.AcskData;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.CardBlockInfo;
import com.galmefen.docnet.models.CardInfo;
import com.galmefen.docnet.models.ColorModelInfo;
import com.galmefen.docnet.models.ConfirmResultInfo;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.models.LoginInfo;
import com.galmefen.docnet.models.dialog_result.DialogResultIDInfo;
import com.galmefen.docnet.models.dialog_result.MovementInfo;
import com.galmefen.docnet.models.dialog_result.RecParticipantInfo;
import com.galmefen.docnet.models.dialog_result.ResolutionInfo;
import com.galmefen.docnet.models.rest.post.GetContentsForSign;
import com.galmefen.docnet.models.rest.post.GetMobileIdSignatureStatus;
import com.galmefen.docnet.models.rest.post.GetUserContacts;
import com.galmefen.docnet.models.rest.post.SignDocumentMobileID;
import com.galmefen.docnet.models.rest.post.Signatures;
import com.galmefen.docnet.models.rest.response.ActionInfoN;
import com.galmefen.docnet.models.rest.response.ContentForSign;
import com.galmefen.docnet.models.rest.response.MobileIdSignResult;
import com.galmefen.docnet.models.rest.response.MobileSignatureStatus;
import com.galmefen.docnet.models.rest.response.ResultData;
import com.galmefen.docnet.models.rest.response.UserContacts;
import com.galmefen.docnet.services.ActionExecuteTask;
import com.galmefen.docnet.utils.CommonUtils;
import com.galmefen.docnet.utils.FileUtils;
import com.galmefen.docnet.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a CardActivity for the signing paths, which cast getActivity() to it
 * to read the open document's ID. BindFragmentToCardInfo draws only after onCreateView, because it
 * looks up views through getView().
 */
public class CardInfoFragment extends Fragment {

    private FolderInfo folder;
    private DocumentInfo document;
    private CardInfo card;

    private Activity activity;
    private FrameLayout frame;

    /**
     * Handle of the repeating mobile signature status check. It is cancelled either by the 60
     * second timeout runnable or when a status reply reports the document as signed.
     */
    private ScheduledFuture<?> statusCheckerHandle;
    /**
     * A new one-thread scheduler is created for each mobile signing request in
     * startCheckingMobileIdStatus, and it is shut down together with the handle above.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Main-looper handler that holds the delayed timeout runnable, so a successful status check
     * can withdraw it with removeCallbacks.
     */
    private Handler checkMobileIdStatusHandler;
    private Runnable checkMobileIdStatusRunnable;
    /**
     * Created in onAttach. It is shown while a key is read or content is downloaded, and each
     * success or failure branch of those steps dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Base64 content sent for mobile signing. It is kept from signDocumentMobileId until
     * approveSignedDocument puts it into the signature entry.
     */
    private String signedDocumentContent;

    /**
     * Set from the ID of the first content record returned when content for mobile signing
     * arrives.
     */
    private String signedDocumentID;
    /**
     * Action waiting for a signature. onActivityResult sets it just before the signing flow
     * starts, and it is reset to null once the signed action has been handed to ActionExecuteTask,
     * so a second completion of the flow finds nothing to run.
     */
    @Nullable
    private ActionInfo actionInfoToSign = null;
    /**
     * Parameters of the pending action. Its entity name is sent with both the content request and
     * the mobile signing request.
     */
    private ActionInfoN.ExecParams execParamsToSign;
    /**
     * Swaps the expand handle's icon with an animated change: the less icon after a collapse and
     * the more icon after an expand. The icons come from the application's bitmap cache.
     */
    private ExpandableLinearLayout.OnExpandListener expandListener = new ExpandableLinearLayout.OnExpandListener()
    {
        @Override
        public void onCollapse(View handle, View content)
        {
            Bitmap image = ((DocNetApplication) activity.getApplication()).getCachedIconResource("ic_navigation_expand_less_small");
            CommonUtils.ImageButtonAnimatedChange(activity, (ImageButton) handle, image);
        }

        @Override
        public void onExpand(View handle, View content)
        {
            Bitmap image = ((DocNetApplication) activity.getApplication()).getCachedIconResource("ic_navigation_expand_more_small");
            CommonUtils.ImageButtonAnimatedChange(activity, (ImageButton) handle, image);
        }
    };

    /**
     * Sub-action buttons keep the action's own close-after-execute flag, unlike the two listeners
     * below, which set it.
     */
    private View.OnClickListener subActionButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ActionInfo action = (ActionInfo) view.getTag();
            executeAction(action);
        }
    };
    /**
     * Used for the two top action buttons. It marks the action to close the card after it runs.
     * The confirm paths in onActivityResult keep that flag, while the other form paths reset it to
     * false.
     */
    public View.OnClickListener actionButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ActionInfo action = (ActionInfo) view.getTag();
            action.setCloseCardAfterExecute(true);
            executeAction(action);
        }
    };
    /**
     * Used for the image buttons inside each block, whose actions leave the card open.
     */
    private View.OnClickListener blockActionButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ActionInfo action = (ActionInfo) view.getTag();
            action.setCloseCardAfterExecute(false);
            executeAction(action);
        }
    };

    private View view;

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to choose which result
     * type it reads from the "confirm_result" extra and how that result becomes run parameters.
     */
    static final int NEW_CONFIRM_ACTIONFORM_REQUEST = 0;
    static final int CONFIRM_ACTIONFORM_REQUEST = 1;
    static final int RESOLUTION_ACTIONFORM_REQUEST = 2;
    static final int MOVEMENT_ACTIONFORM_REQUEST = 3;
    static final int RESOLUTIONTEMPLATE_ACTIONFORM_REQUEST = 4;
    static final int SENDEMAIL_ACTIONFORM_REQUEST = 5;
    static final int RESOLUTIONEDIT_ACTIONFORM_REQUEST = 6;
    static final int RECPARTICIPANT_ACTIONFORM_REQUEST = 7;
    /**
     * Kept apart from the form codes 0 to 7, so the result of the key file pick is not mistaken
     * for a form result.
     */
    static final public int PICKFILE_REQUEST_CODE = 1001;

    private ActionCompletedListener actionCompletedCallback;
    private DocumentLoadRequestListener documentLoadRequestListener;

    /**
     * Takes no arguments; the card is supplied later through BindFragmentToCardInfo.
     */
    public static CardInfoFragment newInstance()
    {
        CardInfoFragment fragment = new CardInfoFragment();

        return fragment;
    }

    /**
     * The progress dialog is built here because it needs the activity context, and every signing
     * step uses it, so those steps depend on this having run. An activity that implements
     * ActionCompletedListener becomes the default receiver of results;
     * setOnActionCompletedListener can replace it later.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.loading));

        if (ActionCompletedListener.class.isInstance(activity))
            actionCompletedCallback = (ActionCompletedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root is kept in the view field, which hasLoadDocButton reads without going through
        // getView().
        view = inflater.inflate(R.layout.fragment_card_info, container, false);

        frame = (FrameLayout) view.findViewById(R.id.fragment_card_info);
        frame.setBackgroundColor(getResources().getColor(R.color.dn_cardBgColor));
        return view;
    }

    /**
     * Reports whether the inflated layout variant contains the load-documents panel. It must be
     * called after onCreateView has set the view field, otherwise view is still null.
     */
    public boolean hasLoadDocButton()
    {
        RelativeLayout viewLoadDocs = (RelativeLayout) view.findViewById(R.id.viewLoadDocs);
        return (viewLoadDocs != null);
    }

    /**
     * Stores the card even when no view exists yet, in which case nothing is drawn. Otherwise it
     * hides the loading text and fills the block list, the status stripe, the sub-action grid, up
     * to two top action buttons and the optional load-documents panel.
     */
    public void BindFragmentToCardInfo(CardInfo cardInfo)
    {
        card = cardInfo;

        View view = getView();
        if (view != null) {
            TextView loading = (TextView) view.findViewById(R.id.loading);
            loading.setVisibility(View.GONE);

            ListView blocks = (ListView) view.findViewById(R.id.blocks);
            // The ListView itself is passed in so that each row can measure its text against the
            // list's measured width and height.
            CardBlockListAdapter blocksAdapter = new CardBlockListAdapter(getActivity(), cardInfo.getBlocks(), blocks);
            blocks.setAdapter(blocksAdapter);
            blocks.setVisibility(View.VISIBLE);

            View viewStatusMark = view.findViewById(R.id.viewStatusMark);
            // The colour for status 0 is applied first, so a status of zero or below keeps it.
            // Only a positive status picks its own entry from the colour map.
            viewStatusMark.setBackgroundColor(new ColorModelInfo().statusColorMap.get(0));
            if (cardInfo.getStatus() > 0) {
                viewStatusMark.setBackgroundColor(new ColorModelInfo().statusColorMap.get(cardInfo.getStatus()));
            }

            GridView gridSubAction = (GridView) view.findViewById(R.id.gridSubAction);

            // With no sub-actions the grid is removed from the layout completely rather than left
            // empty.
            if (cardInfo.getSubActions().size() > 0) {
                ViewGroup.LayoutParams lp = gridSubAction.getLayoutParams();
                // The grid holds two buttons per row at 110 pixels per row, and the integer
                // division rounds the row count up. For example, 3 sub-actions give (3 + 1) / 2 =
                // 2 rows and a height of 220, and 4 sub-actions also give 2 rows.
                lp.height = (((cardInfo.getSubActions().size() + 1) / 2)) * 110;
                SubActionListAdapter adapter = new SubActionListAdapter(getActivity(), cardInfo.getSubActions());
                gridSubAction.setAdapter(adapter);
            } else {
                gridSubAction.setVisibility(View.GONE);
            }

            ImageButton buttonAction1 = (ImageButton) view.findViewById(R.id.buttonAction1);
            ImageButton buttonAction2 = (ImageButton) view.findViewById(R.id.buttonAction2);

            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.viewButtonsTop);

            final LinearLayout viewButtons = (LinearLayout) view.findViewById(R.id.viewButtons);
            // The button bar exists only in some layout variants, so it is null-checked. When it
            // is present but the card has no actions, the bar is hidden.
            if (null != viewButtons) {
                if (cardInfo.getActions().size() > 0) {

                    viewButtons.setVisibility(View.VISIBLE);
                    // Both buttons are hidden first and then shown one by one, so with a single
                    // action the second button stays hidden. Any actions after the second get no
                    // button here.
                    buttonAction1.setVisibility(View.GONE);
                    buttonAction2.setVisibility(View.GONE);

                    if (cardInfo.getActions().size() > 0) {
                        ActionInfo action = cardInfo.getActions().get(0);
                        Bitmap image = ((DocNetApplication) activity.getApplication()).getCachedIconResource(action.getIcon());

                        // When no cached icon is found, the button keeps the image set in its
                        // layout.
                        if (null != image) {
                            buttonAction1.setImageBitmap(image);
                        }
                        buttonAction1.setVisibility(View.VISIBLE);

                        buttonAction1.setOnClickListener(actionButtonClickListener);
                        // The tag carries the action to actionButtonClickListener, which reads it
                        // back with getTag.
                        buttonAction1.setTag(action);
                    }
                    if (cardInfo.getActions().size() > 1) {
                        ActionInfo action = cardInfo.getActions().get(1);
                        Bitmap image = ((DocNetApplication) activity.getApplication()).getCachedIconResource(action.getIcon());
                        if (null != image) {
                            buttonAction2.setImageBitmap(image);
                        }
                        buttonAction2.setVisibility(View.VISIBLE);

                        buttonAction2.setOnClickListener(actionButtonClickListener);
                        buttonAction2.setTag(action);
                    }
                } else {
                    viewButtons.setVisibility(View.GONE);
                }
            }

            final RelativeLayout viewLoadDocs = (RelativeLayout) view.findViewById(R.id.viewLoadDocs);
            // Optional panel. Its button fades the panel out over 300 ms and removes it once the
            // fade ends. It also asks documentLoadRequestListener to load the card's documents, so
            // that listener must be set before the click.
            if (viewLoadDocs != null) {
                viewLoadDocs.setVisibility(View.VISIBLE);
                Button buttonLoadDocs = (Button) view.findViewById(R.id.buttonLoadDocs);
                buttonLoadDocs.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        viewLoadDocs.animate()
                                .setDuration(300)
                                .alpha(0.0f)
                                .withEndAction(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        viewLoadDocs.setVisibility(View.GONE);
                                    }
                                });
                        // This runs immediately and does not wait for the fade to finish.
                        documentLoadRequestListener.setOnRequestDocumentLoad(card);
                    }
                });
            }
        }
    }

    public void setOnActionCompletedListener(ActionCompletedListener listener)
    {
        actionCompletedCallback = listener;
    }

    public void setOnRequestDocumentLoadListener(DocumentLoadRequestListener listener)
    {
        documentLoadRequestListener = listener;
    }

    /**
     * Maps the action's form name, compared ignoring case, to the dialog activity that collects
     * its input. Any unlisted name, including commentForm, opens ConfirmAction, and only
     * commentForm asks that dialog for a comment. resolutionFormForEdit shares ResolutionAction
     * with resolutionForm but uses its own request code and is the only form opened in edit mode.
     */
    private void executeAction(ActionInfo action)
    {
        String actionForm = action.getNeedForm();
        if (actionForm.equalsIgnoreCase("movementForm")) {
            startDialogActivity(MovementAction.class, MOVEMENT_ACTIONFORM_REQUEST, action, false, false);
        } else if (actionForm.equalsIgnoreCase("resolutionForm")) {
            startDialogActivity(ResolutionAction.class, RESOLUTION_ACTIONFORM_REQUEST, action, false, false);
        } else if (actionForm.equalsIgnoreCase("resolutionFormForEdit")) {
            startDialogActivity(ResolutionAction.class, RESOLUTIONEDIT_ACTIONFORM_REQUEST, action, false, true);
        } else if (actionForm.equalsIgnoreCase("resolutionByTemplateForm")) {
            startDialogActivity(ResolutionByTemplateAction.class, RESOLUTIONTEMPLATE_ACTIONFORM_REQUEST, action, false, false);
        } else if (actionForm.equalsIgnoreCase("sendByMailForm")) {
            startDialogActivity(SendByEmailAction.class, SENDEMAIL_ACTIONFORM_REQUEST, action, false, false);
        } else if (actionForm.equalsIgnoreCase("addRecParticipantForm")) {
            startDialogActivity(RecParticipantAction.class, RECPARTICIPANT_ACTIONFORM_REQUEST, action, false, false);
        } else {
            startDialogActivity(ConfirmAction.class, CONFIRM_ACTIONFORM_REQUEST, action, actionForm.equalsIgnoreCase("commentForm"), false);
        }
    }

    private void startDialogActivity(Class<?> className, int requestCode, ActionInfo action, boolean needComment, boolean isEditMode) {
        // The extras carry the caller's class name, the comment and edit flags, and the serialized
        // action. The fragment starts the activity itself, so the result comes back to this
        // fragment's onActivityResult.
        Intent intent = new Intent(activity, className);
        intent.putExtra("caller", activity.getLocalClassName());
        intent.putExtra("comment", needComment);
        intent.putExtra("edit", isEditMode);
        intent.putExtra("action", action);
        startActivityForResult(intent, requestCode);
        // Replaces the default window transition with a fade in and out.
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The password is read on the UI thread, but the key is read on a new single-thread executor,
     * which ends with that one task. The content request, toasts and the progress dialog are only
     * started or touched back on the UI thread, through runOnUiThread.
     */
    private void showEnterPasswordDialog(final byte[] keyBinary) {
        // Inflated without a parent because the AlertDialog supplies its own container. The
        // password field is read from this view when OK is tapped.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_key_password, null);
        new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.enter_sign_key_password)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        final String text = ((EditText) view.findViewById(R.id.et_password)).getText().toString();

                        // The password dialog closes before the key is read. The progress dialog
                        // then covers the time readKey spends trying each certificate authority
                        // setting in turn.
                        dialog.dismiss();
                        progressDialog.show();

                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // readKey throws only when no setting lets the key be read. In
                                    // that case the catch below shows the last error and no
                                    // content is loaded.
                                    readKey(keyBinary, text);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Run on the UI thread because it shows the progress
                                            // dialog and starts the network request from there.
                                            loadContentForSign();
                                        }
                                    });
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    });

                                }
                            }
                        });
                        // shutdown lets the queued task finish and then stops the thread, so each
                        // OK tap creates its own executor and releases it.
                        executorService.shutdown();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reads until the stream reports end of data and returns everything read; an empty stream
     * gives an empty array. The stream stays open, and the caller closes it.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how many bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled form or file pick returns no data, so every branch below runs only for
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == PICKFILE_REQUEST_CODE) {
                // Opens the picked document through the content resolver, reads it whole and asks
                // for its password. An open or read error is shown as a toast, and the finally
                // block closes the stream either way.
                if (data.getData()!=null){
                    Uri fileUri = data.getData();
                    InputStream fiss = null;
                    try {
                        fiss = getContext().getContentResolver().openInputStream(fileUri);
                        final byte[] allBytes = readBytes(fiss);
                        showEnterPasswordDialog(allBytes);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        if (fiss != null) {
                            try {
                                fiss.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }else{

                // Every form activity hands back the action it was given under "action", and the
                // user's input under "confirm_result".
                ActionInfo action = (ActionInfo) data.getSerializableExtra("action");
                ActionExecuteTask actionExecuteTask = new ActionExecuteTask(activity, actionExecuteRequestCompleteListener);

                if (requestCode == MOVEMENT_ACTIONFORM_REQUEST) {
                    MovementInfo movementResult = (MovementInfo) data.getSerializableExtra("confirm_result");
                    // The form result turns itself into the execParams string for this action and
                    // replaces the value that came with it. The card stays open afterwards.
                    action.getRunparams().put("execParams", movementResult.getActionRunparams(action));
                    action.setCloseCardAfterExecute(false);
                    actionExecuteTask.Execute(action);
                } else if (requestCode == RESOLUTION_ACTIONFORM_REQUEST) {
                    ResolutionInfo resolutionResult = (ResolutionInfo) data.getSerializableExtra("confirm_result");
                    action.getRunparams().put("execParams", resolutionResult.getActionRunparams(action));
                    action.setCloseCardAfterExecute(false);
                    actionExecuteTask.Execute(action);
                } else if (requestCode == RESOLUTIONEDIT_ACTIONFORM_REQUEST) {
                    // Same handling as a new resolution; only the dialog's edit mode differed when
                    // it was opened.
                    ResolutionInfo resolutionResult = (ResolutionInfo) data.getSerializableExtra("confirm_result");
                    action.getRunparams().put("execParams", resolutionResult.getActionRunparams(action));
                    action.setCloseCardAfterExecute(false);
                    actionExecuteTask.Execute(action);
                } else if (requestCode == RESOLUTIONTEMPLATE_ACTIONFORM_REQUEST) {
                    DialogResultIDInfo activityResult = (DialogResultIDInfo) data.getSerializableExtra("confirm_result");
                    // Template results do not go into execParams. The templateID inside the
                    // action's runparamsForAddResolution string is replaced, and that whole string
                    // becomes the action's run parameters. If the action has no such key, nothing
                    // is executed.
                    if (action.getRunparamsAll().containsKey("runparamsForAddResolution")) {
                        String runparams = action.getRunparamsAll().get("runparamsForAddResolution");
                        runparams = new JsonUtils(activity).updateRunparamsValue(runparams, "templateID", activityResult.getResultID());
                        action.setRunparamsFromString(runparams);
                        action.setCloseCardAfterExecute(false);
                        actionExecuteTask.Execute(action);
                    }
                } else if (requestCode == SENDEMAIL_ACTIONFORM_REQUEST) {
                    DialogResultIDInfo activityResult = (DialogResultIDInfo) data.getSerializableExtra("confirm_result");
                    // The picked ID is written into execParams under the toStaffUnitID name.
                    action.getRunparams().put("execParams", activityResult.getActionRunparams(action, "toStaffUnitID"));
                    action.setCloseCardAfterExecute(false);
                    actionExecuteTask.Execute(action);
                } else if (requestCode == RECPARTICIPANT_ACTIONFORM_REQUEST) {
                    RecParticipantInfo activityResult = (RecParticipantInfo) data.getSerializableExtra("confirm_result");
                    action.getRunparams().put("execParams", activityResult.getActionRunparams(action));
                    action.setCloseCardAfterExecute(false);
                    actionExecuteTask.Execute(action);
                } else if (requestCode == CONFIRM_ACTIONFORM_REQUEST) {

                    // Confirm keeps the execParams the action already carries. Only rejectProject
                    // adds the comment typed in the dialog and writes the parameters back.
                    ActionInfoN.ExecParams execParams = ActionInfoN.ExecParams.fromString(action.getRunparams().get("execParams"));
                    if (action.getAction().equalsIgnoreCase("rejectProject")) {
                        execParams.setComment(((ConfirmResultInfo) data.getSerializableExtra("confirm_result")).getComment());
                        action.getRunparams().put("execParams", new Gson().toJson(execParams));
                    }

                    // For these three entities, a required signature stops normal execution. The
                    // action and its parameters are kept in fields, and the signing flow runs the
                    // action later with signatures added. Other entities, and actions that need no
                    // signature, run at once.
                    if (execParams.getEntity().equals("doc_recparticipant") || execParams.getEntity().equals("doc_considerationtask")
                            || execParams.getEntity().equals("doc_executor")) {
                        if (execParams.isNeedIITSign()) {
                            actionInfoToSign = action;
                            execParamsToSign = execParams;
                            onSignDocumentRequest(execParams);
                            // Returning here means ActionExecuteTask runs only when the signing
                            // flow completes.
                            return;
                        }
                    }

                    actionExecuteTask.Execute(action);
                } else if (requestCode == NEW_CONFIRM_ACTIONFORM_REQUEST) {
                    // Unlike the other form paths, this one leaves the close-after-execute flag as
                    // the tapped button set it.
                    ConfirmResultInfo confirmResult = (ConfirmResultInfo) data.getSerializableExtra("confirm_result");
                    action.getRunparams().put("execParams", confirmResult.getActionRunparams(action));
                    actionExecuteTask.Execute(action);
                }
            }
        }
    }

    /**
     * Reads the signing method from the app's shared preferences; a missing value counts as
     * doNotUse. mobileID first fetches the user's phone numbers from the server. keyOnDevice
     * starts a key file pick, whose result returns through onActivityResult. Any other value only
     * warns that the task needs a signature, and the action is not run.
     */
    private void onSignDocumentRequest(final ActionInfoN.ExecParams docParams)
    {

        String signType = getContext().getSharedPreferences("Megapolis", Context.MODE_PRIVATE).getString("signType", null);
        if (signType == null) {
            signType = "doNotUse";
        }
        if (signType.equals("mobileID")) {
            LoginInfo loginParams = ((DocNetApplication) getActivity().getApplication()).getLoginData();
            String employeeID = ((DocNetApplication) getActivity().getApplication()).getEmployeeID();
            ArrayList<GetUserContacts> getUserContactsParams = new ArrayList<>();

            // The request list holds one entry, built from the login user name and the employee
            // ID.
            getUserContactsParams.add(new GetUserContacts(loginParams.getUsername(), employeeID));

            DocNetApplication.getApi().getUserContacts(((DocNetApplication) activity.getApplication()).getSessionKey(), getUserContactsParams).enqueue(new Callback<List<UserContacts>>()
            {
                @Override
                public void onResponse(Call<List<UserContacts>> call, Response<List<UserContacts>> response)
                {
                    if (response.isSuccessful()) {
                        // Only the first reply entry is read. With no numbers on file the user
                        // types one; otherwise the numbers are offered for a choice.
                        ArrayList<String> mobileIdContacts = response.body().get(0).getMobileIdContacts();
                        if (mobileIdContacts.size() == 0) {
                            showEnterPhoneDialog();
                        } else {
                            showMobileContactPicker(mobileIdContacts);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<UserContacts>> call, Throwable t)
                {
                    t.printStackTrace();
                    // A network failure also falls back to manual phone entry.
                    progressDialog.dismiss();

                    showEnterPhoneDialog();
                }
            });

        } else if (signType.equals("keyOnDevice")) {
            chooseKeyFile();
        } else {
             if(docParams.isNeedIITSign()){
                 Toast.makeText(getActivity(), getString(R.string.task_requires_QDS), Toast.LENGTH_LONG).show();
             }

        }

    }


    /**
     * The typed number is passed to the picker as a one-item list. The picker uses it at once
     * unless a number has already been saved.
     */
    private void showEnterPhoneDialog(){

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_number, null);
        new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(getString(R.string.enter_phone_number))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String phoneNumber = ((EditText) view.findViewById(R.id.et_mobile_phone)).getText().toString();
                        dialog.dismiss();
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(phoneNumber);
                        showMobileContactPicker(list);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * A saved number always wins: when one is stored, the given list is not used and no choice is
     * shown. With a single number it is used and saved. With several, the tapped one is used and
     * saved, so later signings skip the choice.
     */
    private void showMobileContactPicker(final ArrayList<String> mobileIdContacts) {
        String savedMobileIdContact = getContext().getSharedPreferences("Megapolis", Context.MODE_PRIVATE)
                .getString("savedMobileIdContact", null);
        if(savedMobileIdContact!=null){
         loadContentForMobileIdSign(savedMobileIdContact);
        }else{
            if (mobileIdContacts.size() == 1) {
                loadContentForMobileIdSign(mobileIdContacts.get(0));
                saveSharedPreference("savedMobileIdContact",mobileIdContacts.get(0));
            } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.choose_phone_number);
            builder.setItems(
                    mobileIdContacts.toArray(new CharSequence[mobileIdContacts.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadContentForMobileIdSign(mobileIdContacts.get(which));
                            saveSharedPreference("savedMobileIdContact",mobileIdContacts.get(which));
                        }
                    }
            );
            builder.create().show();
            }
        }

    }
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * later reads already see the value.
     */
    private void saveSharedPreference(String key, String value) {
        SharedPreferences pref = getContext().getSharedPreferences("Megapolis", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Asks the server for the content to sign for the pending entity and the open document, and
     * uses the first record of the first reply entry. Missing content or an error reply dismisses
     * the progress dialog and shows an error toast.
     */
    private void loadContentForMobileIdSign(final String mobileIdContact) {
        progressDialog.show();
        ArrayList<GetContentsForSign> contentForSign = new ArrayList<>();

        // execParamsToSign must already be set by onActivityResult; the document ID comes from the
        // hosting CardActivity.
        contentForSign.add(new GetContentsForSign(new GetContentsForSign.ExecParams(execParamsToSign.getEntity(), ((CardActivity) getActivity()).getDocumentInfo().getID().toString())));
        DocNetApplication.getApi().getContentForSign(((DocNetApplication) activity.getApplication()).getSessionKey(), contentForSign).enqueue(
                new Callback<List<ContentForSign>>() {
                    @Override
                    public void onResponse(Call<List<ContentForSign>> call, Response<List<ContentForSign>> response) {
                        if (response.isSuccessful()) {
                            ResultData resultData = response.body().get(0).getResultData().get(0);
                            if (resultData.getContent() != null) {
                                resultData.setFilename("FileToSign");
                                signedDocumentID = Long.toString(resultData.getID());
                                // The content is passed on as the Base64 text received. Only the
                                // key file path decodes it.
                                signDocumentMobileId(resultData.getContent(), mobileIdContact);
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ContentForSign>> call, Throwable t) {
                        t.printStackTrace();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the phone number, the document ID and the pending entity to request a mobile
     * signature. A success reply carries the request ID that is polled afterwards. A failure only
     * dismisses the progress dialog.
     */
    private void signDocumentMobileId(final String encodedDoc, final String mobileContact) {
        ArrayList<SignDocumentMobileID> signRequest = new ArrayList<>();
        String signedDocumentID = ((CardActivity) getActivity()).getDocumentInfo().getID().toString();
        signRequest.add(new SignDocumentMobileID(new SignDocumentMobileID.ExecParams(mobileContact, signedDocumentID, execParamsToSign.getEntity())));

        DocNetApplication.getApi().signDocumentMobileID(((DocNetApplication) activity.getApplication()).getSessionKey(), signRequest).enqueue(
                new Callback<List<MobileIdSignResult>>() {
                    @Override
                    public void onResponse(Call<List<MobileIdSignResult>> call, Response<List<MobileIdSignResult>> response) {
                        // The progress dialog closes before polling starts, so the user gets no
                        // indicator while the signature is confirmed on the phone.
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            // Kept for approveSignedDocument, which puts this content into the
                            // signature entry.
                            signedDocumentContent = encodedDoc;
                            String requestId = response.body().get(0).getRequestId();

                            startCheckingMobileIdStatus(requestId);
                        }

                    }

                    @Override
                    public void onFailure(Call<List<MobileIdSignResult>> call, Throwable t) {
                        t.printStackTrace();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Polls every 3 seconds, starting 3 seconds in, on a one-thread scheduler, which gives about
     * 20 checks within the limit. A runnable posted to the main thread for 60 seconds stops
     * polling and shows a timeout toast if no reply has reported the document as signed by then.
     * Each check only enqueues a request, so a slow reply does not delay the next check.
     */
    private void startCheckingMobileIdStatus(final String requestID) {
        scheduler =
                Executors.newScheduledThreadPool(1);
        final Runnable statusChecker = new Runnable() {
            @Override
            public void run() {
                checkMobileIdStatus(requestID);
            }
        };
        statusCheckerHandle =
                scheduler.scheduleAtFixedRate(statusChecker, 3, 3, TimeUnit.SECONDS);
        checkMobileIdStatusHandler = new Handler(Looper.getMainLooper());
        checkMobileIdStatusRunnable = new Runnable() {
            @Override
            public void run() {
                // isDone becomes true once the handle is cancelled, so after a successful check
                // this runnable does nothing even if it still fires.
                if (!statusCheckerHandle.isDone()) {
                    statusCheckerHandle.cancel(true);
                    scheduler.shutdown();
                    Toast.makeText(getActivity(), R.string.request_timeout, Toast.LENGTH_SHORT).show();
                }
            }
        };
        checkMobileIdStatusHandler.postDelayed(checkMobileIdStatusRunnable, 60 * 1000);
    }

    /**
     * Only the first status entry is read. A "not signed" reply or a failed request leaves polling
     * running until the next check or the timeout.
     */
    private void checkMobileIdStatus(final String requestID) {
        LoginInfo loginParams = ((DocNetApplication) getActivity().getApplication()).getLoginData();
        ArrayList<GetMobileIdSignatureStatus> parameters = new ArrayList<>();

        parameters.add(new GetMobileIdSignatureStatus(loginParams.getUsername(), requestID));
        DocNetApplication.getApi().getMobileIdSignatureStatus(((DocNetApplication) activity.getApplication())
                .getSessionKey(), parameters).enqueue(new Callback<List<MobileSignatureStatus>>() {
            @Override
            public void onResponse(Call<List<MobileSignatureStatus>> call, Response<List<MobileSignatureStatus>> response) {
                if (response.isSuccessful()) {
                    boolean documentIsSigned = response.body().get(0).getSignatureStatus();

                    if (documentIsSigned) {
                        // Polling and the timeout are stopped before approval. A reply still in
                        // flight that also reports signed finds actionInfoToSign already null, so
                        // the action runs only once.
                        checkMobileIdStatusHandler.removeCallbacks(checkMobileIdStatusRunnable);
                        statusCheckerHandle.cancel(true);
                        scheduler.shutdown();

                        approveSignedDocument(requestID);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MobileSignatureStatus>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds the signature entry for a mobile signature: the document ID, the content that was
     * sent, no certificate, the local time as day-month-year with 24-hour time, and the request
     * ID. It then runs the pending action with parameters that carry this entry. Errors are only
     * logged.
     */
    private void approveSignedDocument(String requestID) {
        try {
            String ID = ((CardActivity) getActivity()).getDocumentInfo().getID().toString();
            String timeStamp = DateFormat.format("dd-MM-y HH:mm:ss", new Date()).toString();
            if (actionInfoToSign != null) {
                ActionInfoN.ExecParams execParams = ActionInfoN.ExecParams.fromString(actionInfoToSign.getRunparams().get("execParams"));
                // The request ID is also passed when the plain parameters are converted into the
                // form that carries signatures.
                ActionInfoN.ExecParamsWithSignatures execParamsWithSignatures = ActionInfoN.ExecParamsWithSignatures.fromExecParams(execParams,requestID);
                ArrayList<Signatures> signatures = new ArrayList<>();
                signatures.add(new Signatures(ID, signedDocumentContent, null, timeStamp, true, requestID));
                // The TypeToken subclass keeps the generic list type, so Gson serializes the list
                // with its element type.
                execParamsWithSignatures.setSignatures(new Gson().toJson(signatures, new TypeToken<ArrayList<Signatures>>()
                {
                }.getType()));

                ActionExecuteTask actionExecuteTask = new ActionExecuteTask(activity,
                        actionExecuteRequestCompleteListener);
                // Replaces the plain execParams with the version that carries signatures before
                // the action runs.
                actionInfoToSign.getRunparams().put("execParams", new Gson().toJson(execParamsWithSignatures));
                actionExecuteTask.Execute(actionInfoToSign);
                actionInfoToSign = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as loadContentForMobileIdSign. Here the content is decoded from
     * Base64 and written to a file named FileToSign in the app's file storage, replacing any
     * earlier one, and that file is signed with the key loaded by readKey.
     */
    private void loadContentForSign() {
        progressDialog.show();
        ArrayList<GetContentsForSign> contentForSign = new ArrayList<>();

        contentForSign.add(new GetContentsForSign(new GetContentsForSign.ExecParams(execParamsToSign.getEntity(), ((CardActivity) getActivity()).getDocumentInfo().getID().toString())));
        DocNetApplication.getApi().getContentForSign(((DocNetApplication) activity.getApplication()).getSessionKey(), contentForSign).enqueue(
                new Callback<List<ContentForSign>>() {
                    @Override
                    public void onResponse(Call<List<ContentForSign>> call, Response<List<ContentForSign>> response) {
                        if (response.isSuccessful()) {
                            ResultData resultData = response.body().get(0).getResultData().get(0);
                            if (resultData.getContent() != null) {
                                byte[] bytes = Base64.decode(resultData.getContent(), Base64.DEFAULT);
                                resultData.setFilename("FileToSign");
                                File file = new File(new FileUtils(getActivity()).getFileStorage(), resultData.getFilename());
                                try {
                                    if (file.exists()) {
                                        // A failed delete is ignored, since the FileOutputStream
                                        // below truncates an existing file anyway.
                                        file.delete();

                                    }
                                } catch (Exception e) {
                                }

                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // try-with-resources closes the stream whether or not the write
                                // fails.
                                try (OutputStream os = new FileOutputStream(file)) {
                                    os.write(bytes);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The progress dialog is closed before signing, so signFile runs
                                // on the UI thread without an indicator.
                                progressDialog.dismiss();
                                signFile(file
                                );

                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ContentForSign>> call, Throwable t) {
                        t.printStackTrace();
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * Runs on the background executor started in showEnterPasswordDialog, so it must not touch
     * views directly.
     */
    private void readKey(byte[] file, String pass) throws Exception {
        EndUser endUser = ((DocNetApplication) getActivity().getApplication()).getEndUser();

        // A fixed JSON array of certificate authority settings. Each entry has issuer names, a
        // main address, OCSP, CMP and TSP addresses with ports, and in some entries the
        // directAccess or certsInKey flags.
        String data = "[  \n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"Акредитований центр сертифікації ключів ІДД ДФС\",\n" +
                "         \"Акредитований центр сертифікації ключів ІДД Міндоходів\",\n" +
                "         \"Акредитований центр сертифікації ключів ІДД ДПС\"\n" +
                "      ],\n" +
                "      \"address\":\"acskidd.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"acskidd.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"acskidd.gov.ua\",\n" +
                "      \"tspAddress\":\"acskidd.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"directAccess\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК органів юстиції України\",\n" +
                "         \"CA of the Justice of Ukraine\",\n" +
                "         \"АЦСК Держінформюсту\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.informjust.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.informjust.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"ca.informjust.ua\",\n" +
                "      \"tspAddress\":\"ca.informjust.ua\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"directAccess\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"Акредитований центр сертифікації ключів Укрзалізниці\",\n" +
                "         \"ЦСК Укрзалізниці\"\n" +
                "      ],\n" +
                "      \"address\":\"csk.uz.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"csk.uz.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"csk.uz.gov.ua\",\n" +
                "      \"tspAddress\":\"csk.uz.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК \\\"MASTERKEY\\\" ТОВ \\\"АРТ-МАСТЕР\\\"\",\n" +
                "         \"ЦСК \\\"MASTERKEY\\\" ТОВ \\\"АРТ-МАСТЕР\\\"\",\n" +
                "         \"ТОВ \\\"Арт-мастер\\\"\"\n" +
                "      ],\n" +
                "      \"address\":\"masterkey.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ocsp.masterkey.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"masterkey.ua\",\n" +
                "      \"tspAddress\":\"tsp.masterkey.ua/services/tsp/\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК ТОВ \\\"КС\\\"\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.ksystems.com.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.ksystems.com.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"ca.ksystems.com.ua\",\n" +
                "      \"tspAddress\":\"ca.ksystems.com.ua\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК ДП «УСС»\",\n" +
                "         \"АЦСК ДП \\\"УСС\\\"\"\n" +
                "      ],\n" +
                "      \"address\":\"csk.uss.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"csk.uss.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"csk.uss.gov.ua\",\n" +
                "      \"tspAddress\":\"csk.uss.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"directAccess\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК Публічного акціонерного товариства \\\"УкрСиббанк\\\"\"\n" +
                "      ],\n" +
                "      \"address\":\"csk.ukrsibbank.com\",\n" +
                "      \"ocspAccessPointAddress\":\"csk.ukrsibbank.com/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"csk.ukrsibbank.com\",\n" +
                "      \"tspAddress\":\"csk.ukrsibbank.com\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК АТ КБ «ПРИВАТБАНК»\",\n" +
                "         \"АЦСК ПАТ КБ «ПРИВАТБАНК»\",\n" +
                "         \"АЦСК «ПРИВАТБАНК»\"\n" +
                "      ],\n" +
                "      \"address\":\"acsk.privatbank.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"acsk.privatbank.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"acsk.privatbank.ua\",\n" +
                "      \"tspAddress\":\"acsk.privatbank.ua\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"directAccess\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"Акредитований Центр сертифікації ключів Збройних Сил\",\n" +
                "         \"Акредитований центр сертифікації ключів Збройних Сил\",\n" +
                "         \"Armed Forces of Ukraine Certificate authority\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.mil.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.mil.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"ca.mil.gov.ua\",\n" +
                "      \"tspAddress\":\"ca.mil.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"Кваліфікований надавач ЕДП \\\"Військова частина 2428\\\"\",\n" +
                "         \"АЦСК Державної прикордонної служби України\"\n" +
                "      ],\n" +
                "      \"address\":\"acsk.dpsu.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"acsk.dpsu.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"acsk.dpsu.gov.ua\",\n" +
                "      \"tspAddress\":\"acsk.dpsu.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК ринку електричної енергії\"\n" +
                "      ],\n" +
                "      \"address\":\"acsk.er.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"acsk.er.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"acsk.er.gov.ua\",\n" +
                "      \"tspAddress\":\"acsk.er.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК МВС України\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.mvs.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.mvs.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"ca.mvs.gov.ua\",\n" +
                "      \"tspAddress\":\"ca.mvs.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК Національного банку України\"\n" +
                "      ],\n" +
                "      \"address\":\"canbu.bank.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"canbu.bank.gov.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"canbu.bank.gov.ua\",\n" +
                "      \"tspAddress\":\"canbu.bank.gov.ua\",\n" +
                "      \"tspAddressPort\":\"80\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК ТОВ \\\"Центр сертифікації ключів \\\"Україна\\\"\",\n" +
                "         \"ТОВ \\\"Центр сертифікації ключів \\\"Україна\\\"\"\n" +
                "      ],\n" +
                "      \"address\":\"uakey.com.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"uakey.com.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"uakey.com.ua\",\n" +
                "      \"tspAddress\":\"uakey.com.ua\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"directAccess\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК Державної казначейської служби України\",\n" +
                "         \"ЦСК Державної казначейської служби України\"\n" +
                "      ],\n" +
                "      \"address\":\"acsk.treasury.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ocsp.treasury.gov.ua/OCSPsrv/ocsp\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"\",\n" +
                "      \"tspAddress\":\"ocsp.treasury.gov.ua/TspHTTPServer/tsp\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"certsInKey\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"Акредитований центр сертифікації ключів ПАТ \\\"НДУ\\\"\",\n" +
                "         \"Акредитований центр сертифікації ключів ПАТ НДУ\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.csd.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.csd.ua/public/ocsp\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"ca.csd.ua/public/x509/cmp\",\n" +
                "      \"tspAddress\":\"ca.csd.ua/public/tsa\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"certsInKey\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК 'eSign' ТОВ 'Альтерсайн'\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.altersign.com.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.altersign.com.ua/services/ocsp/\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"\",\n" +
                "      \"tspAddress\":\"\",\n" +
                "      \"tspAddressPort\":\"\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК ДП 'Український інститут інтелектуальної власності'\"\n" +
                "      ],\n" +
                "      \"address\":\"acsk.uipv.org\",\n" +
                "      \"ocspAccessPointAddress\":\"ocsp.acsk.uipv.org\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"\",\n" +
                "      \"tspAddress\":\"\",\n" +
                "      \"tspAddressPort\":\"\"\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"Акредитований центр сертифікації ключів АТ \\\"Ощадбанк\\\"\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.oschadbank.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.oschadbank.ua/public/ocsp\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"\",\n" +
                "      \"tspAddress\":\"ca.oschadbank.ua/public/tsa\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"certsInKey\":true\n" +
                "   },\n" +
                "   {  \n" +
                "      \"issuerCNs\":[  \n" +
                "         \"АЦСК Генеральної прокуратури України\"\n" +
                "      ],\n" +
                "      \"address\":\"ca.gp.gov.ua\",\n" +
                "      \"ocspAccessPointAddress\":\"ca.gp.gov.ua/ocsp\",\n" +
                "      \"ocspAccessPointPort\":\"80\",\n" +
                "      \"cmpAddress\":\"\",\n" +
                "      \"tspAddress\":\"ca.gp.gov.ua/tsp\",\n" +
                "      \"tspAddressPort\":\"80\",\n" +
                "      \"certsInKey\":true\n" +
                "   }\n" +
                "]";
        // Gson maps each entry to an AcskData object; the anonymous TypeToken keeps the List
        // element type.
        List<AcskData> acskDataList = new Gson().fromJson(data, new TypeToken<List<AcskData>>(){}.getType());
        // Stays null if any attempt succeeds, and otherwise holds the error of the last setting
        // tried.
        Exception lastException = null;
        // try each CA's settings until the key can be read
        for (AcskData acskData : acskDataList) {
            ((DocNetApplication) getActivity().getApplication()).setAcskSettings(acskData);
            // Each setting is installed in the application before its attempt, so after a success
            // the matching setting stays active for signing.
            try {
                endUser.ReadPrivateKeyBinary(file, pass);
                // A success after earlier failures clears their error, so nothing is thrown.
                lastException = null;
                break;
            } catch (Exception e) {
                lastException = e;
            }
        }
        // When every setting fails, the last error goes back to showEnterPasswordDialog, which
        // shows its message.
        if (lastException != null) throw lastException;
    }

    /**
     * Accepts a file of any MIME type. The pick returns through onActivityResult under
     * PICKFILE_REQUEST_CODE.
     */
    private void chooseKeyFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_REQUEST_CODE);
    }


    /**
     * Signs the file into a file with the same name plus .p7s, so FileToSign becomes
     * FileToSign.p7s. It then Base64-encodes that signature and the key owner's certificate, and
     * runs the pending action with a signature entry built from them. Errors in either block are
     * only logged.
     */
    private void signFile(File file) {
        File fileSigned = new File(new FileUtils(getActivity()).getFileStorage(), file.getName() + ".p7s");
        EndUser endUser = ((DocNetApplication) getActivity().getApplication()).getEndUser();

        try {
            endUser.SignFile(file.getAbsolutePath(), fileSigned.getAbsolutePath(), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String ID = ((CardActivity) getActivity()).getDocumentInfo().getID().toString();
            String encodedString = Base64.encodeToString(FileUtils.read(fileSigned), Base64.DEFAULT);
            String certBase64 = Base64.encodeToString(endUser.GetOwnCertificate(), Base64.DEFAULT);
            // The signing time comes from verifying the new signature rather than from the device
            // clock, in the same format as the mobile path.
            String timeStamp = DateFormat.format("dd-MM-y HH:mm:ss", endUser.VerifyFileWithExternalSign(file.getAbsolutePath(), fileSigned.getAbsolutePath()).GetTimeInfo().GetTime()).toString();
            if (actionInfoToSign != null) {
                ActionInfoN.ExecParams execParams = ActionInfoN.ExecParams.fromString(actionInfoToSign.getRunparams().get("execParams"));

                ActionInfoN.ExecParamsWithSignatures execParamsWithSignatures = ActionInfoN.ExecParamsWithSignatures.fromExecParams(execParams);
                ArrayList<Signatures> signatures = new ArrayList<>();
                signatures.add(new Signatures(ID, encodedString, certBase64, timeStamp));
                execParamsWithSignatures.setSignatures(new Gson().toJson(signatures, new TypeToken<ArrayList<Signatures>>() {
                }.getType()));

                ActionExecuteTask actionExecuteTask = new ActionExecuteTask(activity,
                        actionExecuteRequestCompleteListener);
                actionInfoToSign.getRunparams().put("execParams", new Gson().toJson(execParamsWithSignatures));
                actionExecuteTask.Execute(actionInfoToSign);
                // Clearing the pending action keeps a repeated call from running it twice.
                actionInfoToSign = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges the completion of ActionExecuteTask to the fragment's listener. Without a listener
     * the result is dropped.
     */
    ActionExecuteTask.ActionExecuteRequestCompleteListener actionExecuteRequestCompleteListener
            = new ActionExecuteTask.ActionExecuteRequestCompleteListener()
    {
        @Override
        public void onActionExecuteRequestComplete(String result, ActionInfo action, boolean hasError)
        {
            if (actionCompletedCallback != null) {
                actionCompletedCallback.setOnActionCompleted(action, result, hasError);
            }
        }
    };

    /**
     * Each row shows one card block: its HTML text in an expandable layout whose collapsed height
     * depends on the list's size, plus a one-row grid of that block's action buttons.
     */
    public class CardBlockListAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<CardBlockInfo> blocks;

        public CardBlockListAdapter(Context context, ArrayList<CardBlockInfo> blocks, ListView listView)
        {
            this.context = context;
            this.blocks = blocks;
            this.listView = listView;
        }

        private ListView listView;

        @Override
        public int getCount()
        {
            return blocks.size();
        }

        @Override
        public Object getItem(int position)
        {
            return blocks.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent)
        {
            View view = rowView;

            // A recycled row is reused, but every part of it is bound again below.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_card_blockinfo_item, parent, false);
            }

            if (blocks != null && blocks.size() > position) {
                final CardBlockInfo cardBlock = blocks.get(position);

                final ExpandableLinearLayout block = (ExpandableLinearLayout) view.findViewById(R.id.textblock);
                // All rows share one expand listener, which only changes the icon of the tapped
                // row's handle.
                block.setOnExpandListener(expandListener);
                TextView text = (TextView) view.findViewById(R.id.text);
                ImageButton button = (ImageButton) view.findViewById(R.id.expand);
                View divider = view.findViewById(R.id.divider);

                // Block text is HTML and is rendered as styled text.
                text.setText(Html.fromHtml(cardBlock.getText()));

                int deviceHeight = 0;
                int textHeight = 0;
                int numBlocks = 0;
                int collapsedHeight = 0;

                // Measured with its width capped at the list's width and no height limit, so
                // textHeight is the full height of the text at that width.
                int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int measureWidth = View.MeasureSpec.makeMeasureSpec(listView.getMeasuredWidth(), View.MeasureSpec.AT_MOST);

                text.measure(measureWidth, measureHeight);
                textHeight = text.getMeasuredHeight();

                numBlocks = getCount();

                int measureButtonHeight = CommonUtils.toPixels(50, getResources().getDisplayMetrics());
                // The space for text is the list height minus 64 pixels minus one button height
                // per block action. For example, a 1000 pixel list with one 150 pixel action
                // leaves 786; with 3 blocks each block gets 262.
                deviceHeight = listView.getMeasuredHeight() - 64 - cardBlock.getActions().size() * measureButtonHeight;
                if (numBlocks <= 0 && numBlocks >= 3) {
                    collapsedHeight = deviceHeight / 3;
                } else {
                    collapsedHeight = deviceHeight / numBlocks;
                }

                // The 20 pixel allowance is added to the text height, so a short block collapses
                // no lower than its full text. For example, min(262, 200 + 20) gives 220.
                block.setCollapsedHeight(Math.min(collapsedHeight, textHeight + 20));

                // Only the last block has no divider below it.
                divider.setVisibility(position == numBlocks - 1 ? View.GONE : View.VISIBLE);

                GridView gridActions = (GridView) view.findViewById(R.id.actions);
                if (cardBlock.getActions().size() > 0) {
                    gridActions.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = gridActions.getLayoutParams();
                    // One column per action, each as wide as one button, so the grid forms a
                    // single row exactly as wide as its buttons.
                    lp.width = cardBlock.getActions().size() * measureButtonHeight;
                    lp.height = measureButtonHeight;
                    gridActions.setLayoutParams(lp);
                    gridActions.setNumColumns(cardBlock.getActions().size());

                    BlockActionListAdapter adapter = new BlockActionListAdapter(getActivity(), cardBlock.getActions());
                    gridActions.setAdapter(adapter);
                } else {
                    gridActions.setVisibility(View.GONE);
                }
            }

            return view;
        }

    }

    /**
     * One full-size text button per sub-action, sharing subActionButtonClickListener. A recycled
     * row is returned as it is, keeping the title and tag it was built with.
     */
    public class SubActionListAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<ActionInfo> actions;

        public SubActionListAdapter(Context context, ArrayList<ActionInfo> actions)
        {
            this.mContext = context;
            this.actions = actions;
        }

        @Override
        public int getCount()
        {
            return actions.size();
        }

        @Override
        public Object getItem(int position)
        {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent)
        {
            View view;
            if (rowView == null) {
                // get selected action for the list position
                ActionInfo action = actions.get(position);

                // create a new Button
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                Button btnSubAction = new Button(mContext);
                btnSubAction.setLayoutParams(lp);

                btnSubAction.setText(action.getTitle());
                btnSubAction.setOnClickListener(subActionButtonClickListener);
                btnSubAction.setTag(action);
                view = btnSubAction;
            } else {
                view = rowView;
            }

            return view;
        }

    }

    /**
     * One square image button per block action, 50 dp on each side. When no cached icon exists, a
     * default icon is used. A recycled row is returned as it is.
     */
    public class BlockActionListAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<ActionInfo> actions;

        public BlockActionListAdapter(Context context, ArrayList<ActionInfo> actions)
        {
            this.mContext = context;
            this.actions = actions;
        }

        @Override
        public int getCount()
        {
            return actions.size();
        }

        @Override
        public Object getItem(int position)
        {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent)
        {
            View view;
            if (rowView == null) {
                // get selected action for the list position
                ActionInfo action = actions.get(position);

                // dimension of action button
                int measureHeight = CommonUtils.toPixels(50, getResources().getDisplayMetrics());

                // create a new ImageButton
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(measureHeight, measureHeight);
                ImageButton btnAction = new ImageButton(mContext);
                btnAction.setLayoutParams(lp);

                Bitmap image = ((DocNetApplication) activity.getApplication()).getCachedIconResource(action.getIcon());
                if (image != null) {
                    btnAction.setImageBitmap(image);
                } else {
                    btnAction.setImageDrawable(getResources().getDrawable(R.drawable.icon_actions_default));
                }

                // A transparent background lets the icon fill the button, and CENTER_CROP trims it
                // to the square.
                btnAction.setBackground(getResources().getDrawable(R.drawable.docnet_btn_transparent_holo_dark));
                btnAction.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // execute action on click
                btnAction.setOnClickListener(blockActionButtonClickListener);

                // keep action to execute
                btnAction.setTag(action);
                view = btnAction;
            } else {
                view = rowView;
            }

            return view;
        }

    }
    /**
     * Receives the action, the server's result text and an error flag after each execution,
     * whether or not the action was signed.
     */
    public interface ActionCompletedListener {
        void setOnActionCompleted(ActionInfo action, String result, boolean hasError);
    }

    /**
     * Called with the bound card when the load-documents button is tapped.
     */
    public interface DocumentLoadRequestListener {
        void setOnRequestDocumentLoad(CardInfo card);
    }
}
