/*
 * Parses the home-screen JSON reply into a Home_ListData. The header fields Code, Desc, MenuVer
 * and DataRecordsCount are set first. Each object in ResultDataList.menulist then becomes a
 * Home_menulist_Data, in array order. The menu list is attached only after the whole array has
 * been parsed. Any JSONException is printed and the partly filled result is returned.
 */
package com.miterex.com.json;

import com.miterex.com.data.Home_ListData;
import com.miterex.com.data.Home_menulist_Data;
import com.miterex.com.util.Date4String;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面JSON解析类
 * Home_menulist_Data
 * Home_ListData
 */
public class Home2Json4Parser {

    /**
     * 主界面JSON解析
     * @param json    Home主数据
     * @return    Home_ListData
     */
    public Home_ListData Home4json(String json){

        Home_ListData                home_ListData      = new Home_ListData();
        Home_menulist_Data           home_menulist_Data;
        List<Home_menulist_Data>     home_menulist_Datas  = new ArrayList<Home_menulist_Data>();
        JSONArray                    menulist;
        JSONObject                   jsonObject;
        JSONObject                   ResultDataList;

        try{

            jsonObject           = new JSONObject(json);
            int    code          = jsonObject.optInt("Code");
                   home_ListData.setCode(code);
            String desc          = jsonObject.optString("Desc");
                   home_ListData.setDesc(desc);
            String menuVer       = jsonObject.optString("MenuVer");
                   home_ListData.setMenuVer(menuVer);
            // DataRecordsCount is kept as text here, and is an empty string when the key is
            // absent.
            String DataRecordsCount = jsonObject.optString("DataRecordsCount");
                   home_ListData.setDataRecordsCount( DataRecordsCount );

            // Unlike the header reads, getJSONObject and getJSONArray throw when ResultDataList or
            // menulist is missing or of the wrong type. The header fields stay set, but
            // setHome_menulist_Datas is never reached, so no list is attached.
            ResultDataList = jsonObject.getJSONObject("ResultDataList");
            menulist       = ResultDataList.getJSONArray("menulist");

            for(int i=0;i<menulist.length();i++){

                // Reuses the jsonObject variable for each entry, since the top-level object is no
                // longer needed by this point.
                jsonObject           = menulist.getJSONObject(i);
                home_menulist_Data   = new Home_menulist_Data();

                home_menulist_Data.setId(jsonObject.optInt("id"));
                home_menulist_Data.setName(jsonObject.optString("name"));
                home_menulist_Data.setCodeid(jsonObject.optString("codeid"));
                home_menulist_Data.setOrder_number(jsonObject.optInt("order_number"));
                home_menulist_Data.setIs_approvaled(jsonObject.optString("is_approvaled"));
                home_menulist_Data.setInput_user_id(jsonObject.optInt("input_user_id"));
                // Time fields go through Date4String.date4Str; an absent key passes an empty
                // string.
                home_menulist_Data.setInput_time(new Date4String().date4Str(jsonObject.optString("input_time")));
                home_menulist_Data.setUpdate_user_id(jsonObject.optInt("update_user_id"));
                home_menulist_Data.setUpdate_time(new Date4String().date4Str(jsonObject.optString("update_time")));
                home_menulist_Data.setIs_delete( jsonObject.optString( "is_delete" ) );

                home_menulist_Datas.add(home_menulist_Data);
            }

            home_ListData.setHome_menulist_Datas(home_menulist_Datas);

       }catch(JSONException e){
            e.printStackTrace();
        }

        return  home_ListData;
    }

}
