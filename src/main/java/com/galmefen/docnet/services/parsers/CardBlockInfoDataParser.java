/*
 * Builds a CardBlockInfo holding a block's text and its actions, but only when CheckNoJsonError
 * accepts the raw text. Each action object is turned back into text and parsed through
 * ActionInfoDataParser's string constructor.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.CardBlockInfo;
import com.galmefen.docnet.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardBlockInfoDataParser extends BaseDataParser {

    public CardBlockInfoDataParser(Activity activity, String jsonString){
        super(activity, jsonString);
    }

    public CardBlockInfoDataParser(Activity activity, JSONObject json){
        super(activity, json);
    }

    public CardBlockInfo getData(){
        CardBlockInfo cardBlockInfo = new CardBlockInfo();
        try {
            // CardInfoDataParser builds this parser from each block's text, so jsonString and json
            // both hold the block.
            if(new JsonUtils(this.activity).CheckNoJsonError(this.jsonString)){
                cardBlockInfo.setText(getJsonValue(this.json, "text"));
                // Only presence is tested here, so a null actions value makes getJSONArray throw;
                // the error is logged and the text already set is kept.
                if(this.json.has("actions")){
                    JSONArray actArr = this.json.getJSONArray("actions");
                    for(int j=0; j<=actArr.length()-1; j++){
                        cardBlockInfo.getActions().add(new ActionInfoDataParser(this.activity, actArr.getJSONObject(j).toString()).getData());
                    };
                };
            };
        }catch (Exception e){
            Log.e("ERR", e.getMessage(), e);
        }
        return cardBlockInfo;
    }
}
