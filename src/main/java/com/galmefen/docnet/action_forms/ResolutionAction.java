/*
 * Android form activity for composing or editing a resolution: a task type, an execution term, a
 * comment, a self-control switch and a list of performers, each with a role and a staff unit.
 * LoadServerData starts loads of the role and task-type tables and the executor templates, and in
 * edit mode the stored resolution and then its executors. Each load's listener stores its table or
 * model and re-binds the form. Every widget writes into the one ResolutionInfo held in
 * resolutionResult, which the performer list adapter also reads, and each edit re-runs
 * validateButtons so the approve button is enabled only while that model is valid. The approve and
 * cancel buttons end the activity; approval returns the model and the action in the result intent.
 */
package com.galmefen.docnet.action_forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.controls.DatePickerDialogFragment;
import com.galmefen.docnet.controls.DatePickerDialogFragment.DatePickerFragmentListener;
import com.galmefen.docnet.controls.StaffUnitListDialogFragment;
import com.galmefen.docnet.controls.StaffUnitListDialogFragment.PerformersDialogListener;
import com.galmefen.docnet.controls.StaffUnitListDialogFragment.PerformersDialogResultInfo;
import com.galmefen.docnet.models.ResolutionExecutorInfo;
import com.galmefen.docnet.models.dialog_result.ResolutionInfo;
import com.galmefen.docnet.services.ListItemsLoadRequestTask;
import com.galmefen.docnet.services.ListItemsLoadRequestTask.ListItemsLoadRequestCompleteListener;
import com.galmefen.docnet.services.ResolutionExecutorsForTemplateLoadRequestTask;
import com.galmefen.docnet.services.ResolutionExecutorsForTemplateLoadRequestTask.ResolutionExecutorsForTemplateLoadRequestCompleteListener;
import com.galmefen.docnet.services.ResolutionExecutorsLoadRequestTask;
import com.galmefen.docnet.services.ResolutionExecutorsLoadRequestTask.ResolutionExecutorsLoadRequestCompleteListener;
import com.galmefen.docnet.services.ResolutionLoadRequestTask;
import com.galmefen.docnet.services.ResolutionLoadRequestTask.ResolutionLoadRequestCompleteListener;
import com.galmefen.docnet.services.UbmEnumLoadRequestTask;
import com.galmefen.docnet.services.UbmEnumLoadRequestTask.UbmEnumLoadRequestCompleteListener;
import com.galmefen.docnet.utils.BitmapUtils;
import com.galmefen.docnet.utils.JsonUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;

/**
 * From inherited members it uses activity, action, isEditMode and hideKeyboard, and it overrides
 * the onCreate, InitControls, LoadServerData and onSoftKeyboardShown hooks.
 */
public class ResolutionAction extends BaseAction {
	private Button buttonPerformersTemplates;
	private TextView headerText;
	private EditText taskTypeText;
	private EditText executionTerm;
	private EditText commentText;
	private Switch switchSelfControl;
	private ImageButton imageButton1;
	private ImageButton imageButton2;
	private ListView listView;
	/**
	 * InitControls creates the first adapter, and both executor-load listeners replace it after
	 * they change the performer list.
	 */
	private PerformerListAdapter listAdapter;
	/**
	 * The single model every control writes into. In edit mode the resolution-load listener swaps
	 * it for the server copy, and btnClickListener sends it back in the result intent.
	 */
	private ResolutionInfo resolutionResult;
	private boolean executorsTemplateLoaded = false;
	/**
	 * These flags are set by the load listeners. BindControlsAfterDataLoad gates binding on
	 * taskTypeLoaded and, in edit mode, on resolutionEditLoaded.
	 */
	private boolean executorRolesLoaded = false;
	private boolean taskTypeLoaded = false;
	private boolean resolutionEditLoaded = false;
	/**
	 * The lookup tables start empty so adapters and get calls work before the loads finish, and
	 * the listeners replace them rather than fill them. The role and task-type tables map a code
	 * to its caption, and the template table maps a template ID to its caption.
	 */
	private Hashtable<String, String> executorRoles = new Hashtable<String, String>();
	private Hashtable<String, String> taskType = new Hashtable<String, String>();
	private Hashtable<Long, String> executorsTemplate = new Hashtable<Long, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The model gets one blank performer row so the list opens with a row to fill. It is set
		// before super.onCreate so it is already in place if that call leads into InitControls,
		// which hands it to the list adapter.
		setContentView(R.layout.action_form_resolution);
		resolutionResult = new ResolutionInfo();
		resolutionResult.addPerformer();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void LoadServerData() {
		// Each of these loads reports through a listener below that stores its table and calls
		// BindControlsAfterDataLoad, so the form re-binds as each one arrives.
		new UbmEnumLoadRequestTask(this.activity,
				ubmEnumLoadRequestCompleteListener, "DOC_EXECUTORROLE")
				.Execute();
		new UbmEnumLoadRequestTask(this.activity,
				ubmEnumLoadRequestCompleteListener, "DOC_RESTASKTYPE")
				.Execute();
		new ListItemsLoadRequestTask(this.activity,
				listItemsLoadRequestCompleteListener, "doc_executorstemplate")
				.Execute();
		if (this.isEditMode) {
			// In edit mode the resolution ID comes from the action's run parameters under "ID". It
			// must parse as a decimal long, or Long.parseLong throws NumberFormatException. The
			// resolution's executors are fetched later, by the listener, once the resolution
			// itself has arrived.
			String sId = new JsonUtils(activity).extractRunparamsValue(
					action.getRunparams(), "ID");
			Long ID = Long.parseLong(sId);
			new ResolutionLoadRequestTask(this.activity,
					resolutionLoadRequestCompleteListener, ID).Execute(true);
		}

	}

