/*
 * Fetches server data for the app's screens. Each method sends a SOAP request through
 * Web4Soap_http.ToHttp4Soap, turns the returned JSON text into a model with a parser or Gson, and
 * reports to the GetDataBackcall. A Code of 0 leads to backcall; any other code leads to
 * errorBackcall, usually with the reply's Desc. Most methods wrap the payload in a one-element
 * Object[], but GetMusicList and GetFlowerByCourse pass a bare object. Every call blocks the
 * calling thread for the network exchange, and the callbacks run on that same thread.
 */
package com.miterex.com.http;

import android.app.Activity;

import com.google.gson.Gson;
import com.miterex.com.data.CommentData;
import com.miterex.com.data.HomeSub_ListData;
import com.miterex.com.data.Home_ListData;
import com.miterex.com.data.LoginData;
import com.miterex.com.data.QueryDetails_ListData;
import com.miterex.com.json.BookDetailModel;
import com.miterex.com.json.Comment2Json4Paeser;
import com.miterex.com.json.Home2Json4Parser;
import com.miterex.com.json.HomeSub2Json4Parser;
import com.miterex.com.json.Login2Json4Parser;
import com.miterex.com.json.QueryDetails_CoursewareList2Json4Parser;
import com.miterex.com.json.QueryDetails_Page2Json4Parser;
import com.miterex.com.model.MusicModel;
import com.miterex.com.util.MyLog;

