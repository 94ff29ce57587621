package com.galmefen.docnet.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changing serialVersionUID makes previously serialized instances fail to deserialize.
 */
public class ActionInfo implements Serializable {
	private static final long serialVersionUID = 464897649L;
	private String action;
	private String title;
	private String alert_text;
	private String icon;
	private String needForm;
	/**
	 * Both maps start empty, but the setters accept null. After setRunparams(null),
	 * setRunparamsFromString throws on clear().
	 */
	private HashMap<String, String> runparams = new HashMap<String, String>();
	private HashMap<String, String> runparamsAll = new HashMap<String, String>();
	private ArrayList<String> disabledFields = new ArrayList<String>();
	private boolean closeCardAfterExecute = false;

	public String getAction() {
		return action;
	}

	public String getTitle() {
		return title;
	}

	public String getAlert_text() {
		return alert_text;
	}

	public HashMap<String, String> getRunparams() {
		return runparams;
	}

	public HashMap<String, String> getRunparamsAll() {
		return runparamsAll;
	}

	/**
	 * На случай, если иконка определяется на клиенте - тогда здесь содержатся буквы, уникальные для каждого конкретного
	 * действия
	 * @return строка, присланная сервером в действии, или пустая строка
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Всплывающая на телефоне форма регистрации переходили в карточку с данными для регистрации
	 */
	public String getNeedForm() {
		return needForm;
	}

	/**
	 * Список полей, которые не должны становиться доступными для редактирования (проверяется и блокируется только
	 * на сервере)
	 */
	public ArrayList<String> getDisabledFields() {
		return disabledFields;
	}

	/**
	 * После выполнения действия нужно закрыть окно
	 */
	public boolean isCloseCardAfterExecute() {
		return closeCardAfterExecute;
	}

	public void setAction(String actionName) {
		action = actionName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAlert_text(String alert_text) {
		this.alert_text = alert_text;
	}

	public void setRunparams(HashMap<String, String> runparamsFragments) {
		this.runparams = runparamsFragments;
	}

	public void setRunparamsAll(HashMap<String, String> runparamsFullAction) {
		this.runparamsAll = runparamsFullAction;
	}

	public void setDisabledFields(ArrayList<String> disabledFields) {
		this.disabledFields = disabledFields;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNeedForm(String needForm) {
		this.needForm = needForm;
	}

	public void setCloseCardAfterExecute(boolean closeCardAfterExecute) {
		this.closeCardAfterExecute = closeCardAfterExecute;
	}

	/**
	 * Заполняет хэш параметров, если принимает строку вида
	 * "[{""entity"":""s_class_pensiya_list"",""controller"":""Folder"",""action"":""danet_fenu"",
	 * ""ctx"":""{\""n_docs\"":\""262144\""}"",""id"":""folder_ИнПОД"",""from_obj"":""folder_ИнПОД""}]"
	 * чтобы получить хэш
	 * entity 	s_class_pensiya_list
	 * controller	Folder
	 * action	danet_fenu
	 * ctx	{"n_docs":"262144"}
	 * id	folder_ИнПОД
	 * from_obj	folder_ИнПОД
	 *
	 * @param runparamsString - строка параметров вида [{"a":"a", "b":"b", "c":"c3"}]
	 */
	public void setRunparamsFromString(String runparamsString) {
		// Clears first, so empty or unparsable input leaves the map empty rather than holding
		// values from an earlier call.
		runparams.clear();
		try {
			JSONArray rArr = new JSONArray(runparamsString);
			// Only the first object of the array is read and later elements are ignored. An empty
			// array leaves the map empty.
			if (rArr.length() > 0) {
				JSONObject rObj = rArr.getJSONObject(0);
				Iterator<String> iter = rObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					// In the example, ctx is itself a JSON string, so it is stored as text and not
					// parsed further.
					runparams.put(key, rObj.getString(key));
				}
			}
		} catch (JSONException e) {
			// не судьба
		}
	}

	@Override
	public String toString() {
		return "ActionInfo{" +
				"action='" + action + '\'' +
				", title='" + title + '\'' +
				", alert_text='" + alert_text + '\'' +
				", runparams=" + runparams +
				", runparamsAll=" + runparamsAll +
				", icon='" + icon + '\'' +
				", needForm='" + needForm + '\'' +
				", disabledFields=" + disabledFields +
				", closeCardAfterExecute=" + closeCardAfterExecute +
				'}';
	}
}