	/**
	 * Both enumeration loads share this listener. objectCode tells which table arrived, and a code
	 * matching neither still triggers a re-bind.
	 */
	private UbmEnumLoadRequestCompleteListener ubmEnumLoadRequestCompleteListener = new UbmEnumLoadRequestCompleteListener() {

		@SuppressWarnings("unused")
		@Override
		public void onUbmEnumLoadRequestComplete(
				Hashtable<String, String> ubmEnum, String objectCode,
				boolean hasError) {
			if (objectCode.equals("DOC_EXECUTORROLE")) {
				executorRoles = ubmEnum;
				executorRolesLoaded = true;
			} else if (objectCode.equals("DOC_RESTASKTYPE")) {
				taskType = ubmEnum;
				taskTypeLoaded = true;
			}
			BindControlsAfterDataLoad();
		}
	};
	/**
	 * Only the executor-template list is expected here. Its table feeds the template dialog, whose
	 * keys are template IDs.
	 */
	private ListItemsLoadRequestCompleteListener listItemsLoadRequestCompleteListener = new ListItemsLoadRequestCompleteListener() {

		@SuppressWarnings("unused")
		@Override
		public void onListItemsLoadRequestComplete(
				Hashtable<Long, String> listItems, String objectCode,
				boolean hasError) {
			if (objectCode.equals("doc_executorstemplate")) {
				executorsTemplate = listItems;
				executorsTemplateLoaded = true;
			}
			BindControlsAfterDataLoad();
		}
	};
	/**
	 * A template choice replaces the performer list rather than merging into it. A new adapter is
	 * built on the model, and validation re-runs because the new performers may or may not be
	 * filled.
	 */
	private ResolutionExecutorsForTemplateLoadRequestCompleteListener resolutionExecutorsForTemplateLoadRequestCompleteListener = new ResolutionExecutorsForTemplateLoadRequestCompleteListener() {

		@Override
		public void onResolutionExecutorsForTemplateLoadRequestComplete(
				ArrayList<ResolutionExecutorInfo> listItems, Long templateId,
				boolean hasError) {
			resolutionResult.setPerformers(listItems);
			listAdapter = new PerformerListAdapter(activity, resolutionResult);
			listView.setAdapter(listAdapter);
			validateButtons();
		}
	};
	/**
	 * Replaces the whole model with the stored resolution. The list adapter keeps wrapping the
	 * previous model until the executors listener builds a new one on the replacement. The form is
	 * bound first, then the executors load is started with the loaded ID.
	 */
	private ResolutionLoadRequestCompleteListener resolutionLoadRequestCompleteListener = new ResolutionLoadRequestCompleteListener() {

		@Override
		public void onResolutionLoadRequestComplete(ResolutionInfo info,
				boolean hasError) {
			resolutionResult = info;
			resolutionEditLoaded = true;
			BindControlsAfterDataLoad();
			new ResolutionExecutorsLoadRequestTask(activity,
					resolutionExecutorsLoadRequestCompleteListener, info.getID())
					.Execute(true);

		}
	};
	/**
	 * Puts the stored performers on the current model and rebuilds the adapter, so the list shows
	 * them and row edits reach the loaded model.
	 */
	private ResolutionExecutorsLoadRequestCompleteListener resolutionExecutorsLoadRequestCompleteListener = new ResolutionExecutorsLoadRequestCompleteListener() {

		@Override
		public void onResolutionExecutorsLoadRequestComplete(
				ArrayList<ResolutionExecutorInfo> listItems, boolean hasError) {
			resolutionResult.setPerformers(listItems);
			listAdapter = new PerformerListAdapter(activity, resolutionResult);
			listView.setAdapter(listAdapter);
			validateButtons();
		}
	};