import java.net.ConnectException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataGeterImpl {
	/**
	 * Shared Gson instance, used only by GetBookDetails; GetMusicList builds its own.
	 */
	private Gson gson = new Gson();

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 登录
	 */
	public void LoadLogin(String url, Map<String, Object> map,
			Activity activity, final GetDataBackcall backcall) {
		String result = "";
		LoginData LoginData = new LoginData();
		try {
			// ToHttp4Soap does not throw for network, HTTP-status or XML failures; it returns a
			// JSON text with Code 1 and a Desc message instead.
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			LoginData = new Login2Json4Parser().Login4json(result);
			// Only Code 0 counts as success; the caller gets the whole LoginData as element 0 of
			// an Object[].
			if (LoginData.getCode() == 0) {
				backcall.backcall(new Object[] { LoginData });
			} else {
				backcall.errorBackcall(LoginData.getDesc());
			}
		} catch (ConnectException e) {
			// When this handler runs, neither callback is called, so the caller gets no reply at
			// all.
			e.printStackTrace();
		}
	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 主界面列表
	 */
	public void MenuList(String url, Map<String, Object> map,
			Activity activity, final GetDataBackcall backcall) {
		String result = "";
		Home_ListData listdatas = new Home_ListData();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			listdatas = new Home2Json4Parser().Home4json(result);
			if (listdatas.getCode() == 0) {
				// Only the menu list from the parsed data is passed on, not the Home_ListData
				// wrapper.
				backcall.backcall(new Object[] { listdatas.getHome_menulist_Datas() });
			} else {
				backcall.errorBackcall(listdatas.getDesc());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}

	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 课件列表
	 */
	public void HomeSubLoadWebData(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall, String menucode) {
		String result = "";
		HomeSub_ListData listdatas = new HomeSub_ListData();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			// menucode is handed to the parser along with the reply text, and the course list goes
			// back in a one-element Object[].
			listdatas = new HomeSub2Json4Parser()
					.HomeSub4Json(result, menucode);
			if (listdatas.getCode() == 0) {
				backcall.backcall(new Object[] { listdatas.getHomeSub_CourseList_Datas() });
			} else {
				backcall.errorBackcall(listdatas.getDesc());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}
	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall
	 *@param menucode 游乐场列表
	 */
	public void LoadAmusementPage(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall, String menucode) {
		String result = "";
		HomeSub_ListData listdatas = new HomeSub_ListData();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			// Same flow as HomeSubLoadWebData, except that the raw reply is logged under the tag
			// url first.
			MyLog.d("url", result);
			listdatas = new HomeSub2Json4Parser()
					.HomeSub4Json(result, menucode);
			if (listdatas.getCode() == 0) {
				backcall.backcall(new Object[] { listdatas.getHomeSub_CourseList_Datas() });
			} else {
				backcall.errorBackcall(listdatas.getDesc());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}
	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 请求迷你音乐列表
	 */
	public void GetMusicList(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall, String queryCount) {
		String getMusicListResult = "";
		try {
			getMusicListResult = new Web4Soap_http().ToHttp4Soap(url, map,
					activity);
			MyLog.d("getMusicListResult=====>", getMusicListResult);
			Gson gson = new Gson();
			MusicModel mode = gson.fromJson(getMusicListResult,
					MusicModel.class);
			// A null model or any non-zero Code goes to errorBackcall with the model itself rather
			// than its Desc, so the caller receives either a MusicModel or null.
			if (mode == null || mode.getCode() != 0) {
				backcall.errorBackcall(mode);
			} else {
				// On success the MusicModel is passed bare, not inside an Object[].
				backcall.backcall(mode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike most methods here, any exception, including a JSON syntax error from Gson,
			// still reaches the caller as errorBackcall(null).
			backcall.errorBackcall(null);
		}

	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall
	 *@param title 查询明细列表
	 */
	public void QueryDetailsData(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall, String title) {
		String result = "";
		HomeSub_ListData listdatas = new HomeSub_ListData();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			// title goes to the parser with the reply text; the result reuses HomeSub_ListData and
			// its course-list getter.
			listdatas = new QueryDetails_Page2Json4Parser().QueryDetails4Json(
					result, title);
			if (listdatas.getCode() == 0) {
				backcall.backcall(new Object[] { listdatas.getHomeSub_CourseList_Datas() });
			} else {
				backcall.errorBackcall(listdatas.getDesc());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}

	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 工作室课件列表
	 */
	public void CourseWareListData(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall) {
		String result = "";
		QueryDetails_ListData listdatas = new QueryDetails_ListData();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			// The courseware parser returns QueryDetails_ListData, and only its courseware list is
			// passed on.
			listdatas = new QueryDetails_CoursewareList2Json4Parser()
					.CoursewareList4Json(result);
			if (listdatas.getCode() == 0) {
				backcall.backcall(new Object[] { listdatas.getCoursewareList_Datas() });
			} else {
				backcall.errorBackcall(listdatas.getDesc());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}
	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 留言列表
	 */
	public void GetComentPageData(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall) {
		String result = "";
		CommentData listdatas = new CommentData();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			// On Code 0, only the comment list is passed on, in a one-element Object[].
			listdatas = new Comment2Json4Paeser().Comment4Json(result);
			if (listdatas.getCode() == 0) {
				backcall.backcall(new Object[] { listdatas.getCommentlistDatas() });
			} else {
				backcall.errorBackcall(listdatas.getDesc());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}
	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 获取花数量
	 */
	public void GetFlowerByCourse(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall) {
		String result = "";
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			JSONObject jsonobj;
			try {
				// The reply is parsed here directly with org.json, which accepts the single-quoted
				// Code 1 texts that ToHttp4Soap builds on failure, so those reach errorBackcall
				// with their Desc.
				jsonobj = new JSONObject(result);
				// optInt gives 0 when Code is missing, which counts as success; optString gives an
				// empty Desc in the same case.
				int code = jsonobj.optInt("Code");
				String desc = jsonobj.optString("Desc");
				if (code == 0) {
					// flowerCount sits under ResultDataList.userModel; a missing object ends in the
					// JSONException branch, and optInt gives 0 when the key is absent. It is passed
					// as a bare Integer, not an array.
					int flower = jsonobj.getJSONObject("ResultDataList")
							.getJSONObject("userModel").optInt("flowerCount");
					backcall.backcall(flower);
				} else {
					backcall.errorBackcall(desc);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that org.json cannot parse gets this fixed retry message instead of its
				// own Desc.
				backcall.errorBackcall("获取数据异常,请稍候再试");
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}

	}

	/**
	 *@param url
	 *@param map
	 *@param activity
	 *@param backcall 更改头像
	 */
	public void UpdateUserHeadImg(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall) {
		String result = "";
		LoginData LoginData = new LoginData();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			// The reply is read with the login parser, so a successful head-image update returns a
			// full LoginData in element 0 of an Object[], the same shape LoadLogin returns.
			LoginData = new Login2Json4Parser().Login4json(result);
			if (LoginData.getCode() == 0) {
				backcall.backcall(new Object[] { LoginData });
			} else {
				backcall.errorBackcall(LoginData.getDesc());
			}
		} catch (ConnectException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the reply with the shared Gson onto BookDetailModel and, on Code 0, passes the whole
	 * model in an Object[].
	 */
	public void GetBookDetails(String url, Map<String, Object> map,
			Activity activity, GetDataBackcall backcall) {
		String result = "";
		// This model stays non-null until Gson replaces it, so if fromJson throws, the catch below
		// reads the Desc of this freshly built model.
		BookDetailModel model= new BookDetailModel();
		try {
			result = new Web4Soap_http().ToHttp4Soap(url, map, activity);
			MyLog.d("result", result);
			model= gson.fromJson(result, BookDetailModel.class);
			// getCode() throws when Gson returned null, so that case also ends in the catch below.
			if (model.getCode() == 0) {
				backcall.backcall(new Object[] { model });
			} else {
				backcall.errorBackcall(model.getDesc());
			}
		} catch (Exception e) {
			// model is null when Gson read an empty reply
			backcall.errorBackcall(model == null ? null : model.getDesc());
			e.printStackTrace();
		}

	}

}
