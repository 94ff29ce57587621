/*
 * Parses a card response. The text is a JSON array whose first element holds "resultData", a
 * string that contains a JSON array whose first element is the card. The header, status, blocks,
 * actions, subActions and attachments are filled in, with nested parsers handling each item. An
 * exception stops parsing and is logged, and whatever was filled in up to that point is returned.
 */
package com.galmefen.docnet.services.parsers;

import android.app.Activity;
import android.util.Log;

import com.galmefen.docnet.models.CardInfo;
import com.galmefen.docnet.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardInfoDataParser extends BaseDataParser {

    public CardInfoDataParser(Activity activity, String jsonString){
        super(activity, jsonString);
    }

    public CardInfoDataParser(Activity activity, JSONObject json){
        super(activity, json);
    }

    public CardInfo getData(){
        CardInfo cardInfo = new CardInfo();
        try {
            if (new JsonUtils(this.activity).CheckNoJsonError(this.jsonString)){
                // The base constructor could not parse this array text as a JSONObject, so json is
                // null and parsing works from jsonString directly.
                String dataStr = new JSONArray(this.jsonString).getJSONObject(0).getString("resultData");
                // getString gives the text of resultData, which is parsed a second time to reach
                // the card.
                JSONObject card = new JSONArray(dataStr).getJSONObject(0);

                cardInfo.setHeader(getJsonValue(card, "header"));
                // Status is set only when present and non-null; otherwise CardInfo keeps its
                // default value.
                if (card.has("status")){
                    if(!card.isNull("status")){
                        cardInfo.setStatus(card.getInt("status"));
                    };
                };

                if(card.has("blocks")){
                    JSONArray blockArr = card.getJSONArray("blocks");
                    for(int j=0; j<=blockArr.length()-1; j++){
                        // Blocks use the string constructor so that CardBlockInfoDataParser has
                        // the text that its error check reads.
                        cardInfo.getBlocks().add(new CardBlockInfoDataParser(this.activity, blockArr.getJSONObject(j).toString()).getData());
                    };
                };
                if(card.has("actions")){
                    JSONArray actArr = card.getJSONArray("actions");
                    for(int j=0; j<=actArr.length()-1; j++){
                        cardInfo.getActions().add(new ActionInfoDataParser(this.activity, actArr.getJSONObject(j)).getData());
                    };
                };
                if(card.has("subActions")){
                    JSONArray actArr = card.getJSONArray("subActions");
                    for(int j=0; j<=actArr.length()-1; j++){
                        cardInfo.getSubActions().add(new ActionInfoDataParser(this.activity, actArr.getJSONObject(j)).getData());
                    };
                };

                if(card.has("attachments")){
                    JSONArray actArr = card.getJSONArray("attachments");
                    for(int j=0; j<=actArr.length()-1; j++){
                        cardInfo.getAttachments().add(new AttachmentInfoDataParser(this.activity, actArr.getJSONObject(j)).getData());
                    };
                };


                // Reached only when every part parsed without an exception.
                Log.i("MSG", dataStr);
            };

        }catch (Exception e){
            Log.e("ERR", e.getMessage(), e);
        }
        return cardInfo;
    }
}