	/**
	 * Both branches call bindDataToForm, so the form binds on every completed load once task types
	 * are in. In edit mode, if DOC_RESTASKTYPE finishes before the resolution, the first bind
	 * shows the fresh model's blank values, and the resolution listener's later call fills in the
	 * stored ones.
	 */
	private void BindControlsAfterDataLoad() {
		if ((isEditMode && resolutionEditLoaded && taskTypeLoaded)) {
			bindDataToForm();
		} else if ((taskTypeLoaded)) {
			bindDataToForm();
		}
	}

	@Override
	protected void InitControls() {
		super.InitControls();
		headerText = (TextView) this.findViewById(R.id.headerText);
		taskTypeText = (EditText) this.findViewById(R.id.taskTypeText);
		executionTerm = (EditText) this.findViewById(R.id.deadlineText);
		commentText = (EditText) this.findViewById(R.id.commentText);
		switchSelfControl = (Switch) this.findViewById(R.id.switchSelfControl);
		imageButton1 = (ImageButton) this.findViewById(R.id.imageButton1);
		imageButton2 = (ImageButton) this.findViewById(R.id.imageButton2);
		listView = (ListView) this.findViewById(R.id.listPerformers);
		buttonPerformersTemplates = (Button) this
				.findViewById(R.id.buttonPerformersTemplates);
		headerText.setText(action.getTitle());
		taskTypeText.setOnClickListener(taskTypeClickListener);
		executionTerm.setOnClickListener(executionTermClickListener);
		listAdapter = new PerformerListAdapter(this, resolutionResult);
		listView.setAdapter(listAdapter);
		buttonPerformersTemplates
				.setOnClickListener(buttonPerformersTemplatesClickListener);
		imageButton1.setOnClickListener(btnClickListener);
		imageButton2.setOnClickListener(btnClickListener);
		// The tags carry the result codes that btnClickListener parses back.
		imageButton1.setTag(Activity.RESULT_OK);
		imageButton2.setTag(Activity.RESULT_CANCELED);
		// Runs last so the forced task type and roles land on the model the adapter already shows.
		updateDataForDisabledFields();
	}

	/**
	 * When "taskType" is listed as disabled (matched ignoring case), the task type comes from the
	 * run parameter of that name instead of the dialog. If it is the information type, every
	 * current performer gets the INFO role; at this point that is the single blank row.
	 */
	private void updateDataForDisabledFields() {
		for (int j = 0; j <= action.getDisabledFields().size() - 1; j++) {
			if (action.getDisabledFields().get(j)
					.equalsIgnoreCase("taskType")) {
				String taskTypeCode = new JsonUtils(activity).extractRunparamsValue(
						action.getRunparams(), "taskType");
				resolutionResult.setTaskType(taskTypeCode);
				if (resolutionResult.isTaskTypeEqualsInformation()) {
					for (ResolutionExecutorInfo info : resolutionResult
							.getPerformers()) {
						info.setRoleCode("INFO");
					}
				}
			}
		}
	}

