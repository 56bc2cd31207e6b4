/*
 * Turns a comment-list JSON reply into a CommentData. The top-level Code and Desc are copied
 * first. Each object in ResultDataList.commentlist then becomes one CommentlistData, added in
 * array order to a fresh list, and that list is attached to the result at the end. Missing keys
 * fall back to the org.json defaults: 0 for numbers and an empty string for text. A syntax error
 * or a non-object array entry is caught and printed, and the partly filled CommentData is still
 * returned.
 */
package com.miterex.com.json;

import com.miterex.com.data.CommentData;
import com.miterex.com.data.CommentlistData;
import com.miterex.com.util.Date4String;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论JSON解析类
 */
public class Comment2Json4Paeser {

    /**
     * 评论JSON解析
     * @param json comment主数据
     * @return CommentData
     */
    public CommentData Comment4Json(String json){

        // Created before parsing, so the caller still gets an object back after a JSONException is
        // caught.
        CommentData  commentData = new CommentData();
        CommentlistData commentlistData;
        List<CommentlistData> commentlistDatas = new ArrayList<CommentlistData>();
        JSONObject   jsonObject;
        JSONObject   ResultDataList;
        JSONArray    CommentList;

        try{

            jsonObject = new JSONObject( json );
            commentData.setCode( jsonObject.optInt( "Code" ) );
            commentData.setDesc(jsonObject.optString("Desc"));
            ResultDataList = jsonObject.optJSONObject( "ResultDataList" );
            // A reply without ResultDataList or its commentlist has no comments: the list stays empty.
            CommentList = ResultDataList == null ? null : ResultDataList.optJSONArray( "commentlist" );

            for (int i = 0; CommentList != null && i < CommentList.length(); i++) {

                // getJSONObject throws JSONException if entry i is not an object. The jump to the
                // catch skips the setCommentlistDatas call, so comments parsed so far are dropped
                // and never attached.
                jsonObject      = CommentList.getJSONObject( i );
                commentlistData = new CommentlistData();

                commentlistData.setId(jsonObject.optInt("id"));
                commentlistData.setContent(jsonObject.optString("content"));
                commentlistData.setStudent_id(jsonObject.optInt( "student_id" ));
                commentlistData.setStudent_name(jsonObject.optString( "student_name" ));
                commentlistData.setStudent_email(jsonObject.optString( "student_email" ));
                commentlistData.setStudent_img(jsonObject.optString( "student_img" ));
                commentlistData.setOwner_type(jsonObject.optString( "owner_type" ));
                commentlistData.setOwner_id(jsonObject.optInt( "owner_id" ));
                commentlistData.setFather_id(jsonObject.optInt( "father_id" ));
                commentlistData.setOrder_number(jsonObject.optInt( "order_number" ));
                commentlistData.setIs_approvaled(jsonObject.optString( "is_approvaled" ));
                commentlistData.setInput_user_id(jsonObject.optInt( "input_user_id" ));
                // Both timestamp strings go through Date4String.date4Str; an absent key passes it
                // an empty string.
                commentlistData.setInput_time(new Date4String().date4Str(jsonObject.optString("input_time")));
                commentlistData.setUpdate_user_id(jsonObject.optInt("update_user_id"));
                commentlistData.setUpdate_time(new Date4String().date4Str(jsonObject.optString("update_time")));

                commentlistDatas.add( commentlistData );
            }

            commentData.setCommentlistDatas( commentlistDatas );

        }catch(JSONException e){

            e.printStackTrace();
        }

        return commentData;
    }

}
