/*
 * Parses a login reply into a LoginData. The header (Code, Desc, UserToKen, MenuVer,
 * DataRecordsCount) is read first. Only when Code is 0 are Message and the user fields under
 * ResultData.UserInfo copied in. A JSONException is printed, and the LoginData is returned with
 * whatever had been set before it.
 */
package com.miterex.com.json;

import com.miterex.com.data.LoginData;
import com.miterex.com.util.Date4String;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录JSON解析类
 * LoginData
 *
 */
public class Login2Json4Parser {

    /**
     * 登录JSON解析
     * @param json   登录主数据
     * @return      LoginData
     */
    public LoginData Login4json(String json){

        LoginData                  loginData     = new LoginData();
        JSONObject                 jsonObject;
        JSONObject                 ResultData;
        JSONObject                 UserInfo;

        try{

            jsonObject    = new JSONObject( json );
            // getInt, unlike the opt reads, throws when Code is absent or not a number. Such a
            // reply returns a LoginData with no field set.
            int     code  = jsonObject.getInt("Code");
                    loginData.setCode(code);
            String  desc  = jsonObject.optString("Desc");
                    loginData.setDesc(desc);
            // The key is read with the spelling UserToKen; a reply using another spelling yields
            // an empty token.
            String  token = jsonObject.optString( "UserToKen" );
                    loginData.setUserToken(token);
            String  menuver = jsonObject.optString( "MenuVer" );
                    loginData.setMenuVer( menuver );
            String  DataRecordsCount = jsonObject.optString( "DataRecordsCount" );
                    loginData.setDataRecordsCount( DataRecordsCount );

            // Any non-zero code skips the user block, so none of those fields are set here.
            if(code==0){

                String  message = jsonObject.optString( "Message" );
                loginData.setMessage( message );
                // Both reads throw when the object is missing. The header fields already set are
                // kept, but the user fields are not filled.
                ResultData         = jsonObject.getJSONObject("ResultData");
                UserInfo           = ResultData.getJSONObject( "UserInfo" );

                 loginData.setId( UserInfo.optString( "id" ) );
                 loginData.setName( UserInfo.optString( "name" ) );
                 loginData.setPwd( UserInfo.optString( "pwd" ) );
                 loginData.setEmail( UserInfo.optString( "email" ) );
                 loginData.setSex( UserInfo.optString( "sex" ) );
                 loginData.setMob( UserInfo.optString( "mob" ) );
                 loginData.setSchool_id( UserInfo.optInt( "school_id" ) );
                 loginData.setClass_id( UserInfo.optInt( "class_id" ) );
                 loginData.setTeacher_id( UserInfo.optInt( "teacher_id" ) );
                 loginData.setRoles_id( UserInfo.optInt( "roles_id" ) );
                 loginData.setHead_img( UserInfo.optString( "head_img" ) );
                 loginData.setLogin_time( UserInfo.optString( "login_time" ) );
                 loginData.setLogin_num( UserInfo.optInt( "login_num" ) );
                 loginData.setOrder_number( UserInfo.optInt( "order_number" ) );
                 // is_approvaled is read as an int here, while the list parsers read it as text.
                 loginData.setIs_approvaled( UserInfo.optInt( "is_approvaled" ) );
                 loginData.setInput_user_id( UserInfo.optInt( "input_user_id" ) );
                 loginData.setInput_time(new Date4String().date4Str(UserInfo.optString("input_time")) );
                 loginData.setUpdate_user_id( UserInfo.optInt( "update_user_id" ) );
                 loginData.setUpdate_time(new Date4String().date4Str(UserInfo.optString("update_time")) );
                 loginData.setGrade_id(UserInfo.optInt("grade_id"));
            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        return  loginData;
    }

}