	/**
	 * Copies model values into the widgets. The task-type caption is looked up by code in
	 * taskType, which is why binding waits for that table.
	 */
	private void bindDataToForm() {
		if (resolutionResult.getShortText().length() > 0) {
			commentText.setText(resolutionResult.getShortText());
		}
		if (resolutionResult.getTaskType().length() > 0) {
			taskTypeText.setText(taskType.get(resolutionResult.getTaskType()));
			taskTypeText.setBackground(getResources().getDrawable(
					R.drawable.docnet_edit_text_holo_dark));
		}

		// The term turns pink when it falls at or before the same moment yesterday. For example,
		// at 10:00 today the threshold is 10:00 yesterday: a term of yesterday at 09:00 shows
		// pink, and any term later than the threshold, such as one today, shows white.
		if (resolutionResult.getExecutionTerm() != null) {
			GregorianCalendar date = resolutionResult.getExecutionTerm();
			executionTerm.setText(DateFormat.getDateInstance(DateFormat.LONG)
					.format(date.getTime()));
			GregorianCalendar today = new GregorianCalendar();
			today.add(Calendar.DATE, -1);
			if (date.compareTo(today) <= 0) {
				executionTerm.setTextColor(getResources().getColor(
						R.color.Pink));
			} else {
				executionTerm.setTextColor(getResources().getColor(
						R.color.White_Snow));
			}
		}
		switchSelfControl.setChecked(resolutionResult.isForMyControl());
		// A disabled task type is greyed and loses its click listener, so the dialog cannot
		// override the run-parameter value. This runs after the styling above, so its background
		// is the one that stays.
		for (int j = 0; j <= this.action.getDisabledFields().size() - 1; j++) {
			if (action.getDisabledFields().get(j)
					.equalsIgnoreCase("taskType")) {
				taskTypeText.setBackground(getResources().getDrawable(
						R.drawable.docnet_edit_text_dis_holo_dark));
				taskTypeText.setOnClickListener(null);
			}
		}

	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		if (isShowing == false) {
			// Comment text is stored when the keyboard hides, and again when a button is pressed.
			// An empty comment gets the required background. validateButtons runs either way.
			resolutionResult.setShortText(commentText.getText().toString());
			if (commentText.getText().length() > 0) {
				commentText.setBackground(getResources().getDrawable(
						R.drawable.bg_edittext_multiline_normal));
			} else {
				commentText.setBackground(getResources().getDrawable(
						R.drawable.bg_edittext_multiline_required));
			}
		}
		validateButtons();

	}

