package com.galmefen.docnet.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parameters for one tab of a folder. The entity-name getters parse the stored runparams strings
 * on every call, with no caching.
 */
public class FolderTabInfo implements Serializable {
	private static final long serialVersionUID = 464897648L;
	private String name;
	private String title;
	private int count;
	private boolean isForceRefresh;
	private boolean isDefault;
	private String runparamsRegister;
	private String runparamsCard;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	/**
	 * В табе нужно принудительно обновлять содержимое
	 */
	public boolean getIsForceRefresh() {
		return isForceRefresh;
	}

	public boolean getIsDefault() { return isDefault; }

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setIsForceRefresh(boolean isForceRefresh) {
		this.isForceRefresh = isForceRefresh;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getRunparamsRegister() {
		return runparamsRegister;
	}

	public void setRunparamsRegister(String runparamsRegister) {
		this.runparamsRegister = runparamsRegister;
	}

	public String getRunparamsCard() {
		return runparamsCard;
	}

	public void setRunparamsCard(String runparamsCard) {
		this.runparamsCard = runparamsCard;
	}

	/**
	 * Получает из строки для выгрузки списка документов id сущности. Правильный вид строки в примере
	 * [{"id":"show_folder_И","procIDs":"5692;5693;6803;6804;6805;7076;7426","method":"dc_dbf",
	 * "param":"10000","dataset":"Dataset","entity":"s_class_docdoc","controller":"Folder",
	 * "action":"show_folder_И","ctx":"{\"method\":\"DocOperations::dc_dbf\",
	 * \"param\":\"10000\",\"dataset\":\"Dataset\"}","needLoadList":"1"}]
	 * "entity":"s_class_docdoc" - и нужно получить строку s_class_docdoc
	 *
	 * @return id сущности или пустая строка
	 */
	public String getRegisterEntityName() {
		String result = "";
		// распарсим и получим имя сущности
		try {
			// Only the first array element is read. Null, non-array text and an empty array all
			// end in the catch and return the empty string.
			JSONObject rp = new JSONArray(getRunparamsRegister()).getJSONObject(0);
			// Checking isNull as well means a present but null entity gives the empty string
			// rather than the text "null".
			if (rp.has("entity") && !rp.isNull("entity")) {
				result = rp.getString("entity");
			}
		}
		catch (Exception e) {
			// не тот JSON - просто вернём пустую строку
		}
		return result;
	}

	/**
	 * Возвращает по строке для операций с карточкой документа вроде
	 * [{"entity":"s_class_docdoc","ID":"224220:2","needIITSign":false,"header":"s_class_docdoc"
	 * ,"method":"s_class_docdoc"}] имя сущности
	 *
	 * @return имя сущности или пустая строка
	 */
	public String getCardEntityName() {
		String result = "";
		try {
			// Same parsing as getRegisterEntityName, but applied to runparamsCard. The example
			// above yields s_class_docdoc.
			JSONObject rp = new JSONArray(getRunparamsCard()).getJSONObject(0);
			if (rp.has("entity") && !rp.isNull("entity")) {
				result = rp.getString("entity");
			}
		}
		catch (Exception e) {
			// не тот JSON - просто вернём пустую строку
		}
		return result;
	}
}
