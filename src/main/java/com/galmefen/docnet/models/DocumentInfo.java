/*
 * Models one document as a Serializable object. It holds two Long ids, an int status, text fields,
 * a details map and two lists of ActionInfo. The nested Controller wraps a document and turns its
 * actions into menu items, using each action's hashCode as the item id. It records the
 * id-to-action pair in its own map, so getMenuItemTag only finds actions after FillActionMenu has
 * run on that Controller.
 */
package com.galmefen.docnet.models;

import android.app.Activity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

// Информация о документе, который мы показываем на карточке
public class DocumentInfo implements Serializable {
	private static final long serialVersionUID = 464897648L;
	/**
	 * Starts as an empty map, but setDetails can replace it with null.
	 */
	private HashMap<String, String> details = new HashMap<String, String>();

	public ArrayList<ActionInfo> getActions() {
		return actions;
	}

	public ArrayList<ActionInfo> getSubActions() {
		return subActions;
	}

	/**
	 * Both lists start empty; setActions may still store null, which FillActionMenu checks for.
	 */
	private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
	private ArrayList<ActionInfo> subActions = new ArrayList<ActionInfo>();

	/**
	 * ID and docID are boxed and stay null until set, so unboxing them before then throws
	 * NullPointerException.
	 */
	public Long getID() {
		return ID;
	}

	public void setID(Long id) {
		ID = id;
	}

	public Long getDocID() {
		return docID;
	}

	public void setDocID(Long docID) {
		this.docID = docID;
	}

	private Long ID;
	private Long docID;
	private int status;
	/**
	 * Text fields start as "" so unset values concatenate as empty text rather than "null".
	 */
	private String deadline = "";
	private String header = "";
	private String content = "";
	private String detail = "";
	private String delegation = "";
	private boolean favorite = false;
	private boolean needIITSign = false;

	public void setActions(ArrayList<ActionInfo> actions) {
		this.actions = actions;
	}

	public void setSubActions(ArrayList<ActionInfo> subActions) {
		this.subActions = subActions;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDelegation() {
		return delegation;
	}

	public void setDelegation(String delegation) {
		this.delegation = delegation;
	}

	public HashMap<String, String> getDetails() {
		return details;
	}

	public void setDetails(HashMap<String, String> details) {
		this.details = details;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.favorite = isFavorite;
	}

	public boolean isNeedIITSign() {
		return needIITSign;
	}

	public void setNeedIITSign(boolean needIITSign) {
		this.needIITSign = needIITSign;
	}

	@Override
	public String toString() {
		// As a side effect, toString writes each action to the debug log under tag "TAG" before
		// building its result, once for every action on every call.
		for (ActionInfo a : actions) {
			Log.d("TAG", a.toString());
		}
		return "DocumentInfo{" +
				"details=" + details +
				", actions=" + actions +
				", subActions=" + subActions +
				", ID=" + ID +
				", docID=" + docID +
				", status=" + status +
				", deadline='" + deadline + '\'' +
				", header='" + header + '\'' +
				", content='" + content + '\'' +
				", detail='" + detail + '\'' +
				", delegation='" + delegation + '\'' +
				", favorite=" + favorite +
				", needIITSign=" + needIITSign +
				'}';
	}

	/**
	 * Класс для работы с данным в DocumentInfo
	 */
	public static class Controller {
		/**
		 * Holds the document by reference, so actions changed after construction are picked up by
		 * the next FillActionMenu.
		 */
		private DocumentInfo document;
		/**
		 * Maps a menu item id (an action's hashCode) to its ActionInfo; ActionInfo does not
		 * override hashCode, so the key is its identity hash. Entries are never removed.
		 */
		private HashMap<Integer, Object> actionTag = new HashMap<Integer, Object>();

		public Controller(DocumentInfo document) {
			this.document = document;
		}

		/**
		 * Создаёт на активити те менюшки, которые соответствуют доступным действиям в документе
		 * @param activity - текущее активити
		 * @param menu - объект главнего меню этого активити
		 */
		public void FillActionMenu(Activity activity, Menu menu) {
			MenuItem item;

			// A null or empty action list adds no items and leaves the menu unchanged.
			if (document.getActions() != null && document.getActions().size() > 0) {
				for (ActionInfo a : document.getActions()) {
					// The item id and the actionTag key are the same hashCode, so passing a
					// clicked item's id to getMenuItemTag returns this ActionInfo.
					item = menu.add(Menu.NONE, a.hashCode(), Menu.NONE, a.getTitle());
					setMenuItemTag(a.hashCode(), a);
					String icon = a.getIcon();
					// getIcon must not return null here, because isEmpty is called outside the try
					// and would throw NullPointerException.
					if (!icon.isEmpty()) {
						try {
							// For example icon "AB" becomes "ai_ab"; Locale.ROOT makes the
							// lowercasing the same whatever the device locale.
							String resName = String.format("ai_%s", icon.toLowerCase(Locale.ROOT));
							// getIdentifier returns 0 when no drawable has that name.
							int resourceId = activity.getResources().getIdentifier(resName, "drawable", activity.getPackageName());
							item.setIcon(resourceId);
						} catch (Exception e) {
							// иконка не определена
						}
					}
					// The item appears in the action bar with its title only when there is room;
					// otherwise it goes to the overflow menu.
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
			}
		}

		public void setMenuItemTag(Integer item, Object tag) {
			actionTag.put(item, tag);
		}

		public Object getMenuItemTag(Integer item) {
			return actionTag.get(item);
		}
	}
}
