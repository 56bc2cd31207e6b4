/*
 * Parses a detail-page reply for one item into a HomeSub_ListData, the type the secondary-screen
 * list parser also returns. Header fields are copied first. Then menucode picks
 * ResultData.Coursemodel for C0001 or ResultData.Livemodel for C0002, and that single object
 * becomes a HomeSub_CourseList_Data in the result's list. A JSONException is printed and the
 * partly filled result is returned.
 */
package com.miterex.com.json;

import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.data.HomeSub_ListData;
import com.miterex.com.util.Date4String;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页JSON解析类
 * HomeSub_CourseList_Data
 * HomeSub_ListData
 *
 */
public class QueryDetails_Page2Json4Parser {

    /**
     * 详情页JSON解析
     * @param json    详情主数据
     * @param menucode 详情CODE码
     * @return    HomeSub_ListData
     */
    public HomeSub_ListData QueryDetails4Json(String json,String menucode){

        HomeSub_ListData homeSub_ListData      = new HomeSub_ListData();
        HomeSub_CourseList_Data         homeSub_CourseList_Data;
        List<HomeSub_CourseList_Data>   homeSub_CourseList_Datas  = new ArrayList<HomeSub_CourseList_Data>();
        // Starts as null, so any menucode other than C0001 or C0002 leaves no model to read.
        JSONObject                      courseModel = null;
        JSONObject                      jsonObject;

        try{

            jsonObject           = new JSONObject(json);
            homeSub_ListData.setCode(jsonObject.optInt("Code") );
            homeSub_ListData.setDesc(jsonObject.optString("Desc"));
            homeSub_ListData.setMenuVer(jsonObject.optString("MenuVer"));
            homeSub_ListData.setDataRecordsCount( jsonObject.optString( "DataRecordsCount" ) );

            // optJSONObject gives null when ResultData is absent or not an object. The list setter
            // inside the branch is then never called, unlike the list parser, which attaches an
            // empty list in that case.
            JSONObject ResultData = jsonObject.optJSONObject("ResultData");

            if(ResultData!=null){

                // menucode must not be null once ResultData exists, since equals is called on it;
                // with no ResultData it is never looked at.
                if( menucode.equals( "C0001" )){
                    // The keys differ from the list parser: Coursemodel and Livemodel here,
                    // against CourseList and LiveList there.
                    courseModel = ResultData.optJSONObject("Coursemodel");
                }else if( menucode.equals( "C0002" )){
                    courseModel = ResultData.optJSONObject("Livemodel");
                }

                // Another code, or a reply without the model, gives no record and an empty list.
                if( courseModel != null ){
                    // Reads fewer keys than the list parser. Keys such as browser, file_path,
                    // file_ext, cmsid, author, language, fid, course_id and restype are not set on
                    // this record.
                    homeSub_CourseList_Data             = new HomeSub_CourseList_Data();
                    homeSub_CourseList_Data.setId( courseModel.optInt("id") );
                    homeSub_CourseList_Data.setName( courseModel.optString("name") );
                    homeSub_CourseList_Data.setClicks( courseModel.optInt("clicks") );
                    homeSub_CourseList_Data.setTeam_teacher_names( courseModel.optString( "team_teacher_names" ) );
                    homeSub_CourseList_Data.setDescription( courseModel.optString( "description" ) );
                    homeSub_CourseList_Data.setSubject_id( courseModel.optInt( "subject_id" ) );
                    homeSub_CourseList_Data.setSubject_name( courseModel.optString( "subject_name" ) );
                    homeSub_CourseList_Data.setSchool_id( courseModel.optInt( "school_id" ) );
                    homeSub_CourseList_Data.setSchool_name( courseModel.optString( "school_name" ) );
                    homeSub_CourseList_Data.setTitle( courseModel.optString( "title" ) );
                    homeSub_CourseList_Data.setPosition( courseModel.optString( "position" ) );
                    homeSub_CourseList_Data.setLive_time( courseModel.optString( "live_time" ) );
                    homeSub_CourseList_Data.setLive_end_time( courseModel.optString( "live_end_time" ) );
                    homeSub_CourseList_Data.setImg_path( courseModel.optString( "img_path" ) );
                    homeSub_CourseList_Data.setLive_back( courseModel.optString( "live_back" ) );
                    homeSub_CourseList_Data.setTeachername( courseModel.optString( "teachername" ) );
                    homeSub_CourseList_Data.setGuest( courseModel.optString( "guest" ) );
                    homeSub_CourseList_Data.setGuestpwd( courseModel.optString( "guestpwd" ) );
                    homeSub_CourseList_Data.setBusiness_id( courseModel.optString( "business_id" ) );
                    homeSub_CourseList_Data.setBusiness_name( courseModel.optString( "business_name" ) );
                    // status and the other live keys are read for both codes; a key absent from
                    // the model yields an empty string or 0.
                    homeSub_CourseList_Data.setStatus( courseModel.optString( "status" ) );
                    homeSub_CourseList_Data.setOrder_number( courseModel.optInt( "order_number" ) );
                    homeSub_CourseList_Data.setIs_approvaled( courseModel.optString( "is_approvaled" ) );
                    homeSub_CourseList_Data.setInput_user_id( courseModel.optInt( "input_user_id" ) );
                    // Only input_time and update_time go through Date4String.date4Str; live_time
                    // and live_end_time stay raw strings.
                    homeSub_CourseList_Data.setInput_time( new Date4String().date4Str( courseModel.optString( "input_time" ) ) );
                    homeSub_CourseList_Data.setUpdate_user_id( courseModel.optInt( "update_user_id" ) );
                    homeSub_CourseList_Data.setUpdate_time( new Date4String().date4Str( courseModel.optString( "update_time" ) ) );
                    homeSub_CourseList_Data.setClass_ids( courseModel.optString( "class_ids" ) );
                    homeSub_CourseList_Data.setClass_names( courseModel.optString( "class_names" ) );
                    homeSub_CourseList_Data.setGrade_id( courseModel.optInt( "grade_id" ) );
                    homeSub_CourseList_Data.setGrade_name( courseModel.optString( "grade_name" ) );
                    homeSub_CourseList_Data.setHead_img( courseModel.optString( "head_img" ) );
                    homeSub_CourseList_Data.setClasshover( courseModel.optInt( "classhover" ) );
                    homeSub_CourseList_Datas.add( homeSub_CourseList_Data );
                }

                    // When set, the list holds that one item, or none when there was no record.
                    homeSub_ListData.setHomeSub_CourseList_Datas( homeSub_CourseList_Datas );
            }


        }catch(JSONException e){
            e.printStackTrace();
        }

        return  homeSub_ListData;
    }

}
