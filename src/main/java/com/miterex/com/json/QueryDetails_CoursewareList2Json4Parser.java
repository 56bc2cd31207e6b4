/*
 * Parses a courseware-list reply into a QueryDetails_ListData. The header is copied first, and the
 * numeric DataRecordsCount decides whether ResultDataList.CoursewareList is read at all. Each
 * object in that array becomes a QueryDetails_CoursewareList_Data, in array order. The list is
 * attached after the branch, so a zero count still gives an empty list. A JSONException is printed
 * and the result is returned without the list.
 */
package com.miterex.com.json;

import com.miterex.com.data.QueryDetails_CoursewareList_Data;
import com.miterex.com.data.QueryDetails_ListData;
import com.miterex.com.util.Date4String;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件列表JSON解析类
 * QueryDetails_CoursewareList_Data
 * QueryDetails_ListData
 *
 */
public class QueryDetails_CoursewareList2Json4Parser {

    /**
     * 课件列表JSON解析
     * @param json    主数据
     * @return   QueryDetails_ListData
     */
    public QueryDetails_ListData CoursewareList4Json(String json){

        QueryDetails_ListData                    queryDetails_ListData    = new QueryDetails_ListData();
        QueryDetails_CoursewareList_Data         coursewareList_Data;
        List<QueryDetails_CoursewareList_Data>   coursewareList_Datas      = new ArrayList<QueryDetails_CoursewareList_Data>();
        JSONObject                               jsonObject;
        JSONObject                               ResultDataList;
        JSONArray                                CoursewareList;

        try{

            jsonObject           = new JSONObject(json);
            queryDetails_ListData.setCode(jsonObject.optInt("Code"));
            queryDetails_ListData.setDesc(jsonObject.optString("Desc"));
            queryDetails_ListData.setMenuVer(jsonObject.optString("MenuVer"));
            // Read as an int here, unlike the text DataRecordsCount of the other parsers. optInt
            // also converts a numeric string such as "5", and gives 0 for an absent or non-numeric
            // value.
            int RecordsCount = jsonObject.optInt("DataRecordsCount");
            queryDetails_ListData.setDataRecordsCount(RecordsCount);

            // The count only gates the read. With a count of 3 and an array of 5 entries, all 5
            // are parsed, because the loop runs to the array's length. A count of 0 or less skips
            // the array even when one is present.
            if(RecordsCount>0){

                ResultDataList = jsonObject.optJSONObject( "ResultDataList" );
                // getJSONArray throws when CoursewareList is absent or not an array, which skips
                // setCoursewareList_Datas.
                CoursewareList = ResultDataList.getJSONArray( "CoursewareList" );

                for(int i=0;i<CoursewareList.length();i++){

                    jsonObject= CoursewareList.getJSONObject( i );
                    coursewareList_Data = new QueryDetails_CoursewareList_Data();
                    coursewareList_Data.setId( jsonObject.optInt( "id" ) );
                    coursewareList_Data.setName(  jsonObject.optString( "name" ) );
                    coursewareList_Data.setCourse_id(  jsonObject.optInt( "course_id" ) );
                    coursewareList_Data.setCourse_name(  jsonObject.optString( "course_name" ) );
                    coursewareList_Data.setDuration(  jsonObject.optInt( "duration" ) );
                    coursewareList_Data.setDescription(  jsonObject.optString( "description" ) );
                    coursewareList_Data.setFile_path(  jsonObject.optString( "file_path" ) );
                    coursewareList_Data.setFile_ext(  jsonObject.optString( "file_ext" ) );
                    coursewareList_Data.setCmsid(  jsonObject.optInt( "cmsid" ) );
                    coursewareList_Data.setSubject_id(  jsonObject.optInt( "subject_id" ) );
                    coursewareList_Data.setSchool_id(  jsonObject.optInt( "school_id" ) );
                    coursewareList_Data.setSchool_name(  jsonObject.optString( "school_name" ) );
                    coursewareList_Data.setOrder_number(  jsonObject.optInt( "order_number" ) );
                    // is_approvaled is an int on this record, but text on the HomeSub records.
                    coursewareList_Data.setIs_approvaled(  jsonObject.optInt( "is_approvaled" ) );
                    coursewareList_Data.setInput_user_id(  jsonObject.optInt( "input_user_id" ) );
                    // Timestamps go through Date4String.date4Str; an absent key passes an empty
                    // string.
                    coursewareList_Data.setInput_time( new Date4String().date4Str( jsonObject.optString( "input_time" )));
                    coursewareList_Data.setUpdate_user_id(  jsonObject.optInt( "update_user_id" ) );
                    coursewareList_Data.setUpdate_time( new Date4String().date4Str( jsonObject.optString( "update_time" )));
                    coursewareList_Datas.add( coursewareList_Data );
                }
            }
            queryDetails_ListData.setCoursewareList_Datas(coursewareList_Datas);
        }catch(JSONException e){
            e.printStackTrace();
        }


        return  queryDetails_ListData;
    }

}