	/**
	 * Enables approve only while the model reports valid. The icon is decoded from resources on
	 * each call and, when invalid, drawn at opacity 128 of 255 so it looks dimmed. Every edit path
	 * calls this after changing the model.
	 */
	private boolean validateButtons() {
		boolean result = resolutionResult.isValid();
		imageButton1.setEnabled(result);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_actions_approve);
		if (!result)
			bmp = BitmapUtils.adjustBitmapOpacity(bmp, 128);
		imageButton1.setImageBitmap(bmp);
		return result;
	}

	private View.OnClickListener executionTermClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The picker gets the stored term, or now when none is set, as initDate, and the
			// current moment as minDate.
			hideKeyboard();
			DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
			datePickerDialogFragment
					.setOnDateSelectedListener(new DatePickerFragmentListener() {

						@Override
						public void onDateSelected(GregorianCalendar date) {
							executionTerm.setText(DateFormat.getDateInstance(
									DateFormat.LONG).format(date.getTime()));
							resolutionResult.setExecutionTerm(date);
							GregorianCalendar today = new GregorianCalendar();
							today.add(Calendar.DATE, -1);
							if (date.compareTo(today) <= 0) {
								executionTerm.setTextColor(getResources()
										.getColor(R.color.Pink));
							} else {
								executionTerm.setTextColor(getResources()
										.getColor(R.color.White_Snow));
							}
							validateButtons();
						}
					});
			Bundle bundle = new Bundle();
			bundle.putSerializable(
					"initDate",
					resolutionResult.getExecutionTerm() == null ? new GregorianCalendar()
							: resolutionResult.getExecutionTerm());
			bundle.putSerializable("minDate", new Date());
			datePickerDialogFragment.setArguments(bundle);
			datePickerDialogFragment.setCancelable(true);
			datePickerDialogFragment.show(getFragmentManager(), "0");

		}
	};

	private View.OnClickListener taskTypeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ind is the current task type's position in taskType's key order, or -1 so that no
			// row starts checked. The dialog's adapter builds its rows from the same table's key
			// array, so positions line up while the table is unchanged.
			int ind = -1;
				if (resolutionResult.getTaskType() != null
						&& resolutionResult.getTaskType().length() > 0) {
					ArrayList<String> keys = new ArrayList<String>(
							taskType.keySet());

					for (int i = 0; i < keys.size(); i++) {
						String obj = keys.get(i);
						if (obj.equals(resolutionResult.getTaskType()))
							ind = i;
					}
				}
				final int taskTypeIndex = ind;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(R.string.resolution_tasktype)
						.setSingleChoiceItems(new ExecutorRolesListAdapter(
								activity, taskType), taskTypeIndex,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int i) {
										// When a tapped row is checked but drawn disabled, its
										// check is cleared and Select is disabled; any other tap
										// enables Select. ExecutorRolesListAdapter enables every
										// row, so in this dialog any tap enables Select.
										Button buttonPositive = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
										int selectedPosition = ((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition();

										ListView lv = ((AlertDialog) dialog)
												.getListView();
										CheckedTextView v = (CheckedTextView) getViewByPosition(
												selectedPosition, lv);
										if (v.isChecked() && !v.isEnabled()) {
											v.setChecked(false);
											buttonPositive.setEnabled(false);
										}
										else
											buttonPositive.setEnabled(true);
									}
								})
						.setPositiveButton(R.string.select,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// The key array is rebuilt from taskType in the same order
										// the adapter used, so the checked position maps back to
										// the chosen code.
										String[] keys = taskType.keySet()
												.toArray(
														new String[taskType
																.size()]);
										int selectedPosition = ((AlertDialog) dialog)
												.getListView()
												.getCheckedItemPosition();
										resolutionResult
												.setTaskType(keys[selectedPosition]);
										// The term field is reset to the normal background first.
										// The on-date task type then marks it required, while the
										// information type instead forces every performer to INFO.
										executionTerm
												.setBackground(getResources()
														.getDrawable(
																R.drawable.docnet_edit_text_holo_dark));
										if (resolutionResult
												.isTaskTypeEqualsInformation()) {
											for (ResolutionExecutorInfo info : resolutionResult
													.getPerformers()) {
												info.setRoleCode("INFO");
											}
										} else if (resolutionResult
												.isTaskTypeEqualsOnDate()) {
											executionTerm
													.setBackground(getResources()
															.getDrawable(
																	R.drawable.docnet_edit_text_req_holo_dark));
										}
										// Redraws the performer rows, because both their role
										// captions and whether the role can be clicked depend on
										// the task type.
										listAdapter.refresh();
										taskTypeText.setText(taskType
												.get(keys[selectedPosition]));
										taskTypeText
												.setBackground(getResources()
														.getDrawable(
																R.drawable.docnet_edit_text_holo_dark));
										validateButtons();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog dialog = builder.create();
				dialog.show();
				// getButton is called after show because the dialog's buttons exist only once it
				// is shown. Select starts disabled, so a row must be tapped even when one is
				// pre-checked.
				Button buttonPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
				buttonPositive.setEnabled(false);

		}
	};

	/**
	 * Lets the user pick an executor template. Confirming starts a load of that template's
	 * executors, whose listener replaces the performer list.
	 */
	private View.OnClickListener buttonPerformersTemplatesClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(R.string.resolution_executors_by_template)
					.setSingleChoiceItems(new ExecutorTemplatesListAdapter(
							activity, executorsTemplate), -1,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									Button buttonPositive = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();

									ListView lv = ((AlertDialog) dialog)
											.getListView();
									CheckedTextView v = (CheckedTextView) getViewByPosition(
											selectedPosition, lv);
									if (v.isChecked() && !v.isEnabled()) {
										v.setChecked(false);
										buttonPositive.setEnabled(false);
									}
									else
										buttonPositive.setEnabled(true);
								}
							})
					.setPositiveButton(R.string.select,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// The key array follows the adapter's order, so the checked
									// position yields the template ID passed to the executors
									// load.
									Long[] keys = executorsTemplate
											.keySet()
											.toArray(
													new Long[executorsTemplate
															.size()]);
									int selectedPosition = ((AlertDialog) dialog)
											.getListView()
											.getCheckedItemPosition();
									new ResolutionExecutorsForTemplateLoadRequestTask(
											activity,
											resolutionExecutorsForTemplateLoadRequestCompleteListener,
											keys[selectedPosition]).Execute();

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog dialog = builder.create();
			dialog.show();
			Button buttonPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
			buttonPositive.setEnabled(false);

		}

	};

	/**
	 * Single-choice rows for the template table. Keys are captured at construction, positions
	 * index that array, and each row shows the caption and carries its template ID as its tag.
	 */
	public class ExecutorTemplatesListAdapter extends BaseAdapter {
		private Long[] keys;
		private Hashtable<Long, String> data;
		private Context context;

		public ExecutorTemplatesListAdapter(Context c,
				Hashtable<Long, String> data) {
			context = c;
			this.data = data;
			keys = this.data.keySet().toArray(new Long[data.size()]);
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(this.keys[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			Long key = this.keys[pos];
			String value = getItem(pos).toString();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item;
			if (view == null) {
				item = inflater.inflate(android.R.layout.select_dialog_singlechoice,
						parent, false);
			} else {
				item = view;
			}
			CheckedTextView text1 = (CheckedTextView) item
					.findViewById(android.R.id.text1);
			text1.setText(value);
			text1.setTag(key);
			text1.setEnabled(true);
			text1.setChecked(false);
			return item;
		}

	}

	/**
	 * Builds rows the same way for a code-to-caption table and is used by the task-type dialog;
	 * each row carries its code as its tag.
	 */
	public class ExecutorRolesListAdapter extends BaseAdapter {
		private String[] keys;
		private Hashtable<String, String> data;
		private Context context;

		public ExecutorRolesListAdapter(Context c,
				Hashtable<String, String> data) {
			context = c;
			this.data = data;
			keys = this.data.keySet().toArray(new String[data.size()]);
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(this.keys[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			String key = this.keys[pos];
			String value = getItem(pos).toString();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item;
			if (view == null) {
				item = inflater.inflate(android.R.layout.select_dialog_singlechoice,
						parent, false);
			} else {
				item = view;
			}
			CheckedTextView text1 = (CheckedTextView) item
					.findViewById(android.R.id.text1);
			text1.setText(value);
			text1.setTag(key);
			text1.setEnabled(true);
			text1.setChecked(false);
			return item;
		}

	}

	/**
	 * Rows are built from data.getPerformers(), read again on every call, so getCount and getView
	 * follow whatever the model holds at redraw time.
	 */
	public class PerformerListAdapter extends BaseAdapter {
		private ResolutionInfo data;
		private Context context;

		public PerformerListAdapter(Context c, ResolutionInfo data) {
			context = c;
			this.data = data;
		}

		public void clearItems() {
			data.getPerformers().clear();
			this.notifyDataSetChanged();
		}

		public void refresh() {
			this.notifyDataSetChanged();
		}

		public class PerformerRoleListAdapter extends BaseAdapter {
			private String[] keys;
			private Hashtable<String, String> data;
			private Context context;

			public PerformerRoleListAdapter(Context c,
					Hashtable<String, String> data) {
				context = c;
				this.data = data;
				keys = this.data.keySet().toArray(new String[data.size()]);
			}

			@Override
			public int getCount() {
				return this.data.size();
			}

			@Override
			public Object getItem(int position) {
				return this.data.get(this.keys[position]);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int pos, View view, ViewGroup parent) {
				String key = this.keys[pos];
				String value = getItem(pos).toString();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View item;
				if (view == null) {
					item = inflater.inflate(
							android.R.layout.select_dialog_singlechoice, parent,
							false);
				} else {
					item = view;
				}
				CheckedTextView text1 = (CheckedTextView) item
						.findViewById(android.R.id.text1);
				text1.setText(value);
				text1.setTag(key);
				text1.setEnabled(true);
				text1.setChecked(false);
				// only one performer may hold the main role
				String codeRestrict = "MAIN";
				// The check is made on the whole model using only the code, with no reference to
				// the performer being edited. So with two rows where one is MAIN, the MAIN entry
				// is greyed in both rows' dialogs, and the row-tap handler unchecks it if it is
				// tapped.
				if (resolutionResult.isExistsRoleCodeInPerformer(codeRestrict)
						&& key.equals(codeRestrict)) {
					text1.setEnabled(false);
				}
				return item;
			}
		}

		@Override
		public int getCount() {
			return this.data.getPerformers().size();
		}

		/**
		 * Appends to the model's list only when items is non-empty, but notifies in both cases.
		 */
		public void addItems(ArrayList<ResolutionExecutorInfo> items) {
			if (items.size() > 0)
				this.data.getPerformers().addAll(items);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return data.getPerformers().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item;
			if (view == null) {
				item = inflater.inflate(
						R.layout.view_resolution_performer_item, parent, false);
			} else {
				item = view;
			}
			// The row's performer is captured as final so the callbacks below change that
			// performer, even if the row view is later reused for another position.
			final ResolutionExecutorInfo performer = data.getPerformers().get(position);
			item.setTag(performer);
			TextView roleText = (TextView) item.findViewById(R.id.roleText);
			TextView performerText = (TextView) item
					.findViewById(R.id.performerText);
			ImageButton imageButton1 = (ImageButton) item
					.findViewById(R.id.imageButton1);
			ImageButton imageButton2 = (ImageButton) item
					.findViewById(R.id.imageButton2);
			Space noImageSpace = (Space) item.findViewById(R.id.noImageSpace);
			// roleIndex pre-checks the current role in the role dialog by counting entries in
			// executorRoles with a case-insensitive match. It is -1 when no code matches, so
			// nothing starts checked.
			final int roleIndex = getRoleCodeIndex(executorRoles,
					performer.getRoleCode());
			roleText.setText(executorRoles.get(performer.getRoleCode()));
			// With the information task type every role is INFO, so the role field gets a listener
			// that does nothing instead of the dialog.
			if (data.isTaskTypeEqualsInformation()) {
				roleText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

					}
				});
			} else {
				roleText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context)
								.setTitle(R.string.role)
								.setSingleChoiceItems(
										new PerformerRoleListAdapter(context,
												executorRoles),
										roleIndex,
										new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog,
												int i) {
											// Same tap handling as the task-type dialog, but here
											// MAIN can be a disabled row. Tapping it clears the
											// check and leaves Select disabled.
											Button buttonPositive = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
											int selectedPosition = ((AlertDialog) dialog)
													.getListView()
													.getCheckedItemPosition();

											ListView lv = ((AlertDialog) dialog)
													.getListView();
											CheckedTextView v = (CheckedTextView) getViewByPosition(
													selectedPosition, lv);
											if (v.isChecked() && !v.isEnabled()) {
												v.setChecked(false);
												buttonPositive.setEnabled(false);
											}
											else
												buttonPositive.setEnabled(true);
										}
									})
								.setPositiveButton(R.string.select,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												// The keys follow the role dialog's adapter order,
												// so the checked position gives the role code.
												// notifyDataSetChanged then redraws every row, which
												// refreshes captions, required backgrounds and MAIN
												// availability.
												String[] keys = executorRoles
														.keySet()
														.toArray(
																new String[executorRoles
																		.size()]);
												int selectedPosition = ((AlertDialog) dialog)
														.getListView()
														.getCheckedItemPosition();
												performer.setRoleCode(keys[selectedPosition]);
												notifyDataSetChanged();
												validateButtons();
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						

							AlertDialog dialog = builder.create();
							dialog.show();
							Button buttonPositive = dialog
									.getButton(Dialog.BUTTON_POSITIVE);
							buttonPositive.setEnabled(false);

					}

				});
			}
			roleText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// An empty role caption gets the required background; this includes a code that
			// executorRoles does not yet hold.
			if (roleText.getText().length() == 0)
				roleText.setBackground(getResources().getDrawable(
						R.drawable.docnet_edit_text_req_holo_dark));
			else
				roleText.setBackground(getResources().getDrawable(
						R.drawable.docnet_edit_text_holo_dark));
			performerText.setText(performer.getExecutorName());
			performerText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					StaffUnitListDialogFragment dialog = new StaffUnitListDialogFragment();
					Bundle bundle = new Bundle();
					// The staff-unit picker receives the IDs already used by performers as
					// restrictList. On finish, the chosen unit's ID and caption are written to
					// this performer.
					bundle.putSerializable("restrictList",
							resolutionResult.getPerformersIds());
					dialog.setArguments(bundle);
					dialog.setOnFinishEditDialogListener(new PerformersDialogListener() {

						@SuppressWarnings("unused")
						@Override
						public void onFinishEditDialog(
								PerformersDialogResultInfo performersDialogResult) {
							performer.setExecutorId(performersDialogResult.getStuffUnit()
									.getID());
							performer.setExecutorName(performersDialogResult
									.getStuffUnit().getCaption());
							notifyDataSetChanged();
							validateButtons();
						}
					});

					dialog.show(getFragmentManager(), "0");
				}

			});
			if (performerText.getText().length() == 0)
				performerText.setBackground(getResources().getDrawable(
						R.drawable.docnet_edit_text_req_holo_dark));
			else
				performerText.setBackground(getResources().getDrawable(
						R.drawable.docnet_edit_text_holo_dark));
			// The add and remove buttons start hidden with the spacer shown. A filled performer
			// then gets add if it is the last row and remove otherwise. With three filled rows,
			// rows 0 and 1 show remove and row 2 shows add. A last row that is not filled shows
			// neither, so a new row can be added only once the last one is filled.
			imageButton1.setVisibility(View.GONE);
			imageButton2.setVisibility(View.GONE);
			noImageSpace.setVisibility(View.VISIBLE);
			if (performer.isFilled()) {
				if (position == getCount() - 1) {
					imageButton1.setVisibility(View.VISIBLE);
				} else {
					imageButton2.setVisibility(View.VISIBLE);
				}
				noImageSpace.setVisibility(View.GONE);
			}
			imageButton1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Add and remove change the model, then redraw and re-validate, since the row
					// count and each row's filled state decide both the buttons and validity.
					data.addPerformer();
					notifyDataSetChanged();
					validateButtons();
				}

			});
			imageButton2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					data.removePerformer(performer);
					notifyDataSetChanged();
					validateButtons();
				}

			});
			return item;
		}

	}

	/**
	 * Returns the on-screen row for pos or, when pos is outside the visible range, a new view from
	 * the adapter that is not attached to the list. With first visible position 3 and 5 children
	 * the range is 3 to 7, so pos 5 gives child 2 and pos 10 gives a new view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	// position of the role code in the table's iteration order, or -1
	public int getRoleCodeIndex(Hashtable<String, String> roles, String code) {
		// The match ignores case, unlike the executorRoles.get lookup that supplies the caption.
		int index = 0;
		for (Map.Entry<String, String> set : roles.entrySet()) {
			if (set.getKey().equalsIgnoreCase(code))
				return index;
			else
				index++;
		}
		return -1;
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in InitControls is parsed back into RESULT_OK or RESULT_CANCELED, and
			// only RESULT_OK counts as approval.
			resolutionResult.setResultCode(Integer.parseInt(v.getTag()
					.toString()));
			resolutionResult.setResult(resolutionResult.getResultCode() == Activity.RESULT_OK);

			// If user press OK
			if (resolutionResult.isResult()) {
				// The switch and the comment are read again here so the returned model holds their
				// final values even if the keyboard never hid.
				resolutionResult.setForMyControl(switchSelfControl.isChecked());
				resolutionResult.setShortText(commentText.getText().toString());

				Intent intent = new Intent();
				intent.putExtra("confirm_result", resolutionResult);
				intent.putExtra("action", action);

				// The result is set before validation, so it stands even when the form stays open.
				// The activity finishes only when the model is valid, after a confirmation when
				// the term is before today; answering no in that dialog leaves the form open.
				setResult(resolutionResult.getResultCode(), intent);
				if (resolutionResult.isValid()) {
					if (resolutionResult.isExecutionTermLessThanToday()) {
						new AlertDialog.Builder(activity)
								.setMessage(
										getResources()
												.getString(
														R.string.resolution_deadend_confirm_earier))
								.setCancelable(false)
								.setPositiveButton(
										getResources().getString(
												android.R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												finish();
											}
										})
								.setNegativeButton(
										getResources().getString(
												android.R.string.no), null)
								.show();
					} else
						finish();
				}

				// If user press Cancel
			} else {
				// Cancel finishes without a setResult call of its own.
				finish();
			}
		}

	};

}
