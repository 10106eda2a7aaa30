/*
 * Abstract base for channel SDK adapters. createInstance stores the host activity and listener in
 * static fields, builds a main-looper Handler and then runs the onCreateInstance hook, so it must
 * come before any member that uses the context or handler. Subclasses report events through
 * sendMessage, which tags a Bundle with a type and posts it, so the listener gets it on the main
 * thread. The class also holds shared capability flags and a function list, schedules local
 * notification alarms, handles double-press exit, and builds signed or query-string parameters.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.kx.sgqyz.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

public abstract class BaseSdk {
    /**
     * Joins the three flags as 1 or 0, then age and birthday, with colons; the defaults give
     * ok:0:0:1:0:0.
     */
    public static String getSupportType()
    {
        return "ok:"+ (SupportFaceId == true?"1:":"0:")+
                (SupportCharge == true?"1:":"0:")+
                (iscertificationobj == true?"1:":"0:")+
                age+ ":"+ birthday;
    }
    public static final String NotificationResult = "result";
    /**
     * Event types passed to sendMessage; each ends up under NotificationTypeKey in the delivered
     * Bundle.
     */
    public static final String LoginNotification = "LoginNotification";
    public static final String LogoutNotification = "LogoutNotification";
    public static final String AccountSwitchNotification = "AccountSwitchNotification";
    public static final String IAPNotification = "IAPNotification";
    public static final String GoMarketNotification = "GoMarketNotification";
    public static final String OaidNotification = "OaidNotification";
    public static final String INITSDKNotification = "INITSDKNotification";

    public static final String NotificationKey_oaid = "oaid";
    public static final String NotificationKey_googlecharge = "googlecharge";
    public static final String NotificationKey_userId = "userId";
    public static final String NotificationKey_orderId = "orderId";
    public static final String NotificationKey_token = "token";
    public static final String NotificationKey_purchaseData = "purchaseData";
    public static final String NotificationKey_dataSignature = "dataSignature";
    public static final String NotificationKey_productName = "productName";
    public static final String NotificationTypeKey = "NotificationTypeKey";


    /**
     * Message.what code the handler checks; messages with any other code are dropped.
     */
    private static final int GCSDKNotification = 1001;

    /**
     * Static, so every instance shares the listener and activity from the last createInstance
     * call.
     */
    protected static SdkNotificationListener _listener;

    protected static Activity _context;
    public static String age="0";
    public static String birthday="0";
    public static boolean iscertificationobj=true;
    /**
     * Static list shared by all instances; addSupportedFunction keeps each name once.
     */
    protected static final List<String> functionsName = new ArrayList<String>();
    public static boolean SupportCharge=false;

    public static boolean SupportFaceId=false;
    protected boolean isInit = false;

    /**
     * NOSDK and HEYSHELLSDK share the code 20, so a code alone does not pick out one constant.
     */
    protected enum SDKPlatforms {
        NOSDK("20"),
        FLNODESDK("28"),
        HEYSHELLSDK("20"),
        GAMESDK("29"),
        KUAIYONGSDK("30"),
        YOUXIDUOSDK("31"),
        YIJIESDK("32"),
        MEIZUSDK("33"),
        VIVOSDK("34"),
        OPPOSDK("35"),
        NINESPLAYSDK("36"),
        BAIDUSDK("37"),
        JINLISDK("38"),
        GOOGLECHARGE("10");
        private final String value;

        public String getValue() {
            return value;
        }

        SDKPlatforms(String s) {
            value = s;
        }
    }


    public void createInstance(Activity context, SdkNotificationListener listener) {
        _context = context;
        _listener = listener;

        // Bound to the main looper, so the listener runs on the UI thread whatever thread sends;
        // it is built before onCreateInstance so the hook can already send.
        handler = new Handler(_context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GCSDKNotification) {
                    _listener.handleMessage(msg.getData());
                }
            }
        };

        onCreateInstance();
    }

    /**
     * Null until createInstance, and until then sendMessage drops its messages.
     */
    protected static Handler handler;

    abstract public void onCreateInstance();

    /**
     * Resources.getIdentifier returns 0 when the package has no such resource.
     */
    protected int getResourceId(String name, String type) {
        return _context.getResources().getIdentifier(name,
                type, _context.getPackageName());
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) _context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        String packageName = _context.getApplicationContext()
                .getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        // Only a process named exactly like the package counts; any other foreground process is
        // ignored.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void addSupportedFunction(String functionName) {
        if (!isFunctionSupported(functionName))
            functionsName.add(functionName);
    }

    public boolean isFunctionSupported(String functionName) {
        return functionsName.contains(functionName);
    }

    public void sendMessage(String type, Bundle bundle)
    {
        Message msg = new Message();
        msg.what = GCSDKNotification;
        // Writes into the caller's Bundle and replaces any earlier type; a null bundle throws
        // before anything is posted.
        bundle.putString(NotificationTypeKey, type);
        msg.setData(bundle);
        if(handler!=null) {
            handler.sendMessage(msg);
        }
    }
    public String getMetadata(String json)
    {
        Bundle bundle=CommonUtil.strings2Bundle(json);
        // Falls back to the literal name when the JSON has no name field.
        String name= CommonUtil.getValueWithDefaultValue(bundle,"name","name");
        String ret=CommonUtil.getMetaData(_context,name);
        return ret;
    }

    public Date strToDate(String datastr,String timestr) {
        // Date parts use colons to match dateToStr; the text is read in the default time zone, and
        // a failure prints the trace and returns null.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        String finalstr=datastr.concat(" ").concat(timestr);
        Date date= null;
        try {
            date = sdf.parse(finalstr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    public Date getNow()//取得当前日期
    {
        Date d = new Date();
        return d;
    }
    public long getNextDay(String datestr,String timestr,String day_delay) {

        Date date=strToDate(datestr,timestr);
        // A time that does not parse gives 0, a time long past, so the alarm is only cancelled.
        if (date == null)
            return 0;
        long l = date.getTime();

        // Epoch seconds plus whole days: day_delay 2 adds 172800; non-numeric day_delay throws
        // NumberFormatException.
        long secends_next = (l / 1000) + Integer.parseInt(day_delay) * 24 * 60 * 60;
        return secends_next;
    }
    public String dateToStr(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Gives each notificationKey an id in first-seen order 0, 1, 2; the id is also the
     * PendingIntent request code, so each key owns one alarm. The map lives only in memory.
     */
    private static Map<String,Integer> notificationIds=new HashMap<String,Integer>();
    private static final String PN_TYPE_TIME_DELAY = "time_delay";
    private static final String PN_TYPE_TIME_REPEAT = "time_repeat";
    public void setupNotification(String jsonstr)
    {
        Bundle bundle=CommonUtil.strings2Bundle(jsonstr);
        // Every field defaults to the string 0 when absent.
        String _notificationKey = CommonUtil.getValueWithDefaultValue(bundle,"notificationKey","0");
        String _notificationType = CommonUtil.getValueWithDefaultValue(bundle,"notificationType","0");
        String _notificationContent = CommonUtil.getValueWithDefaultValue(bundle,"notificationContent","0");
        String _timestr = CommonUtil.getValueWithDefaultValue(bundle,"time","0");
        String _daystr = CommonUtil.getValueWithDefaultValue(bundle,"day_delay","0");

        Log.e("local notification notificationKey", _notificationKey);
        Log.e("local notification notificationType", _notificationType);
        Log.e("local notification notificationContent", _notificationContent);
        Log.e("local notification time", _timestr);
        Log.e("local notification day_delay", _daystr);

        int id = 0;
        if(notificationIds.containsKey(_notificationKey))
            id =  notificationIds.get(_notificationKey);
        else
        {
            id = notificationIds.size();
            notificationIds.put(_notificationKey,id);
        }

        Log.d("local notification id",id+"");

        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("notificationContent", _notificationContent);
        intent.setAction("com.kx.sgqyz");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                _context, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager) _context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancelling first means a repeat call with the same key replaces the schedule, and any
        // other type only cancels.
        mAlarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();

        if (_notificationType.compareTo(PN_TYPE_TIME_REPEAT) == 0) {

            Date date = getNow();
            // Today's date at the given time plus day_delay days, in epoch seconds.
            long trigtime = getNextDay(dateToStr(date), _timestr, _daystr);
            Log.d("local notification trigtime", trigtime+"");
            long realtimesecond = SystemClock.elapsedRealtime();
            Log.d("local notification now", realtimesecond+"");
            long millisecond = 0;

            // hour offset of the device time zone relative to UTC+8
            int timeZone = TimeZone.getDefault().getRawOffset()/1000/3600 - 8;
            // getRawOffset ignores daylight saving, and the division truncates: a UTC+5:30 device
            // gives 5 - 8 = -3, which takes 10800000 ms off the delay.
            millisecond = (trigtime * 1000) - date.getTime() + (timeZone * 1000 * 3600);

            Log.d("local notification PN_TYPE_TIME_REPEAT millisecond", millisecond+"");

            // A trigger at or before now is not scheduled.
            if (millisecond <= 0)
                return;

            // Moves the delay onto the elapsed-realtime clock, which ignores wall-clock changes;
            // the alarm then repeats every 24 hours.
            long triggerAt = realtimesecond + millisecond;
            Log.d("local notification", "setAlarm"+ triggerAt);
            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY, pendingIntent);

        } else if (_notificationType.compareTo(PN_TYPE_TIME_DELAY) == 0) {
            // Here the time field is a count of seconds; non-numeric text throws
            // NumberFormatException.
            int secend = Integer.parseInt(_timestr);
            Log.d("local notification PN_TYPE_TIME_DELAY secend", secend+"");

            if (secend <= 0)
                return;

            // One-shot wall-clock alarm; 3600 fires an hour after the call.
            calendar.add(Calendar.SECOND, secend);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Starting at 0 makes the first press always show the toast.
     */
    private long exitTime = 0;
    public boolean onBackPressed()
    {
        // A second press within 2000 ms of the toast finishes the activity and ends the process;
        // otherwise the timer restarts. It returns true either way.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(_context.getApplicationContext(), R.string.back_exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            _context.finish();
            System.exit(0);
        }
        return true;
    }

    /**
     * Each subclass implements these per channel; this class never calls them itself.
     */
    abstract public String getAccountId();

    abstract public String getChargePlatform();

    abstract public void hideToolBar();

    abstract public void showToolBar();

    abstract public void setRoleData(String dataStr);

    abstract public void reportLogin(String dataStr);

    abstract public void sendTrackEvent(String dataStr);

    abstract public void initSDK(String dataStr);

    abstract public void login(String str);

    /**
     * These do nothing unless a subclass overrides them.
     */
    public void getOaid(String str){};
    public void goMarket(String str){};

    abstract public void logout(String str);

    abstract public void accountSwitch(String str);

    abstract public void charge(String str);

    abstract public String getIsLogined();

    abstract public String getPlatform();

    abstract public void share(String str);

    public  void createNotification(String title,String content) {};
    /**
     * Signatures match the Activity callbacks of the same names.
     */
    abstract public void onCreate(Bundle savedInstanceState);

    abstract public void onStart() ;

    abstract public void onPause() ;

    abstract public void onResume() ;
    abstract public void onConfigurationChanged(Configuration paramConfiguration);

    abstract public void onNewIntent(Intent paramIntent);

    abstract public void onDestroy() ;

    abstract public void onRestart() ;
    abstract public void onStop() ;
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data) ;

    abstract public boolean onKeyDown(int keyCode, KeyEvent event);
    abstract public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private Boolean useGCM=false;
    public void setUseGCM(Boolean _useGCM){
        useGCM=_useGCM;
    }
    public Boolean getUseGCM(){
        return  useGCM;
    }
    public Boolean getLocalNotificationSwitch()
    {
        return true;
    }
    private String _KEY="YOUR_SIGN_KEY";
    // MD5 over the key followed by the values in ascending key order
    public String getMD5_ASC(HashMap<String, String> data_kv) {
        // Keys sort in String order, uppercase before lowercase, and only values are appended:
        // {b=2, a=1} hashes the key text followed by 12, and a null value adds null.
        SortedSet<String> keys = new TreeSet<String>(data_kv.keySet());
        String tmp = _KEY;
        for (String key : keys) {
            tmp += data_kv.get(key) ;
        }
        return CommonMD5Util.getMD5(tmp);
    }
    public static String paramBuilder(HashMap<String, String> data_kv){
        // HashMap order is not fixed and values are not URL-encoded; {a=1} gives ?a=1, and an
        // empty map gives an empty string.
        String params = "?";
        for (String key : data_kv.keySet()) {
            params += key + "=" + data_kv.get(key) + "&";
        }
        return params.substring(0,params.length()-1);
    }
    public static String postParamBuilder(HashMap<String, String> data_kv){
        // Like paramBuilder without the question mark; the substring drops the trailing ampersand.
        String params = "";
        for (String key : data_kv.keySet()) {
            params += key + "=" + data_kv.get(key) + "&";
        }
        return params.substring(0,params.length()-1);
    }
    public String getAppName(Context context)
    {
        // Falls back to a fixed display name when the context is null or the label lookup throws.
        if (context==null ){
            return "三国群英传";
        }
        try{
            PackageManager packageManager = context.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
        }catch (Throwable e) {
            Log.i("chwn","getAppName >>e:" + e.toString());
            return "三国群英传";
        }
    }

}
