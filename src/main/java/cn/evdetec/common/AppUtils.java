/*
 * Static helpers for an Android app: filling the shared message list, private preferences,
 * dialogs, system intents, a tracked activity list, background HTTP GET and an update check.
 * Message JSON goes through getJsonList into parallel per-field lists. loadMessages filters each
 * index, addItem appends an Item to Main.items, and Main.adapter is then notified. httpGet runs
 * HttpGetTask on a new thread, whose result runnables cache bodies in the "data" preferences and
 * call back on the UI thread; checkUpdate builds on this. Many helpers cast the Context to
 * Activity, so they need one, and initActivityStack must run before pushActivity.
 */
package cn.evdetec.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.evdetec.Activity.Main;
import cn.evdetec.Activity.UpdateDialog;
import cn.evdetec.Shortcut.desktop;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Null until initActivityStack runs; holds the activities that exitApp finishes, each at most
     * once.
     */
    private static List<Activity> activityStack; //栈

    /**
     * Appends one Item built from index i of the parallel lists, so every list must have more than
     * i elements. When the entry's edition compares after the app's (compareVersion returns 1),
     * its push value is forced to "0" and its message is replaced by the top-level "upmsg" of
     * data. For example, edition "2.1" against app edition "2.0" gives 1 and uses upmsg.
     */
    public static void addItem(List<String> edition,List<String> id,List<String> title,List<String> icon,List<String> time,List<String> cass,List<String> url,List<String> name,List<String> sort,List<String> push,List<String> msg,String data,int i){
        if (AppUtils.compareVersion(edition.get(i))==1){
            Main.items.add(new Item(id.get(i), title.get(i), icon.get(i), time.get(i), cass.get(i), url.get(i), name.get(i), sort.get(i),"0",AppUtils.getJsonString(data, "upmsg")));
        }else{
            Main.items.add(new Item(id.get(i), title.get(i), icon.get(i), time.get(i), cass.get(i), url.get(i), name.get(i), sort.get(i),push.get(i),msg.get(i)));
        }
    }

    public static String listData="";
    public static Map<String, Class<?>> classRegistry;
    public static List<String> names;

    /**
     * Appends to Main.items without clearing it, so calling twice duplicates entries. Every field
     * comes from the same "msg" array, one list per key, read in parallel by index.
     */
    public static void loadMessages(String data,String sort){
        List<String> id=AppUtils.getJsonList(data,"msg","id");
        List<String> title=AppUtils.getJsonList(data,"msg","title");
        List<String> icon=AppUtils.getJsonList(data,"msg","icon");
        List<String> time=AppUtils.getJsonList(data,"msg","time");
        List<String> cass=AppUtils.getJsonList(data,"msg","cass");
        List<String> url=AppUtils.getJsonList(data,"msg","url");
        List<String> name=AppUtils.getJsonList(data,"msg","name");
        List<String> sorts=AppUtils.getJsonList(data,"msg","sort");
        List<String> push=AppUtils.getJsonList(data,"msg","push");
        List<String> msg=AppUtils.getJsonList(data,"msg","msg");
        List<String> edition=getJsonList(data,"msg","edition");
        List<String> recom=getJsonList(data,"msg","recom");
        // Loop bound is title's length; getJsonList gives "" for a missing key, so all lists match it.
        for (int i = 0; i < title.size(); i++) {
            // sort "0" keeps every entry, "-1" keeps entries whose recom is "1", and any other
            // value keeps entries whose own sort equals it exactly. For sort "3", an entry with
            // sort "3" is added and one with "30" is not.
            if (sort.equals("0")) {
                addItem(edition, id, title, icon, time, cass, url, name, sorts, push, msg, data, i);
            } else {
                if (sort.equals("-1")) {
                    if (recom.get(i).equals("1")) {
                        addItem(edition, id, title, icon, time, cass, url, name, sorts, push, msg, data, i);
                    }
                } else {
                    if (sorts.get(i).equals(sort)) {
                        AppUtils.addItem(edition, id, title, icon, time, cass, url, name, sorts, push, msg, data, i);
                    }
                }
            }
        }
        // Notified once after the loop, including when nothing was added.
        Main.adapter.notifyDataSetChanged();
    }
    /**
     * Cuts the millisecond count since the epoch to its first ten digits, which equals whole
     * seconds while that count has exactly 13 digits; 1700000000123 becomes "1700000000".
     */
    public static String currentTimeSeconds(){
        String timestamp = String.valueOf(new Date().getTime());
        timestamp = timestamp.substring(0, 10);
        return timestamp;
    }
    @SuppressLint("WrongConstant")
    public static void shareText(Context context,String text){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "请选择"));
    }
    /**
     * Returns the last-modified time in milliseconds of the named package's installed APK file, or
     * 0 when no such package is installed.
     */
    public static long getPackageLastModified(Context context,String name) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(name, 0);
            String path = applicationInfo.sourceDir;
            File file = new File(path);
            return file.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
    /**
     * Posts to the Activity's UI thread, so it may be called from a worker thread; context must be
     * an Activity or the cast fails.
     */
    public static void showToast(Context context,final String text){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Below Android O the shortcut is created at once. From O on, the value stored under "evdetec"
     * in the "Main" preferences acts as a flag. Until it is 101, a dialog explains the permission
     * and no shortcut is made. Choosing to enable stores 101 and opens this app's settings page,
     * so later calls create the shortcut directly. The tab value is appended to the shortcut URI
     * without encoding.
     */
    public static void createDesktopShortcut(Context context,String data,String tab){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            desktop.createShortCut(context,data,"evdetec://app.com?name="+tab);
        }else{
            int state=AppUtils.getPrefInt(context,"Main","evdetec");
            Log.d("tab",state+"");
            // 101 records only that the user went to settings; the permission itself is not
            // checked again.
            if(state!=101){
                // The positive button is labelled as cancel and does nothing; the negative button
                // carries the enabling action.
                new AlertDialog.Builder(context).setTitle("请求开启桌面快捷方式权限").setMessage("需要手动开启桌面快捷方式权限" + "\n使用当前功能需要开启桌面快捷方式权限" + "\n\n如果不知道怎么开启\n请百度搜索(手机如何设置桌面快捷方式权限)").setPositiveButton("取消开启", null).setNegativeButton("确定开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        putPrefInt(context, "Main", "evdetec", 101);
                        openAppSettings(context);
                    }
                }).show();
                return;
            }else{
                desktop.createShortCut(context,data,"evdetec://app.com?name="+tab);
            }
        }
    }
    /**
     * Form-encodes as UTF-8, so a space becomes "+" and "/" becomes "%2F". The result also serves
     * as the preference key for cached responses. Returns "" if the charset is rejected.
     */
    public static String urlEncode(String url){
        try {
            return URLEncoder.encode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    public static boolean installApk(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context,
                    "cn.evdetec.AK.fileprovider", new File(path));
            Intent localIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(apkUri, "application/vnd.android.package-archive");
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI, which it could not open otherwise.
            localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(localIntent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                return false;
            }
        }
    }
    /**
     * True when any interface that is up and has at least one address is named tun0 or ppp0. Any
     * exception is logged and treated as no VPN.
     */
    private static boolean isVpnActive(){
        try {
            Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
            if (intfs != null) {
                for (NetworkInterface intf : Collections.list(intfs)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())){
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Accepting stores "x" under key "x" in the "tyxy" preferences, which checkUpdate reads to
     * decide whether to show this again; declining exits the app. Dismissing with back stores
     * nothing, so the dialog returns on the next check. The context must be an Activity because
     * the store is posted to its UI thread.
     */
    public static void showUserAgreement(Context context){
        new AlertDialog.Builder(context).setTitle("用户协议").setMessage("《百宝库》用户使用协议"+"\n\n"+"请您本产品之前，请务必仔细阅读并理解《用户许可使用协议》（以下简称“本协议”）中规定的权利和限制。"+"\n\n"+"我们一向尊重并会严格保护用户在使用百宝库时的合法权益（包括用户隐私、用户数据等）不受到任何侵犯。"+"\n\n"+"本协议将对用户使用百宝库的行为产生法律约束力，您已承诺和保证有权利和能力订立本协议。用户开始使用百宝库将视为已经接受本协议，请认真阅读并理解本协议中各种条款，包括免除和限制我们的免责条款和对用户的权利限制（未成年人审阅时应由法定监护人陪同），如果您不能接受本协议中的全部条款，请勿开始使用百宝库。"+"\n\n"+"使用百宝库"+"\n\n"+"您必须承诺和保证："+"\n\n"+"1. 您使用百宝库的行为必须合法"+"\n\n"+"百宝库将会依据本协议“修改和终止”的规定保留或终止您的账户。您必须承诺对您的登录信息保密、不被其他人获取与使用，并且对您在本账户下的所有行为负责。您必须将任何有可能触犯法律的、未授权使用或怀疑为未授权使用的行为在第一时间通知百宝库。百宝库不对您因未能遵守上述要求而造成的损失承担法律责任。"+"\n\n"+
                "终端用户协议"+"\n\n"+"许可"+"\n\n"+"依据本协议规定，百宝库将授予您以下不可转让的、非排他的许可："+"\n\n"+"1.使用百宝库的权利；"+"\n\n"+"2.在您所有的网络通信设备、计算机设备和移动通信设备上下载、安装、使用百宝库的权利；"+"\n\n"+"限制性条款"+"\n\n"+"本协议对您的授权将受到以下限制："+"\n\n"+"1. 您不得对百宝库进行任何形式的许可、出售、租赁、转让、发行或其他商业用途；"+"\n\n"+"2. 除非法律禁止此类限制，否则您不得对百宝库的任何部分或衍生产品进行修改、翻译、改编、合并、利用、分解、改造或反向编译、反向工程等；"+"\n\n"+"3. 您不得以创建相同或竞争服务为目的使用百宝库；"+"\n\n"+"4. 除非法律明文规定，否则您不得对百宝库的任何部分以任何形式或方法进行生产、复制、发行、出售、下载或显示等；"+"\n\n"+"5. 您不得删除或破坏包含在百宝库中的任何版权声明或其他所有权标记。"+"\n\n"+
                "版本"+"\n\n"+"任何百宝库的更新版本或未来版本、更新或者其他变更将受到本协议约束。"+"\n\n"+"遵守法律"+"\n\n"+"您同意遵守《中华人民共和国合同法》、《中华人民共和国著作权法》及其实施条例、《全国人民代表大会常务委员会关于维护互联网安全的决定》（“人大安全决定”）、《中华人民共和国保守国家秘密法》、《中华人民共和国电信条例》（“电信条例“）、《中华人民共和国计算机信息系统安全保护条例》、《中华人民共和国计算机信息网络国际联网管理暂行规定》及其实施办法、《计算机信息系统国际联网保密管理规定》、《互联网信息服务管理办法》、《计算机信息网络国际联网安全保护管理办法》、《互联网电子公告服务管理规定》（“电子公告规定”）等相关中国法律法规的任何及所有的规定，并对以任何方式使用您的密码和您的账号使用本服务的任何行为及其结果承担全部责任。如违反《人大安全决定》有可能构成犯罪，被追究刑事责任。《电子公告规定》则有明文规定，上网用户使用电子公告服务系统对所发布的信息负责。《电信条例》也强调，使用电信网络传输信息的内容及其后果由电信用户负责。在任何情况下，如果本网站有理由认为您的任何行为，包括但不限于您的任何言论和其它行为违反或可能违反上述法律和法规的任何规定，本网站可在任何时候不经任何事先通知终止向您提供服务。"+"\n\n"+"用户内容"+"\n\n"+"用户内容"+"\n\n"+"1.用户内容是指该用户下载、发布或以其他方式使用百宝库时产生的所有内容（例如：您的信息、图片或其他内容）。"+"\n\n"+"2.您是您的用户内容唯一的责任人，您将承担因您的用户内容披露而导致的您或任何第三方被识别的风险。"+"\n\n3.您已同意您的用户内容受到权利限制（详见“权利限制”）"+"\n\n权利限制"+"\n\n您已同意通过分享或其他方式使用百宝库中的相关服务，在使用过程中，您将承担因下述行为所造成的风险而产生的全部法律责任："+"\n\n"+"1.破坏宪法所确定的基本原则的；"+"\n\n"+"2.危害国家安全、泄露国家秘密、颠覆国家政权、破坏国家统一的；"+"\n\n"+"3.损害国家荣誉和利益的；"+"\n\n"+"4.煽动民族仇恨、民族歧视，破坏民族团结的；"+"\n\n"+"5.破坏国家宗教政策，宣扬邪教和封建迷信的；"+"\n\n"+"6.散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；"+"\n\n"+"7.侮辱或者诽谤他人，侵害他人合法权益的；"+"\n\n"+"8.含有法律、行政法规禁止的其他内容的。"+"\n\n \n\n"+"您已经同意不在百宝库从事下列行为："+"\n\n"+"1.发布或分享电脑病毒、蠕虫、恶意代码、故意破坏或改变计算机系统或数据的软件；"+"\n\n"+"2.未授权的情况下，收集其他用户的信息或数据，例如电子邮箱地址等；"+"\n\n"+"3.用自动化的方式恶意使用百宝库，给服务器造成过度的负担或以其他方式干扰或损害网站服务器和网络链接；"+"\n\n"+"4.在未授权的情况下，尝试访问百宝库的服务器数据或通信数据；"+"\n\n"+"5.干扰、破坏百宝库其他用户的使用。"+"\n\n"+"修改和终止"+"\n\n"+"修改"+"\n\n"+"本协议容许变更。变更通知之后，继续使用百宝库则为您已知晓此类变更并同意条款约束；"+"\n\n"+"我们保留在任何时候无需通知而修改、保留或关闭百宝库任何服务之权利；"+"\n\n"+"您已同意我们无需因修改、保留或关闭百宝库任何服务之权利；"+"\n\n"+"您已同意我们无需因修改、保留或关闭百宝库任何服务的行为对您或第三方承担责任。"+
                "\n\n"+"终止"+"\n\n"+"本协议自您接受之日起生效，在您使用百宝库的过程中持续有效，直至依据本协议终止；"+"\n\n"+"尽管有上述规定，如果您使用百宝库的时间早于您接受本协议的时间，您在此知晓并同意本协议于您接受本协议的时间，您在此知晓并同意本协议于您第一次使用百宝库时生效，除非依据本协议提前终止；"+"\n\n"+"我们可能会依据法律的规定，保留您使用百宝库或者本账户的权利；无论是否通知，我们将在任何时间以任何原因终止本协议，包括出于善意的相信您违反了我们可接受使用政策或本协议的其他规定；"+"\n\n"+"不受前款规定所限，如果用户侵犯第三人的版权且我们接到版权所有人或版权所有人的合法代理人的通知后，我们保留终止本协议的权利；"+"\n\n"+"一旦本协议终止，您使用百宝库的权利即告终止。您应当知晓您的产品终止意味着您的用户内容将从我们的活动数据库中删除。我们不因终止本协议对您承担任何责任，包括终止您的用户账户和删除您的用户内容。"+"\n\n"+"赔偿"+"\n\n"+"您已同意无害地使用百宝库，避免因下述行为或相关行为遭受来第三方的任何投诉、诉讼、损失、损害、责任、成本和费用（包括律师费）："+"\n\n"+"1.用户使用百宝库的行为；"+"\n\n"+"2.用户的用户内容；"+"\n\n"+"3.用户违反本协议的行为。"+"\n\n"+"我们保留专属抗辩权和请求赔偿的权利"+"\n\n"+"您已同意，除非获得我们书面同意，您不得在您与我们共同对第三方提起的诉讼中单方和解。"+"\n\n"+"我们将尽合理努力将此类诉讼、诉讼行为或进程通知您。"+"\n\n"+"在任何情况下，百宝库都不对您或任何第三方因本协议产生的任何间接性、后果性、惩罚性的、偶然的、特殊或惩罚性的损害赔偿承担责任。访问、使用百宝库所产生的损坏计算机系统或移动通讯设备数据的风险将由您个人承担。"+"\n\n"+"适用法律"+"\n\n"+"本协议适用中华人民共和国法律；"+"\n\n"+"如果双方发生纠纷，应本着友好的协商解决；如协商不成，应向所在地的法院提起诉讼。"+"\n\n"+"独立性"+"\n\n"+"本协议中的某些条款因故无法适用，则本协议的其他条款继续适用且无法适用的条款将会被修改，以便其能够依法适用。"+"\n\n"+"完整性"+"\n\n"+"本协议（包括隐私政策）是您和百宝库之间关于百宝库相关事项的最终的、完整的、排他的协议，且取代和合并之前当事人关于此类事项（包括之前的最终用户许可、服务条款和隐私政策）的讨论和协议；"+"\n\n"+"每部分的题目只为阅读之便而无任何法律或合同义务；"+"\n\n"+"除非我们书面同意，您不得转让本协议所规定的权利义务。任何违反上述规定企图转让的行为均无效。").setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.putPrefStringAsync(context,"tyxy","x","x");
            }
        }).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.exitApp();
            }
        }).show();
    }
    /**
     * Opens this app's details page in system settings. No new-task flag is set, so the context
     * should be an Activity.
     */
    @SuppressLint({"WrongConstant", "ObsoleteSdkInt"})
    public static void openAppSettings(Context context){
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }
    /**
     * Replaces any earlier list, dropping activities pushed before.
     */
    public static void initActivityStack(){ //初始化加载方法
        activityStack = new LinkedList<Activity>();
    }
    /**
     * Adds each activity once; must follow initActivityStack, as the stack is otherwise null.
     */
    public static void pushActivity(Activity activity){ //压入方法
        if (activityStack != null && activityStack.size() > 0) {
            if (activityStack.contains(activity) == false)
                activityStack.add(activity);
        } else {
            activityStack.add(activity);
        }
    }
    /**
     * Starts target when the view with the given id is clicked; that view must exist in the
     * activity's current layout. REORDER_TO_FRONT brings a running instance of target forward
     * instead of stacking a new one. A failure to start is shown as a toast.
     */
    public static void bindStartActivity(int id,final Activity activity,final Class<?> target){
        activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    activity.startActivity(new Intent(activity,target).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }catch (Exception e){
                    AppUtils.showToast(activity,e.getMessage());
                }
            }
        });

    }
    /**
     * Reads ANDROID_ID twice and keeps it only if both reads match. If the second read throws, the
     * first value is kept, and a failed first read gives "". The APK modification times of two
     * other packages are appended as digits, each 0 when absent. So id "abc" with neither
     * installed yields "abc00", and the result changes whenever either package is updated.
     */
    public static String getDeviceId(Context context){
        String androidID;
        String checkedId="";
        try{
            androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            androidID = "";
        }
        try {
            if (Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).equals(androidID)) checkedId=androidID; else checkedId="";
        } catch (Exception e) {
            checkedId=androidID;
        }
        return checkedId+AppUtils.getPackageLastModified(context,"com.tencent.mm")+AppUtils.getPackageLastModified(context,"com.tencent.mobileqq");
    }
    /**
     * Runs on the UI thread; the context must be an Activity. If no app can open the URL, the
     * exception message is toasted.
     */
    public static void openUrl(final Context context,final String url){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch (Exception e){
                    AppUtils.showToast(context,e.getMessage());
                }
            }
        });
    }
    /**
     * Finishes each pushed activity, then System.exit ends the process, so nothing after this call
     * runs.
     */
    public static void exitApp(){
        if (activityStack != null && activityStack.size() > 0) {
            for (Activity activity : activityStack) {
                activity.finish();
            }
        }
        System.exit(0);
    }
    /**
     * On Lollipop and later the navigation bar is always set to black and the status bar to color.
     * On KitKat, StatusBarTint colours it instead; below KitKat nothing changes. The context must
     * be an Activity.
     */
    public static void setStatusBarColor(Context context,int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity)context).getWindow().setNavigationBarColor(Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity)context).getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTint tintManager = new StatusBarTint((Activity)context);
            tintManager.setTintColor(color);
        }
    }
    public static boolean isProxyEnabled(Context context){
        if(isVpnActive())return true;
        String proxyHost;
        int proxyPort;
        //判断版本大于4.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyHost = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt(port != null ? port : "-1");
        } else {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        return (!TextUtils.isEmpty(proxyHost)) && (proxyPort != -1);

    }
    /**
     * Both methods are invoked on the UI thread by the result runnables. onResponse receives the
     * body, which may come from the cache, together with the requested URL.
     */
    public interface HttpCallback {
        void onFailure();
        void onResponse(String response,String url);
    }
    /**
     * Starts a new thread per call; timeout applies in milliseconds to both connecting and
     * reading. The context must be an Activity because results are posted to its UI thread.
     */
    public static void httpGet(Context context,String url, int timeout,HttpCallback callback) {
        Thread thread = new Thread(new HttpGetTask(url,timeout,callback,context));
        thread.start();
    }

    public interface DoneCallback {
        void onGranted();
    }
    /**
     * When the permission is already held, the callback runs at once on the caller's thread.
     * Otherwise a dialog asks first: after a grant the callback runs, a denial shows a message,
     * and cancelling the dialog never calls it.
     */
    public static void requestPermission(final Context context,final String permission,final String txt,final DoneCallback callback){
        if(!XXPermissions.hasPermission(context,permission)){
            new AlertDialog.Builder(context).setTitle("请求开启"+txt).setMessage("使用当前功能需要开启"+txt).setPositiveButton("确定开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XXPermissions.with(context).permission(permission).request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            callback.onGranted();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            DialogUtil.showMessage(context,"你没有开启"+txt);
                            return;
                        }
                    });
                }
            }).setNegativeButton("取消开启",null).show();
        }else{
            callback.onGranted();
        }
    }
    /**
     * Returns "" when data is not a JSON object or the key is absent.
     */
    public static String getJsonString(String data,String key){
        try {
            JSONObject jb=new JSONObject(data);
            return jb.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }
    /**
     * Lexicographic comparison, so "10" sorts before "9". Returns 1 when ver is after the app's
     * edition, -1 when before, 0 when equal.
     */
    public static int compareVersion(String ver){
        return Integer.signum(ver.compareTo(Main.edition));
    }
    /**
     * A missing key gives "", so lists of one array stay aligned. Stops at the first malformed
     * element and returns the values collected so far, with no error.
     */
    public static List<String> getJsonList(String data,String arr,String key){
        List<String> str=new ArrayList<>();
        try {
            // Data that is not a JSON object, or lacks the array arr, gives an empty list, so
            // loadMessages then adds nothing.
            JSONObject jb=new JSONObject(data);
            JSONArray ja=jb.getJSONArray(arr);
            JSONObject jb1;
            for (int i=0;i<ja.length();i++){
                jb1=ja.getJSONObject(i);
                str.add(jb1.optString(key));
            }
        } catch (JSONException e) {
        }
        return str;
    }
    /**
     * Preferences are private to the app. A missing key returns 0.
     */
    public static int getPrefInt(Context context,String data,String key){
        SharedPreferences p =context.getSharedPreferences(data,Context.MODE_PRIVATE);
        return p.getInt(key,0);
    }
    /**
     * Adds 0.5 so that a later cast to int rounds to nearest; the value itself is not rounded.
     * With density 1.5 and 3 dp this gives 5.0; with density 2 and 10 dp it gives 20.5, which
     * casts to 20.
     */
    public static double dpToPx(Context context, double dp){
        return context.getResources().getDisplayMetrics().density * dp + 0.5;
    }
    public static String getPrefString(Context context,String data,String key){
        SharedPreferences p =context.getSharedPreferences(data,Context.MODE_PRIVATE);
        return p.getString(key,"");
    }
    /**
     * Posts the write to the Activity's UI thread, where commit writes it synchronously; called
     * from the UI thread, it runs at once. The context must be an Activity.
     */
    public static void putPrefStringAsync(final Context context, final String data, final String key, final String val){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences p =context.getSharedPreferences(data,Context.MODE_PRIVATE);
                SharedPreferences.Editor e=p.edit();
                e.putString(key,val);
                e.commit();
            }
        });
    }
    /**
     * Commits synchronously on the caller's thread, so the value is stored before it returns.
     */
    public static void putPrefInt(Context context,String data,String key, int val){
        SharedPreferences p =context.getSharedPreferences(data,Context.MODE_PRIVATE);
        SharedPreferences.Editor e=p.edit();
        e.putInt(key,val);
        e.commit();
    }
    /**
     * A failed check or one with no newer version still shows the user agreement if it was never
     * accepted. The required flag controls only the "already latest" message.
     */
    public static void checkUpdate(final Context context, String url, String edition, final boolean required){
        // The version goes into the query as given. Because HttpGetTask falls back to the last
        // cached body for this exact URL, a failed request can still reach onResponse with an
        // older answer.
        httpGet(context,url+"?my=up&bb="+edition, 5000, new HttpCallback() {
            @Override
            public void onFailure() {
                DialogUtil.showMessage(context, "检测新版失败");
                if(AppUtils.getPrefString(context,"tyxy","x").equals("")) showUserAgreement(context);
                return;
            }

            @Override
            public void onResponse(final String response,final String url) {
                // A "code" of "1" opens UpdateDialog with the full response; any other value,
                // including a missing code, takes the notice path.
                if (AppUtils.getJsonString(response, "code").equals("1")) {
                    new UpdateDialog(context, response).show();
                } else {
                    final String notice = AppUtils.getJsonString(response, "Notice");
                    // The notice is suppressed only when it equals the one stored under "uped" in
                    // the "up" preferences by "不再提醒"; a changed notice shows again.
                    if (!notice.equals("")&&!AppUtils.getPrefString(context,"up","uped").equals(notice)) {
                        new AlertDialog.Builder(context).setTitle("小贴士").setMessage(notice).setPositiveButton("知道了", null).setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.putPrefStringAsync(context,"up","uped",notice);
                            }
                        }).show();
                    }
                    if(required)DialogUtil.showMessage(context,"已是最新版");
                }
                if(AppUtils.getPrefString(context,"tyxy","x").equals(""))showUserAgreement(context);
            }
        });
    }
}
