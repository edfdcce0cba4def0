/*
 * Wraps each server command of the video service in one method. Each request method builds a fresh
 * ZDHttpClient and a HashMap of form fields, then posts them to the current base URL (mDomain)
 * joined with a command path constant. The JSON reply becomes a bean, entries appended to a
 * caller's list, a status code or a raw JSONObject. One lazily built instance holds the Context
 * and mDomain, which is seeded from the stored "domain" preference. init() probes the stored
 * domain with a client_header request, then each domain in the stored domain list, and saves the
 * first that answers with a non-empty "list".
 */
package com.online.player.util;

import android.content.Context;

import com.online.player.bean.ClientVersionBean;
import com.online.player.bean.ListViewData;
import com.online.player.bean.ProgramInfoData;
import com.online.player.bean.ProgramSerialBean;
import com.online.player.bean.SubjectDetailBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientHelper
{
    /**
     * Fallback base URL when no "domain" preference is stored, and so the first domain init()
     * probes on a fresh install.
     */
    private static final String DEFAULT_DOMAIN = "http://api.player.example/";
    
    public static final String APP_APLYER = "aplayer";
    public static final String APP_ZPLAYER = "zplayer";
    public static final String ZTE_APP_PUBLIC = "zte";
    public static final String APP_PUBLIC = "portalpub";
    public static final String APP_PORTAL = "portalpub";
	/**
	 * Sent as the "channel" field by clientStatistic and programStatistic; clientVersion also
	 * picks its "app" value from it, asking for APP_APLYER unless it equals "1".
	 */
	public static final String CHANNEL = "31";
    
    /**
     * Most commands sit under CMD_PRX, while PROGRAM_HOT and PROGRAM_LATEAT use ZTE_CMD_PRX and
     * carry "/app/zte" in the path itself.
     */
    public static final String CMD_PRX = "/dolphin/";
    public static final String ZTE_CMD_PRX = "/public/";
    
    public static final String CLIENT_HEADER = CMD_PRX + "client_header";
    public static final String CLIENT_TIPS = CMD_PRX + "client_tips";
    public static final String CLIENT_STATISTIC = CMD_PRX + "client_statistic";
    public static final String CLIENT_FEED = CMD_PRX + "client_feed";
    public static final String CLIENT_VERSION = CMD_PRX + "client_version";
    
    public static final String SEARCH_LIST = CMD_PRX + "search_list";
    public static final String SEARCH_HOTKEY = CMD_PRX + "search_hotkey";
    public static final String PROGRAM_HOT = ZTE_CMD_PRX + "program_hot/app/zte";
    public static final String PROGRAM_LATEAT = ZTE_CMD_PRX + "program_latest/app/zte";
    public static final String PROGRAM_ELITE = CMD_PRX + "program_elite";
    public static final String PROGRAM_CORRELATION = CMD_PRX + "program_correlation";
    public static final String PROGRAM_DETAIL = CMD_PRX + "program_detail";
    public static final String PROGRAM_SERIAL = CMD_PRX + "program_serial";
    public static final String PROGRAM_STATISTIC = CMD_PRX + "program_statistic";
    public static final String SWITCH_WEIBO = CMD_PRX + "switch_weibo";
    
    public static final String SUBJECT_DETAIL = CMD_PRX + "subject_detail";
    public static final String SUBJECT_SERIAL = CMD_PRX + "subject_serial";
    
    /**
     * KEY_DOMAIN holds the last base URL that passed checkDomain; KEY_DOMAIN_LIST holds the raw
     * client_header JSON whose "list" array init() falls back on.
     */
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_DOMAIN_LIST = "domain_list";
    
    /**
     * Status codes for the int-returning list methods; searchList and subjectSerial return the
     * server's "total" on success instead of RESULT_SUCCEED.
     */
    public final static int RESULT_FAILED = -1;
    public final static int RESULT_SUCCEED = 0;
    public final static int RESULT_NULL = -2;
    
    /**
     * Process-wide instance; it keeps the Context passed on the first getInstance call.
     */
    private static HttpClientHelper instance;
    /**
     * Every request goes to this base URL joined with a command path such as
     * "/dolphin/search_list"; the stored "domain" setting, if any, replaces the default.
     */
    private String mDomain = DEFAULT_DOMAIN;
    private Context mCtx;
    
    /**
     * Reading the saved domain here lets a domain chosen by an earlier init() carry over to a new
     * instance.
     */
    private HttpClientHelper(Context ctx){
        mCtx = ctx;
        mDomain = new ZDSharedPreferences(ctx).getValue(KEY_DOMAIN, DEFAULT_DOMAIN);
    }
    
    /**
     * Builds the instance on the first call only; the Context given then is kept, and later
     * arguments are ignored.
     */
    public static HttpClientHelper getInstance(Context ctx){
        if (instance == null)
            instance = new HttpClientHelper(ctx);
        return instance;
    }
    
    public String getDomain(){
        return mDomain;
    }
    
    /**
     * Changes the base URL for every later request on the shared instance without saving it; only
     * checkDomain stores a domain.
     */
    public void setDomain(String domain){
        mDomain = domain;
    }
    
    /**
     * mDomain is switched first so that clientHeader() queries the candidate host. The domain is
     * accepted only if the reply parses as JSON with a non-empty "list" array; then both the reply
     * and the domain are saved. On rejection, mDomain stays at the candidate.
     */
    private boolean checkDomain(String domain){
        setDomain(domain);
        String domainListURL = clientHeader();
        try {
            // A reply that is not a JSON object throws here, and the catch turns that into false.
            JSONObject root = new JSONObject(domainListURL);
            JSONArray jaURL = root.optJSONArray("list");
            if (jaURL == null || jaURL.length() <= 0) {
                return false;
            }
            ZDSharedPreferences sp = new ZDSharedPreferences(mCtx);
            sp.putValue(KEY_DOMAIN_LIST, domainListURL);
            sp.putValue(KEY_DOMAIN, domain);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Change domain, if ok return true, else return false
     */
    public boolean init(){
        // Tries the stored domain (or the default) first, then each entry of the domain list saved
        // by an earlier successful check, stopping at the first that passes. Example: the stored
        // domain fails and the saved list is ["a","b"]; checkDomain("a") fails, checkDomain("b")
        // passes, so "b" and its fresh list are saved and true is returned.
        ZDSharedPreferences sp = new ZDSharedPreferences(mCtx);
        String domain = sp.getValue(KEY_DOMAIN, DEFAULT_DOMAIN);
        if (checkDomain(domain))
            return true;
        
        // When no list was ever saved, there is nothing to fall back on and init returns false.
        String domainListSP = sp.getValue(KEY_DOMAIN_LIST);
        if (domainListSP != null) {
            try {
                JSONObject root = new JSONObject(domainListSP);
                // If the saved JSON has no "list", jaSP is null and the length() call throws into
                // the catch, so the result is false.
                JSONArray jaSP = root.optJSONArray("list");
                for (int i = 0; i < jaSP.length(); i++)
                    if (checkDomain(jaSP.getString(i)))
                        return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Returns the raw response string rather than parsed JSON, because checkDomain both parses it
     * and stores it verbatim under KEY_DOMAIN_LIST.
     */
    public String clientHeader(){
        ZDHttpClient httpclient = new ZDHttpClient();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("app", APP_PORTAL);
        return httpclient.httpPostString(mDomain, CLIENT_HEADER, params);
    }


    /**
     * Any exception, including one from reading a null result, is swallowed and leaves tips null;
     * a reply without "tip" yields an empty string from optString.
     */
    public String clientTips(){
        String tips = null;
        try{
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("app", APP_PORTAL);
            JSONObject result = httpclient.httpPostJson(mDomain, CLIENT_TIPS, params);
            tips = result.optString("tip");
        }catch(Exception e){
        }
        return tips;
    }
    
    /**
     * The response is discarded; only the caller's device fields plus the fixed CHANNEL are sent.
     */
    public void clientStatistic(String imei, String mobile, String model, String operator,
                String location, String romv, String appv, String signal){
        ZDHttpClient httpclient = new ZDHttpClient();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("imei", imei);
        params.put("mobile", mobile);
        params.put("model", model);
        params.put("operator", operator);
        params.put("location", location);
        params.put("romv", romv);
        params.put("appv", appv);
        params.put("signal", signal);
        params.put("channel", CHANNEL);
        httpclient.httpPost(mDomain, CLIENT_STATISTIC, params);
    }
    
    /**
     * Has no try/catch, so runtime exceptions from the post or from ClientVersionBean.getItem
     * reach the caller.
     */
    public ClientVersionBean clientVersion(){
		
        ZDHttpClient httpclient = new ZDHttpClient();
        HashMap<String,String> params = new HashMap<String, String>();
		if (CHANNEL.equals("1")) {
			params.put("app", APP_ZPLAYER);
		} else {
			params.put("app", APP_APLYER);
		}
        JSONObject result = httpclient.httpPostJson(mDomain, CLIENT_VERSION, params);
        return ClientVersionBean.getItem(result);
    }
    
	/**
	 * Appends the entries ListViewData accepts and returns the server's "total" (0 when absent),
	 * not the number added. Example: a reply with "total" 57 and a 20-item "list" appends up to 20
	 * entries and returns 57. RESULT_FAILED means there was no "list" array or something threw;
	 * entries added before a throw stay in list.
	 */
	public int searchList(ArrayList<ListViewData> list, String key, int page) {
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            // String.valueOf turns a null key into the text "null".
            params.put("key", String.valueOf(key));
            params.put("p", String.valueOf(page));
            JSONObject result = httpclient.httpPostJson(mDomain, SEARCH_LIST, params);
            JSONArray ja = result.optJSONArray("list");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    ListViewData data = ListViewData.getListViewData(jo);
					if (data != null) {
                        list.add(data);
					}
                }
                return result.optInt("total");
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
        return RESULT_FAILED;
    }

	/**
	 * Same request as the list-filling overload, but hands back the whole reply unparsed; null
	 * when the post throws.
	 */
	public JSONObject searchList(String key, int page) {
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", String.valueOf(key));
			params.put("p", String.valueOf(page));
			return httpclient.httpPostJson(mDomain, SEARCH_LIST, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * Each element goes through optString, so non-string entries are added in string form; an
     * empty array still counts as success.
     */
    public int searchHotkey(ArrayList<String> list){
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", APP_PORTAL);
            JSONObject result = httpclient.httpPostJson(mDomain, SEARCH_HOTKEY, params);
            JSONArray ja = result.optJSONArray("list");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    String tag = ja.optString(i);
                    list.add(tag);
                }
                return RESULT_SUCCEED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RESULT_FAILED;
    }
    
    /**
     * The program id is sent as "vid". Success only means a "list" array was present, even if
     * nothing was appended.
     */
    public int programCorrelation(ArrayList<ListViewData> list, int pid, int cid){
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", APP_PORTAL);
            params.put("cid", String.valueOf(cid));
            params.put("vid", String.valueOf(pid));
            JSONObject result = httpclient.httpPostJson(mDomain, PROGRAM_CORRELATION, params);
            JSONArray ja = result.optJSONArray("list");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    ListViewData data = ListViewData.getListViewData(jo);
                    if (data != null)
                        list.add(data);
                }
                return RESULT_SUCCEED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RESULT_FAILED;
    }
    
    /**
     * Returns whatever ProgramInfoData.parse makes of the reply, or null if the post or the parse
     * throws.
     */
    public ProgramInfoData programDetail(int vid){
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("vid", String.valueOf(vid));
            JSONObject result = httpclient.httpPostJson(mDomain, PROGRAM_DETAIL, params);
            return ProgramInfoData.parse(result);
		} catch (Exception e) {
			e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Builds and returns its own list whenever the reply has a "list" array, possibly empty; null
     * signals failure, so callers can tell an empty page from an error.
     */
    public ArrayList<ProgramSerialBean> programSerial(int vid, int sort, String nid, int page){
        ArrayList<ProgramSerialBean> list = new ArrayList<ProgramSerialBean>();
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("vid", String.valueOf(vid));
            params.put("sort", String.valueOf(sort));
            params.put("nid", nid);
            params.put("p", String.valueOf(page));
            JSONObject result = httpclient.httpPostJson(mDomain, PROGRAM_SERIAL, params);
            JSONArray ja = result.optJSONArray("list");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    ProgramSerialBean data = ProgramSerialBean.parse(jo);
                    if(data != null)
                        list.add(data);
                }
                return list;
            }
		} catch (Exception e) {
			e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same request as the list-returning overload, but appends to the caller's list and reports
     * RESULT_SUCCEED or RESULT_FAILED.
     */
    public int programSerial(ArrayList<ProgramSerialBean> list, int vid, int sort,
            String nid, int page){
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("vid", String.valueOf(vid));
            params.put("sort", String.valueOf(sort));
            params.put("nid", nid);
            params.put("p", String.valueOf(page));
            JSONObject result = httpclient.httpPostJson(mDomain, PROGRAM_SERIAL, params);
            JSONArray ja = result.optJSONArray("list");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    ProgramSerialBean data = ProgramSerialBean.parse(jo);
                    if(data != null)
                        list.add(data);
                }
                return RESULT_SUCCEED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RESULT_FAILED;
    }
    
    /**
     * Has no try/catch, so exceptions from the request or from SubjectDetailBean.parse reach the
     * caller.
     */
    public SubjectDetailBean subjectDetail(int sid){
        ZDHttpClient httpclient = new ZDHttpClient();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("sid", String.valueOf(sid));
        JSONObject result = httpclient.httpPostJson(mDomain, SUBJECT_DETAIL, params);
        return SubjectDetailBean.parse(result);
    }
    
    /**
     * Like searchList, this returns the server's "total" rather than RESULT_SUCCEED, with 0 when
     * the reply omits it.
     */
    public int subjectSerial(ArrayList<ListViewData> list, int sid, int page){
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sid", String.valueOf(sid));
            params.put("p", String.valueOf(page));
            JSONObject result = httpclient.httpPostJson(mDomain, SUBJECT_SERIAL, params);
            JSONArray ja = result.optJSONArray("list");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    ListViewData data = ListViewData.getListViewData(jo);
                    if (data != null)
                        list.add(data);
                }
                return result.optInt("total");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RESULT_FAILED;
    }
    
    /**
     * Copies the reply's "msg" and "info" into a new map, with empty strings for missing keys;
     * null means the request or reading the reply threw.
     */
    public HashMap<String, String> clientFeed(String aToken, String imei, String mobile, String info){
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", APP_PORTAL);
            params.put("imei", imei);
            params.put("aToken", aToken);
            params.put("mobile", mobile);
            params.put("info", info);
            JSONObject result = httpclient.httpPostJson(mDomain, CLIENT_FEED, params);
            map.put("msg", result.optString("msg"));
            map.put("info", result.optString("info"));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /*
     * 精品推荐
     * */
    public JSONObject programElite(int page){
        // Returns the unparsed reply for the given page after echoing it to standard output; null
        // if the post throws.
        try {
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", APP_PORTAL);
            params.put("p", String.valueOf(page));
            JSONObject result = httpclient.httpPostJson(mDomain, PROGRAM_ELITE, params);
            System.out.println("result = " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /*
     * 最热排行
     * */
    public JSONObject programHot(int page){
        // Uses the ZTE_APP_PUBLIC app value and a path under ZTE_CMD_PRX; returns the raw reply,
        // or null on an exception.
        try{
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", ZTE_APP_PUBLIC);
            params.put("p", String.valueOf(page));
            JSONObject result = httpclient.httpPostJson(mDomain,PROGRAM_HOT,params);
            System.out.println("result = " + result);
            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /*
     * 最新排行
     * */
    public JSONObject programLateat(int page){
        // Same shape as programHot, but for the latest-programs path.
        try{
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", ZTE_APP_PUBLIC);
            params.put("p", String.valueOf(page));
            JSONObject result = httpclient.httpPostJson(mDomain,PROGRAM_LATEAT,params);
            System.out.println("result = " + result);
            return result;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
	/**
	 * The type argument goes out under the field name "id" and vlong under "long". Returns the
	 * reply's "id", which is 0 when absent or when anything throws, because sid starts at 0 and
	 * the catch is silent.
	 */
	public int programStatistic(int type, int vlong, int vid, int action,
			String imei) {
        int sid=0;
        try{
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", String.valueOf(type));
            params.put("long", String.valueOf(vlong));
            params.put("vid", String.valueOf(vid));
            params.put("action", String.valueOf(action));
            params.put("channel", CHANNEL);
            params.put("imei", imei);
            JSONObject result = httpclient.httpPostJson(mDomain,PROGRAM_STATISTIC,params);
            sid = result.optInt("id");
            System.out.println("sid"+sid);
            return sid;
        }catch(Exception e){
        }
        return sid;
    }
    
    /**
     * Returns the reply's integer "return" field; a missing field and an exception both give 0.
     */
    public int switchWeibo(){
        try{
            ZDHttpClient httpclient = new ZDHttpClient();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("app", APP_PORTAL);
            JSONObject result  = httpclient.httpPostJson(mDomain, SWITCH_WEIBO, params);
            return result.optInt("return");
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
