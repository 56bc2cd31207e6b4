/*
 * Parses a secondary-screen list reply into a HomeSub_ListData; the menucode argument picks which
 * array under ResultDataList holds the items. Header fields are copied first. Every object in the
 * chosen array then becomes a HomeSub_CourseList_Data, one flat record type that carries the keys
 * of all list kinds, so keys a given entry lacks come back as 0 or an empty string. On the normal
 * path the list is attached even when it is empty. A JSONException from a syntax error or a
 * non-object entry is printed, and the result is returned without its list.
 */
package com.miterex.com.json;

import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.data.HomeSub_ListData;
import com.miterex.com.util.Date4String;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 次级界面JSON解析类
 *
 */
public class HomeSub2Json4Parser {

    /**
     * 次级界面JSON解析
     * @param json     次级界面主数据
     * @param menucode 次级界面CODE码
     * @return     HomeSub_ListData
     */
    public HomeSub_ListData HomeSub4Json(String json,String menucode){

        HomeSub_ListData                homeSub_ListData      = new HomeSub_ListData();
        HomeSub_CourseList_Data         homeSub_CourseList_Data;
        List<HomeSub_CourseList_Data>   homeSub_CourseList_Datas  = new ArrayList<HomeSub_CourseList_Data>();
        JSONArray                       CourseList;
        JSONObject                      jsonObject;

        try{

            jsonObject           = new JSONObject(json);
            homeSub_ListData.setCode( jsonObject.optInt( "Code" ) );
            homeSub_ListData.setDesc(jsonObject.optString("Desc"));
            homeSub_ListData.setMenuVer(jsonObject.optString("MenuVer"));
            homeSub_ListData.setDataRecordsCount(jsonObject.optString( "DataRecordsCount" ));

            // Only a ResultDataList object is read; without one the list stays empty.
            if(jsonObject.optJSONObject( "ResultDataList" ) != null){

                // Fetched again by the same key; the call cannot return null here because the
                // enclosing check already found an object.
                JSONObject ResultDataList = jsonObject.optJSONObject("ResultDataList");

                // menucode must not be null, since equals is called on it. The code picks the
                // array key: C0001 reads CourseList, C0002 reads LiveList, C0003 reads
                // InformationList, C0006 reads Booklist and C0007 reads LocCoursewareList. For
                // example, "C0003" reads ResultDataList.InformationList.
                if(menucode.equals("C0001")){

                    CourseList = ResultDataList.optJSONArray("CourseList");

                }else if(menucode.equals( "C0002" )){

                    CourseList = ResultDataList.optJSONArray("LiveList");

                }else if(menucode.equals( "C0003" )){

                    CourseList = ResultDataList.optJSONArray("InformationList");

                }else if(menucode.equals( "C0006" )){

                    CourseList = ResultDataList.optJSONArray("Booklist");

                }else if(menucode.equals( "C0007" )){

                    CourseList = ResultDataList.optJSONArray("LocCoursewareList");

                }else{
                    // Any other code, such as C0004 or C0005, reads nothing, and the result keeps
                    // an empty list.
                    CourseList = null;
                }

                // optJSONArray gives null when the chosen key is absent or is not an array; this
                // guard then leaves the list empty instead of failing.
                if(CourseList!=null) {
                    for( int i=0;i<CourseList.length();i++ ){

                        // getJSONObject throws for a non-object entry. The catch then skips
                        // setHomeSub_CourseList_Datas, so items parsed so far are not attached.
                        jsonObject            = CourseList.getJSONObject( i );
                        homeSub_CourseList_Data = new HomeSub_CourseList_Data();
                        // Every key is read for every list kind. A key missing from an entry
                        // leaves 0 from optInt or an empty string from optString, so callers
                        // cannot tell an absent value from a real 0 or empty text.
                        homeSub_CourseList_Data.setId( jsonObject.optInt( "id" ) );
                        homeSub_CourseList_Data.setName( jsonObject.optString( "name" ) );
                        homeSub_CourseList_Data.setClicks( jsonObject.optInt( "clicks" ) );
                        homeSub_CourseList_Data.setTeam_teacher_names( jsonObject.optString( "team_teacher_names" ) );
                        homeSub_CourseList_Data.setDescription( jsonObject.optString( "description" ) );
                        homeSub_CourseList_Data.setSubject_id( jsonObject.optInt( "subject_id" ) );
                        homeSub_CourseList_Data.setSubject_name( jsonObject.optString( "subject_name" ) );
                        homeSub_CourseList_Data.setSchool_id( jsonObject.optInt( "school_id" ) );
                        homeSub_CourseList_Data.setSchool_name( jsonObject.optString( "school_name" ) );
                        homeSub_CourseList_Data.setOrder_number( jsonObject.optInt( "order_number" ) );
                        homeSub_CourseList_Data.setIs_approvaled( jsonObject.optString( "is_approvaled" ) );
                        homeSub_CourseList_Data.setInput_user_id( jsonObject.optInt( "input_user_id" ) );
                        // Only input_time and update_time go through Date4String.date4Str;
                        // live_time and live_end_time are stored as the raw strings.
                        homeSub_CourseList_Data.setInput_time( new Date4String().date4Str( jsonObject.optString( "input_time" ) ) );
                        homeSub_CourseList_Data.setUpdate_user_id( jsonObject.optInt( "update_user_id" ) );
                        homeSub_CourseList_Data.setUpdate_time( new Date4String().date4Str( jsonObject.optString( "update_time" ) ) );
                        homeSub_CourseList_Data.setClass_ids( jsonObject.optString( "class_ids" ) );
                        homeSub_CourseList_Data.setClass_names( jsonObject.optString( "class_names" ) );
                        homeSub_CourseList_Data.setGrade_id( jsonObject.optInt( "grade_id" ) );
                        homeSub_CourseList_Data.setGrade_name( jsonObject.optString( "grade_name" ) );
                        homeSub_CourseList_Data.setHead_img( jsonObject.optString( "head_img" ) );
                        homeSub_CourseList_Data.setClasshover( jsonObject.optInt( "classhover" ) );

                        homeSub_CourseList_Data.setTitle( jsonObject.optString( "title" ) );
                        homeSub_CourseList_Data.setPosition( jsonObject.optString( "position" ) );
                        homeSub_CourseList_Data.setLive_time( jsonObject.optString( "live_time" ) );
                        homeSub_CourseList_Data.setLive_end_time( jsonObject.optString( "live_end_time" ) );
                        homeSub_CourseList_Data.setImg_path( jsonObject.optString( "img_path" ) );
                        homeSub_CourseList_Data.setLive_back( jsonObject.optString( "live_back" ) );
                        homeSub_CourseList_Data.setTeachername( jsonObject.optString( "teachername" ) );
                        homeSub_CourseList_Data.setGuest( jsonObject.optString( "guest" ) );
                        homeSub_CourseList_Data.setBrowser( jsonObject.optString( "browser" ) );
                        homeSub_CourseList_Data.setGuestpwd( jsonObject.optString( "guestpwd" ) );
                        homeSub_CourseList_Data.setBusiness_id( jsonObject.optString( "business_id" ) );
                        homeSub_CourseList_Data.setBusiness_name( jsonObject.optString( "business_name" ) );
                        homeSub_CourseList_Data.setStatus( jsonObject.optString( "status" ) );
                        // course_id, cmsid and restype are read with optInt, so a non-numeric
                        // value there gives 0; business_id and fid are read as text.
                        homeSub_CourseList_Data.setCourse_id( jsonObject.optInt( "course_id" ));
                        homeSub_CourseList_Data.setCourse_name( jsonObject.optString( "course_name" ) );
                        homeSub_CourseList_Data.setFile_path( jsonObject.optString( "file_path" ) );
                        homeSub_CourseList_Data.setFile_ext( jsonObject.optString( "file_ext" ) );
                        homeSub_CourseList_Data.setCmsid( jsonObject.optInt( "cmsid" ) );
                        homeSub_CourseList_Data.setAuthor( jsonObject.optString( "author" ) );
                        homeSub_CourseList_Data.setAuthor_description( jsonObject.optString( "author_description" ) );
                        homeSub_CourseList_Data.setLanguage( jsonObject.optString( "language" ) );
                        homeSub_CourseList_Data.setFid( jsonObject.optString( "fid" ) );
                        homeSub_CourseList_Data.setRestype( jsonObject.optInt( "restype" ));

                        homeSub_CourseList_Datas.add( homeSub_CourseList_Data );
                    }
                }
            }

            // Reached on the normal path even when ResultDataList was absent, so the caller gets
            // an empty list rather than none.
            homeSub_ListData.setHomeSub_CourseList_Datas( homeSub_CourseList_Datas );
        }catch(JSONException e){
            e.printStackTrace();
        }

        return  homeSub_ListData;
    }

}
