/*
 * Shows one folder's documents under a header coloured for that folder, with the folder and tab
 * state shared through the application object. Phone layouts have no navigation fragment, so they
 * get a left sliding folder menu and a drop-down tab menu under the header instead. Tapping a
 * document opens its card screen. A list action first goes to a confirmation screen, and its
 * result either runs the action at once or starts a signing flow chosen from shared preferences.
 * That flow is either mobile ID (contacts, number, content, sign request, status polling) or a key
 * file opened with a password through FileSigner. Each successful action shows a toast and reloads
 * the list.
 */
package com.galmefen.docnet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmefen.docnet.action_forms.ConfirmAction;
import com.galmefen.docnet.adapters.FolderListViewAdapter;
import com.galmefen.docnet.adapters.FolderTabListViewAdapter;
import com.galmefen.docnet.controls.slidingmenu.SlidingMenu;
import com.galmefen.docnet.fragments.CardInfoFragment;
import com.galmefen.docnet.fragments.DocumentListFragment;
import com.galmefen.docnet.fragments.DocumentTabsFragment;
import com.galmefen.docnet.fragments.FolderNavigationFragment;
import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.ColorModelInfo;
import com.galmefen.docnet.models.ConfirmResultInfo;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderInfo;
import com.galmefen.docnet.models.LoginInfo;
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
import com.galmefen.docnet.utils.FileSigner;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the fragments' callback interfaces so that the navigation, tab and list fragments
 * hosted in the layout can report selections and actions back to this screen.
 */
