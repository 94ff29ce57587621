package com.galmefen.docnet.models;

import com.galmefen.docnet.models.dialog_result.DialogResultInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class ConfirmResultInfo extends DialogResultInfo implements Serializable {
	private static final long serialVersionUID = 464897669L;
	private String comment;

	public String getComment() {
		return comment;
	}

	/**
	 * Устанавливает комментарий в диалоге подтверждения действия.
	 *
	 * @param comment - введенный пользователем комментарий
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Получает runparams для выполнения действия. Если это отклонение проекта, то дописываем комментарий, который ввёл
	 * пользователь в появившемся диалоге
	 *
	 * @param action - объект описания действия
	 * @return параметры для выполнения действия из "execParams", с полем "comment" для отклонения проекта,
	 * или пустая строка при ошибке
	 */
	public String getActionRunparams(ActionInfo action) {
		String result = "";
		String jsonString = action.getRunparams().get("execParams");
		try {
			// A null action name throws here, and the method then returns the empty string.
			boolean needComment = (action.getAction().equalsIgnoreCase("rejectProject"));
			if (needComment) {
				// Only rejectProject parses execParams and adds the comment. With a null comment,
				// put removes the "comment" key instead of storing null.
				JSONObject dataJson = new JSONObject(jsonString);
				dataJson.put("comment", getComment());
				result = dataJson.toString();
			} else {
				// в остальных случаях не нужно ничего добавлять
				result = jsonString;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return result;
	}
}