public class DocumentActivity extends FragmentActivity implements
		FolderNavigationFragment.NavigationCallbackListener,
		DocumentTabsFragment.TabCallbackListener,
		DocumentListFragment.ListViewItemSelectionCallbackListener,
		DocumentListFragment.ListViewActionCallbackListener {

	/**
	 * Passed to startActivityForResult for the confirmation screen, so onActivityResult can tell
	 * its result apart from the key-file picker's result.
	 */
	static final int CONFIRM_ACTION_REQUEST = 1; // The request code
	/**
	 * Set in onCreate to the most recently created instance; the action completion listener uses
	 * it as the Toast context.
	 */
	public static DocumentActivity instance;
	private CommonUtils utils;
	/**
	 * Rebuilt on every updateHeader call; its headerBgColorsMap is keyed by folder icon name.
	 */
	private ColorModelInfo colorModelInfo;
	/**
	 * The folder on screen, kept equal to the application's current folder by setNewFolder and tab
	 * selection, and re-read from the application in onRestart.
	 */
	private FolderInfo folder;
	/**
	 * Stays null when the layout has its own navigation fragment, and several methods branch on
	 * that to choose between the tablet and phone behaviour.
	 */
	private SlidingMenu slidingMenu;
	/**
	 * Whether the drop-down tab menu is open; the header touch listener drags the menu only while
	 * this is false.
	 */
	private boolean isTopTabMenuVisible;

	/**
	 * Each of these stays null when the inflated layout lacks that fragment, so every use is
	 * guarded.
	 */
	private FolderNavigationFragment fragmentFolderNavigation;
	private DocumentListFragment fragmentDocList;
	private DocumentTabsFragment fragmentDocTabs;

	/**
	 * The action waiting for a signature; approveSignedDocument submits it only while it is
	 * non-null and then clears it, so a repeated status result cannot submit it twice.
	 */
	private ActionInfo actionInfoToSign = null;
	/**
	 * Supplies the document ID and entity for every mobile ID request of the current signing
	 * attempt.
	 */
	private ActionInfoN.ExecParams execParamsToSign;
	private String signedDocumentID;
	/**
	 * Holds the content fetched for signing once the mobile ID request is accepted;
	 * approveSignedDocument puts it into the signature record.
	 */
	private String signedDocumentContent;
	/**
	 * Main-looper timer that stops status polling after 60 seconds if no signed result has
	 * arrived.
	 */
	private Handler checkMobileIdStatusHandler;
	private Runnable checkMobileIdStatusRunnable;
	/**
	 * Handle and single-thread executor for the repeating status poll; they are cancelled and shut
	 * down either on success or on timeout.
	 */
	private ScheduledFuture<?> statusCheckerHandle;
	private ScheduledExecutorService scheduler;
	FileSigner fileSigner;
	/**
	 * One spinner shared by the network steps; it is shown in one callback and dismissed in a
	 * later one.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A boolean resource lets some device configurations lock this screen to portrait.
		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// FileSigner gets the same completion listener as direct action execution, so a key-file
		// signed action ends the same way. The listener is a field initialiser, so it already
		// exists here.
		fileSigner = new FileSigner(this, actionExecuteRequestCompleteListener);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		instance = this;
		utils = new CommonUtils(this);
		// The folder comes from the application object, not from the intent.
		this.folder = ((DocNetApplication) this.getApplication())
				.getCurrentFolder();
		this.setContentView(R.layout.activity_document);

		// findFragmentById returns null when the current layout variant does not contain that
		// fragment, and the rest of the class relies on this to tell the layouts apart.
		fragmentFolderNavigation = ((FolderNavigationFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_folder));
		fragmentDocList = ((DocumentListFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_document_list));
		fragmentDocTabs = ((DocumentTabsFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_document_tabs));

		// Without a navigation fragment, folders are offered through a left sliding menu instead.
		if (fragmentFolderNavigation == null) {
			// configure the SlidingMenu
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setShadowWidth(15);
			slidingMenu.setFadeDegree(0.8f);
			// The menu is the screen width minus 100 pixels, capped at 800. For example, a
			// 1080-wide screen gives min(980, 800) = 800, and a 720-wide screen gives 620.
			slidingMenu.setBehindWidth(Math.min(
					this.utils.getScreenDimensions().x - 100, 800));
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			slidingMenu.setMenu(R.layout.view_folder_menu);

			ListView list = (ListView) slidingMenu.findViewById(R.id.listFolders);
			// The click listener treats row 0 and the row after the last folder as extra entries,
			// so folder rows are shifted by one.
			list.setOnItemClickListener(selectFolderMenuItemClickListener);
			FolderListViewAdapter adapter = new FolderListViewAdapter(this,
					((DocNetApplication) this.getApplication()).getFolderList());
			list.setAdapter(adapter);
		}

		// Colouring the status and navigation bars needs API 21. The bar backgrounds are drawn
		// only with the draw flag set and translucent status cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.setStatusBarColor(this.getResources().getColor(R.color.dn_backgroundToolbarColor));
			window.setNavigationBarColor(this.getResources().getColor(R.color.dn_backgroundToolbarColor));
		}

		updateHeader(folder);
		updateTabsVisibility(folder);
	}

	/**
	 * Called on creation and on every folder change, so it resets listeners and the tab menu each
	 * time instead of adding to them.
	 */
	private void updateHeader(FolderInfo folder) {
		this.colorModelInfo = new ColorModelInfo();

		RelativeLayout headerMainLeft = ((RelativeLayout) this
				.findViewById(R.id.headerMainLeft));
		RelativeLayout headerMainRight = ((RelativeLayout) this
				.findViewById(R.id.headerMainRight));
		ImageButton btnHeaderBack = (ImageButton) this
				.findViewById(R.id.btnHeaderBack);
		TextView headerMainCaption = (TextView) this
				.findViewById(R.id.headerMainCaption);
		btnHeaderBack.setOnClickListener(btnHeaderBackClickListener);

		// Icons missing from the map fall back to the "default" entry, so fi is never taken from a
		// missing key.
		ColorModelInfo.FolderColorInfo fi = colorModelInfo.headerBgColorsMap.get(folder.getIcon());
		if (fi == null) {
			fi = colorModelInfo.headerBgColorsMap.get("default");
		}
		if(headerMainCaption != null) {
			headerMainCaption.setText(folder.getTitle());
		}
		// Only the sliding-menu layout has the drop-down tab menu; the arrow icon appears only
		// when the folder has tabs.
		if (slidingMenu != null) {
			headerMainCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, folder.hasTabs() ? R.drawable.ic_navigation_expand_more : 0, 0);
			// Clears listeners left from the previous folder, so a folder without tabs no longer
			// opens the drop-down.
			headerMainCaption.setOnTouchListener(null);
			headerMainCaption.setOnClickListener(null);
			if (folder.hasTabs()) {
				HeaderTouchListener listener = new HeaderTouchListener();
				headerMainCaption.setOnTouchListener(listener);
				headerMainCaption.setOnClickListener(listener);
				final ListView listTabs = (ListView) findViewById(R.id.listTabs);
				listTabs.setOnItemClickListener(selectFolderTabMenuItemClickListener);
				FolderTabListViewAdapter adapter = new FolderTabListViewAdapter(this, folder.getTabs());
				listTabs.setAdapter(adapter);

				RelativeLayout slideTopLayout = (RelativeLayout) findViewById(R.id.slideTopLayout);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideTopLayout.getLayoutParams();
				// The menu is 50 units high per tab, scaled by CommonUtils.toPixels; for example,
				// 3 tabs give a height of 150 units.
				lp.height = CommonUtils.toPixels(50 * folder.getTabs().size(), getResources().getDisplayMetrics());
				// A negative top margin equal to the height parks the menu above view until
				// setSlideTopVisibility places it.
				lp.topMargin = -lp.height;
				slideTopLayout.setLayoutParams(lp);
				if (headerMainCaption != null) {
					// For folders with tabs, the caption shows the active tab's title in place of
					// the folder title.
					headerMainCaption.setText(folder.getActiveTab().getTitle());
				}
			}
			// Every header rebuild starts with the tab menu closed.
			isTopTabMenuVisible = false;
			setSlideTopVisibility(isTopTabMenuVisible);
		}

		if (headerMainLeft != null) {
			headerMainLeft.setBackgroundColor(fi.getColorOne());
		}
		if (headerMainRight != null) {
			headerMainRight.setBackgroundColor(fi.getColorTwo());
		}
		// Only some layouts have this left panel, hence the null check.
		RelativeLayout left = (RelativeLayout) this.findViewById(R.id.left);
		if (left != null) {
			left.setBackgroundColor(this.getResources().getColor(R.color.dn_navigationBgColor));
		}
	}

	/**
	 * Shows the tabs fragment only when the folder has at least one tab; a null tab list counts as
	 * none.
	 */
	public void updateTabsVisibility(FolderInfo folder) {
		if (fragmentDocTabs != null) {
			View v = fragmentDocTabs.getView();
			if (folder.getTabs() != null && folder.getTabs().size() > 0) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the new folder in the application object first, then refreshes the header, tab
	 * visibility and both fragments, so the reloads run after the new folder is stored.
	 */
	private void setNewFolder(FolderInfo newFolder) {
		((DocNetApplication) this.getApplication()).setCurrentFolder(newFolder);
		folder = newFolder;
		updateHeader(folder);
		updateTabsVisibility(folder);
		if (fragmentDocTabs != null) {
			fragmentDocTabs.ReloadData();
		}
		if (fragmentDocList != null) {
			fragmentDocList.ReloadData(true, 0);
		}
	}

	// //////////////////
	// Event handlers
	// //////////////////
	private View.OnClickListener btnHeaderBackClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// With no sliding menu this button closes the screen; with one it opens or closes the
			// menu.
			if (slidingMenu == null) {
				finish();
			} else {
				slidingMenu.toggle();
			}
		}
	};

	private AdapterView.OnItemClickListener selectFolderMenuItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			ArrayList<FolderInfo> foldersInfo = ((DocNetApplication) DocumentActivity.this.getApplication()).getFolderList();
			// Row 0 closes the screen, row size+1 logs out, and the rows in between map to folder
			// position-1. For example, with 3 folders, rows 1 to 3 pick folders 0 to 2 and row 4
			// logs out.
			if (position == 0) {
				DocumentActivity.this.finish();
			} else if (position == foldersInfo.size() + 1) {
				DocumentActivity.this.utils.doLogout();
			} else {
				if (foldersInfo != null && foldersInfo.get(position - 1) != null) {
					final FolderInfo folder = foldersInfo.get(position - 1);
					// Closes the menu before switching, so the new folder's header is visible
					// right away.
					slidingMenu.toggle(true);
					setNewFolder(folder);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener selectFolderTabMenuItemClickListener = new AdapterView.OnItemClickListener() {
		// Does what onTabItemSelected does, and also updates the caption to the chosen tab's title
		// and toggles the drop-down. Any exception raised inside is ignored.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				view.setSelected(true);
				folder.setSelectedTab(position);
				((DocNetApplication) DocumentActivity.this.getApplication()).setCurrentFolder(folder);
				TextView headerMainCaption = (TextView) findViewById(R.id.headerMainCaption);
				headerMainCaption.setText(folder.getActiveTab().getTitle());
				if (fragmentDocList != null) {
					fragmentDocList.ReloadData(true, 0);
				}
				DocumentActivity.this.toggleSlideTop();
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Places the drop-down by its top margin. Open sits at hiddenY; closed sits at -height +
	 * hiddenY, so its bottom edge lines up where its top would be when open. For example, with
	 * height 150 px and hiddenY 50 px, closed is -100 and open is 50.
	 */
	private void setSlideTopVisibility(boolean visible) {
		TextView headerMainCaption = (TextView) DocumentActivity.this.findViewById(R.id.headerMainCaption);
		RelativeLayout slideTopLayout = (RelativeLayout) DocumentActivity.this.findViewById(R.id.slideTopLayout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideTopLayout.getLayoutParams();
		int hiddenY = CommonUtils.toPixels(50, getResources().getDisplayMetrics());
		int startY = -lp.height + hiddenY;
		int endY = hiddenY;
		if (!visible) {
			endY = startY;
		}
		lp.setMargins(0, endY, 0, 0);
		slideTopLayout.setLayoutParams(lp);
		// The arrow points down when the menu is closed and up when it is open, and no arrow is
		// shown for folders without tabs.
		headerMainCaption.setCompoundDrawablesWithIntrinsicBounds(0, 0, folder.hasTabs() ? (!visible ? R.drawable.ic_navigation_expand_more : R.drawable.ic_navigation_expand_less) : 0, 0);
	}

	/**
	 * The flag must flip before positioning, since setSlideTopVisibility and the touch listener
	 * both read the new state.
	 */
	private void toggleSlideTop() {
		this.isTopTabMenuVisible = !this.isTopTabMenuVisible;
		setSlideTopVisibility(this.isTopTabMenuVisible);
	}

	// ///////////////////////
	// interface overrides
	// ///////////////////////
	public void onNavigationItemSelected(FolderInfo newFolder) {
		// The navigation fragment takes the same path as the sliding menu's folder rows.
		setNewFolder(newFolder);
	}

	@Override
	public void onListViewItemSelected(DocumentInfo document) {
		// Passes the folder and document to the card screen as extras and slides it in from the
		// right.
		final Intent i = new Intent(DocumentActivity.this, CardActivity.class);
		i.putExtra("folder_info", folder);
		i.putExtra("document_info", document);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onListViewAction(ActionInfo action) {
		// Only the rejectProject action asks the confirmation screen for a comment. The action
		// itself travels in the intent and is read back from the result.
		boolean needComment = action.getAction().equals("rejectProject");

		Intent intent = new Intent(this, ConfirmAction.class);
		intent.putExtra("caller", getLocalClassName());
		intent.putExtra("comment", needComment);
		intent.putExtra("action", action);
		startActivityForResult(intent, CONFIRM_ACTION_REQUEST);
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles two results here: the confirmation screen and the key-file picker.
		if (requestCode == CONFIRM_ACTION_REQUEST) {
			if (resultCode == RESULT_OK) {
				ActionInfo action = (ActionInfo) data.getSerializableExtra("action");
				ActionExecuteTask actionExecuteTask = new ActionExecuteTask(this, actionExecuteRequestCompleteListener);
				// The exec params travel as a JSON string inside runparams, so a comment is added
				// by parsing, setting it and writing the JSON back with Gson.
				String execParamsString = action.getRunparams().get("execParams");
				ActionInfoN.ExecParams execParams = ActionInfoN.ExecParams.fromString(execParamsString);
				boolean needComment = action.getAction().equalsIgnoreCase("rejectProject");
				if (needComment) {
					ConfirmResultInfo confirmResult = (ConfirmResultInfo) data
							.getSerializableExtra("confirm_result");
					execParams.setComment(confirmResult.getComment());
					action.getRunparams().put("execParams", new Gson().toJson(execParams));
				}
				// Signing starts only for the entities doc_recparticipant, doc_considerationtask
				// and doc_executor, and only when isNeedIITSign is true. For example, doc_executor
				// without that flag runs at once.
				if ((execParams.getEntity().equals("doc_recparticipant") || execParams.getEntity().equals("doc_considerationtask") || execParams.getEntity().equals("doc_executor")) && execParams.isNeedIITSign()) {
					// Both FileSigner and this activity keep the action, because either signing
					// route may be the one to finish it.
					fileSigner.setActionInfoToSign(action);
					actionInfoToSign = action;
					execParamsToSign = execParams;
					onSignDocumentRequest(execParams);
				} else {
					actionExecuteTask.Execute(action);
				}
			}
		} else if (requestCode == CardInfoFragment.PICKFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				readKeyFile(uri);
			}
		}
	}

	private void onSignDocumentRequest(ActionInfoN.ExecParams docParams) {
		SharedPreferences settings = this.getSharedPreferences("Megapolis", Context.MODE_PRIVATE);
		// A missing preference counts as doNotUse. In that case no signing route runs and the
		// action is not executed, with only a toast shown when a signature is needed.
		String signType = settings.getString("signType", null);
		if (signType == null) {
			signType = "doNotUse";
		}
		if (signType.equals("mobileID")) {

			LoginInfo loginParams = ((DocNetApplication) this.
					getApplication()).getLoginData();

			String employeeID = ((DocNetApplication) this.getApplication()).
					getEmployeeID();

			ArrayList<GetUserContacts> getUserContactsParams = new ArrayList<GetUserContacts>();
			getUserContactsParams.add(new GetUserContacts(
					loginParams.getUsername(), employeeID));

			DocNetApplication.getApi().getUserContacts(((DocNetApplication) this
					.getApplication()).getSessionKey(), getUserContactsParams)
					.enqueue(new Callback<List<UserContacts>>() {
						@Override
						public void onResponse(Call<List<UserContacts>> call,
											   Response<List<UserContacts>> response) {
							if (response.isSuccessful()) {
								// Reads the first contacts entry. An empty mobile ID list asks for
								// a number by hand, and an unsuccessful response does nothing.
								ArrayList<String> mobileIdContacts = response
										.body().get(0).getMobileIdContacts();
								if (mobileIdContacts.size() == 0) {
									showEnterPhoneDialog();
								} else {
									showMobileContactPicker(mobileIdContacts);
								}

							}
						}

						@Override
						public void onFailure(Call<List<UserContacts>> call,
											  Throwable t) {
							// A failed contacts request falls back to typing a phone number.
							t.printStackTrace();
							progressDialog.dismiss();
							showEnterPhoneDialog();
						}
					});
		} else if (signType.equals("keyOnDevice")) {
			chooseKeyFile();
		} else {
			if (docParams.isNeedIITSign()) {
				Toast.makeText(this, getString(R.string.task_requires_QDS),Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * A saved contact is used whenever present, whatever list is passed in. A single contact is
	 * used and saved at once. Otherwise the user picks one, and that choice is saved, so the list
	 * appears only until a number is remembered.
	 */
	final void showMobileContactPicker(final ArrayList<String> mobileIdContacts) {
		final String savedMobileIdContact = getSharedPreferences("Megapolis",Context.MODE_PRIVATE).getString("savedMobileIdContact", null);
		if (savedMobileIdContact != null) {
			loadContentForMobileIdSign(savedMobileIdContact);
		} else if (mobileIdContacts.size() == 1) {
			loadContentForMobileIdSign(mobileIdContacts.get(0));
			saveSharedPreference("savedMobileIdContact", mobileIdContacts.get(0));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.choose_phone_number);
			builder.setItems(mobileIdContacts
							.toArray(new CharSequence[mobileIdContacts.size()]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadContentForMobileIdSign(mobileIdContacts
									.get(which));
							saveSharedPreference("savedMobileIdContact", mobileIdContacts
									.get(which));
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Writes to the same private preferences file that the sign type and saved contact are read
	 * from. apply() stores the value without blocking the UI thread.
	 */
	private void saveSharedPreference(String key, String value) {
		SharedPreferences pref = getSharedPreferences("Megapolis", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Shows the spinner and requests the content for the pending entity and ID, with the ID sent
	 * as a string. On success the spinner stays up until signDocumentMobileId's response arrives;
	 * every error path dismisses it.
	 */
	private void loadContentForMobileIdSign(final String mobileIdContact) {
		progressDialog.show();
		ArrayList<GetContentsForSign> contentForSign = new ArrayList<GetContentsForSign>();
		long docID = execParamsToSign.getID();
		contentForSign.add(new GetContentsForSign(
				new GetContentsForSign.ExecParams(execParamsToSign.getEntity(),
						"" + docID)));
		DocNetApplication
				.getApi()
				.getContentForSign(
						((DocNetApplication) this.getApplication())
								.getSessionKey(), contentForSign)
				.enqueue(new Callback<List<ContentForSign>>() {
					public void onResponse(Call<List<ContentForSign>> call,
										   Response<List<ContentForSign>> response) {
						if (response.isSuccessful()) {
							ResultData element = response.body().get(0)
									.getResultData().get(0);
							// A response without content cannot be signed, so the flow stops with
							// an error toast.
							if (element.getContent() != null) {
								element.setFilename("FileToSign");
								signedDocumentID = Long.toString(element.getID());
								signDocumentMobileId(
										element.getContent(), mobileIdContact);
							} else {
								progressDialog.dismiss();
								Toast.makeText(DocumentActivity.this,R.string.error, Toast.LENGTH_SHORT).show();
							}
						} else {
							progressDialog.dismiss();
							Toast.makeText(DocumentActivity.this,R.string.error, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Call<List<ContentForSign>> call,
										  Throwable t) {
						t.printStackTrace();
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * The request carries the contact, the document ID from execParamsToSign and the entity, but
	 * not the content. The content is kept only so approveSignedDocument can add it to the
	 * signature record.
	 */
	private void signDocumentMobileId(final String encodedDoc, String mobileContact) {
		ArrayList<SignDocumentMobileID> signRequest = new ArrayList<SignDocumentMobileID>();
		String signedDocumentID = "" + execParamsToSign.getID();
		signRequest.add(new SignDocumentMobileID(
				new SignDocumentMobileID.ExecParams(
						mobileContact, signedDocumentID, execParamsToSign.getEntity())));
		DocNetApplication
				.getApi()
				.signDocumentMobileID(
						((DocNetApplication) DocumentActivity.this
								.getApplication()).getSessionKey(),
						signRequest)
				.enqueue(
						new Callback<List<MobileIdSignResult>>() {
							@Override
							public void onResponse(
									Call<List<MobileIdSignResult>> call,
									Response<List<MobileIdSignResult>> response) {
								progressDialog.dismiss();
								if (response.isSuccessful()) {
									// The content is stored only once the request is accepted,
									// together with the request ID that the status polls use.
									signedDocumentContent = encodedDoc;
									String requestId = response.body().get(0)
											.getRequestId();
									startCheckingMobileIdStatus(requestId);
								}
							}

							@Override
							public void onFailure(
									Call<List<MobileIdSignResult>> call,
									Throwable t) {
								t.printStackTrace();
								progressDialog.dismiss();
							}
						});
	}

	/**
	 * Polls the status every 3 seconds, starting 3 seconds from now, while a main-thread timer
	 * stops polling after 60 seconds, which allows about 20 checks. Each poll only enqueues a
	 * call, so its result arrives on the callback side and not on the scheduler thread.
	 */
	private void startCheckingMobileIdStatus(final String requestID) {
		scheduler = Executors.newScheduledThreadPool(1);
		final Runnable statusChecker = new Runnable() {
			public void run() {
				checkMobileIdStatus(requestID);
			}
		};
		statusCheckerHandle = scheduler.scheduleAtFixedRate(
				statusChecker, 3, 3, TimeUnit.SECONDS);

		checkMobileIdStatusHandler = new Handler(Looper.getMainLooper());
		checkMobileIdStatusRunnable = new Runnable() {
			public void run() {
				// The future is done only once cancelled, so the timeout toast appears only while
				// polling is still live.
				if (!statusCheckerHandle.isDone()) {
					statusCheckerHandle.cancel(true);
					scheduler.shutdown();
					Toast.makeText(DocumentActivity.this,R.string.request_timeout, Toast.LENGTH_SHORT).show();
				}
			}
		};

		checkMobileIdStatusHandler.postDelayed(checkMobileIdStatusRunnable, 60000);
	}

	/**
	 * A true status removes the timeout, cancels polling and submits the action. A false or failed
	 * result just waits for the next tick. Polls already in flight may still answer true;
	 * approveSignedDocument ignores them once the action is cleared.
	 */
	private void checkMobileIdStatus(final String requestID) {
		LoginInfo loginParams = ((DocNetApplication) DocumentActivity.this.
				getApplication()).getLoginData();

		ArrayList<GetMobileIdSignatureStatus> parameters = new ArrayList<GetMobileIdSignatureStatus>();
		parameters.add(new GetMobileIdSignatureStatus(loginParams
				.getUsername(), requestID));
		DocNetApplication
				.getApi()
				.getMobileIdSignatureStatus(
						((DocNetApplication) DocumentActivity.this
								.getApplication()).getSessionKey(), parameters)
				.enqueue(
						new Callback<List<MobileSignatureStatus>>() {
							@Override
							public void onResponse(
									Call<List<MobileSignatureStatus>> call,
									Response<List<MobileSignatureStatus>> response) {
								if (response.isSuccessful()) {
									boolean documentIsSigned = response
											.body().get(0).getSignatureStatus();

									if (documentIsSigned) {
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
	 * Rebuilds the action's exec params with the request ID and one signature entry, then runs it.
	 * The timestamp is day-month-year with 24-hour time.
	 */
	private void approveSignedDocument(String requestID) {
		try {
			String ID = "" + execParamsToSign.getID();
			String timeStamp = DateFormat.format("dd-MM-y HH:mm:ss", new Date()).toString();
			if (actionInfoToSign != null) {
				ActionInfoN.ExecParams execParams = ActionInfoN.ExecParams.fromString(actionInfoToSign.getRunparams().get("execParams"));
				ActionInfoN.ExecParamsWithSignatures execParamsWithSignatures = ActionInfoN.ExecParamsWithSignatures.fromExecParams(execParams, requestID);
				ArrayList<Signatures> signatures = new ArrayList<Signatures>();
				signatures.add(new Signatures(ID, signedDocumentContent, null, timeStamp, true, requestID));
				// The TypeToken gives Gson the list's element type, so each Signatures entry is
				// written with its own fields.
				String signaturesJson = new Gson().toJson(signatures, new TypeToken<ArrayList<Signatures>>() {
				}.getType());
				execParamsWithSignatures.setSignatures(signaturesJson);

				ActionExecuteTask actionExecuteTask = new ActionExecuteTask(
						this,
						actionExecuteRequestCompleteListener);

				// The signatures are stored as a JSON string inside exec params, which are
				// themselves written back as a JSON string into runparams.
				actionInfoToSign.getRunparams().put("execParams", new Gson().toJson(execParamsWithSignatures));

				actionExecuteTask.Execute(actionInfoToSign);
				// Cleared after execution so later status results skip submission.
				actionInfoToSign = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The typed number goes through showMobileContactPicker as a one-element list, so with no
	 * saved contact it is used and remembered.
	 */
	final void showEnterPhoneDialog() {
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_phone_number, null);
		new AlertDialog.Builder(this).setView(view).setTitle(getString(R.string.enter_phone_number)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String phoneNumber = ((EditText) view.findViewById(R.id.et_mobile_phone)).getText().toString();
				dialog.dismiss();
				ArrayList<String> list = new ArrayList<String>();
				list.add(phoneNumber);
				showMobileContactPicker(list);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Reads the whole key file into memory before the finally block closes the stream, so the
	 * password callback works on the byte copy. Both read errors show their message as a toast.
	 */
	private void readKeyFile(Uri uri) {
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(uri);
			final byte[] bytes = FileSigner.readBytes(inputStream);
			final View view = LayoutInflater.from(this).inflate(R.layout.dialog_key_password, null);
			new AlertDialog.Builder(this).setView(view).setTitle(R.string.enter_sign_key_password).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String password = ((EditText) view.findViewById(R.id.et_password)).getText().toString();
					dialog.dismiss();
					progressDialog.show();
					// The listener may be called off the main thread, hence runOnUiThread for the
					// spinner and toast. FileSigner also holds the completion listener given in
					// onCreate.
					fileSigner.onPasswordEntered(bytes, password, new FileSigner.ResultListener() {
						@Override
						public void onSuccess() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
								}
							});
						}

						@Override
						public void onError(final Throwable throwable) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DocumentActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							});
						}
					});
				}
			}).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Accepts any MIME type, and reuses CardInfoFragment's request code, which onActivityResult
	 * matches.
	 */
	private void chooseKeyFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		startActivityForResult(intent, CardInfoFragment.PICKFILE_REQUEST_CODE);
	}

	/**
	 * The tab index is written into the folder and the folder back into the application object
	 * before the list reloads.
	 */
	@Override
	public void onTabItemSelected(int tabIndex) {
		folder.setSelectedTab(tabIndex);
		((DocNetApplication) this.getApplication()).setCurrentFolder(folder);
		if (fragmentDocList != null) {
			fragmentDocList.ReloadData(true, 0);
		}
	}

	// /////////////
	// Overrides
	// /////////////
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Re-reads the folder because another screen may have changed the application's current
		// folder while this one was stopped.
		this.folder = ((DocNetApplication) this.getApplication()).getCurrentFolder();

		boolean isForceRefresh = false;
		// The force-refresh flag comes from the active tab for folders with tabs, and from the
		// folder itself otherwise.
		if (folder.hasTabs()) {
			isForceRefresh = folder.getActiveTab().getIsForceRefresh();
		} else {
			isForceRefresh = folder.isForceRefresh();
		}

		// The application's reload flag is cleared whenever a reload is triggered, even when the
		// list fragment is absent.
		if (((DocNetApplication) this.getApplication())
				.isNeedDocumentListReload() || isForceRefresh) {
			((DocNetApplication) this.getApplication())
					.setNeedDocumentListReload(false);
			if (fragmentDocList != null) {
				fragmentDocList.ReloadData(true, 0);
			}
		}
	}

	/**
	 * Shared by direct execution, mobile ID approval and FileSigner, so every successful action
	 * ends here with a toast and a list reload.
	 */
	ActionExecuteTask.ActionExecuteRequestCompleteListener actionExecuteRequestCompleteListener = new ActionExecuteTask.ActionExecuteRequestCompleteListener() {
		@Override
		public void onActionExecuteRequestComplete(String response,
												   ActionInfo action, boolean hasError) {
			// A failed action has already shown its error, and nothing changed to reload.
			if (hasError)
				return;
			// Uses the static instance as context, which is the most recently created
			// DocumentActivity.
			Toast.makeText(instance,getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
			if (fragmentDocList != null) {
				fragmentDocList.ReloadData(true, 0);
			}
		}
	};

	/**
	 * While the menu is closed, a drag moves it with the finger: margin = finger y + closed
	 * position, applied only while below the open position. For example, with closed -100 and open
	 * 50, y 80 gives -20, while y 160 gives 60 and is ignored. Lifting the finger toggles the menu
	 * however far it was dragged.
	 */
	private class HeaderTouchListener implements View.OnTouchListener, View.OnClickListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			RelativeLayout slideTopLayout = (RelativeLayout) DocumentActivity.this.findViewById(R.id.slideTopLayout);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slideTopLayout.getLayoutParams();
			int hiddenY = CommonUtils.toPixels(50, getResources().getDisplayMetrics());
			int startY = -lp.height + hiddenY;
			int endY = hiddenY;

			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				if (!isTopTabMenuVisible) {
					float y = e.getAxisValue(MotionEvent.AXIS_Y);
					int newY = (int) y + startY;
					if (newY < endY) {
						lp.setMargins(0, newY, 0, 0);
						slideTopLayout.setLayoutParams(lp);
					}
					Log.d("ACTION MOVE:", String.valueOf(y));
				}
			} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d("ACTION_DOWN", "");
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				toggleSlideTop();
				Log.d("ACTION_UP", "");
			}
			// Returning true consumes every touch, so the view's own click handling does not run
			// after these events.
			return true;
		}

		private void moveTopSlideTo(int Y) {

		}

		@Override
		public void onClick(View v) {
			Log.d("ACTION_CLICK", "");
		}
	}
}
